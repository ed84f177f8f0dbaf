package fr.nortezo.jraspitools.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import fr.nortezo.jraspitools.RasPiPin;
import fr.nortezo.jraspitools.gpio.GPIOException;
import fr.nortezo.jraspitools.gpio.GPIOTools;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * GenericTextDisplay sur /sys/class/gpio (stubs/gpio.sh hors du RaspberryPi)
 */
public class GenericTextDisplayTest {

	private static final RasPiPin RS = RasPiPin.GPIO04, RW = RasPiPin.GPIO17, E = RasPiPin.GPIO27;
	private static final RasPiPin[] DONNEES = { RasPiPin.GPIO22, RasPiPin.GPIO23, RasPiPin.GPIO24, RasPiPin.GPIO10_SPI0_MOSI,
			RasPiPin.GPIO09_SPI0_MISO, RasPiPin.GPIO25, RasPiPin.GPIO11_SPI0_SCLK, RasPiPin.GPIO08_SPI0_CE0_N };

	/**
	 * Relève, à chaque front montant de Enable, RS et le bus de données lus sur les broches
	 */
	private static class FrontsEnable extends GPIOTools {
		final List<String> fronts = new ArrayList<String>();
		private final int bitsBus;

		FrontsEnable(GenericTextDisplay afficheur, int bitsBus) throws Exception {
			this.bitsBus = bitsBus;
			Field gpioTools = GenericTextDisplay.class.getDeclaredField("gpioTools");
			gpioTools.setAccessible(true);
			gpioTools.set(afficheur, this);
		}

		@Override
		public void setValue(RasPiPin pin, boolean value) throws GPIOException {
			super.setValue(pin, value);
			if (pin == E && value) {
				fronts.add(front(this, bitsBus));
			}
		}
	}

	/** RS et le bus lus sur les broches, "RS:bus" en hexadécimal */
	private static String front(GPIOTools gpioTools, int bitsBus) throws GPIOException {
		int bus = 0;
		for (int i = 0; i < bitsBus; i++) {
			bus += gpioTools.getValueInteger(DONNEES[8 - bitsBus + i]) << i;
		}
		return gpioTools.getValueInteger(RS) + ":" + Integer.toHexString(bus);
	}

	private static GenericTextDisplay huitBits(boolean ignoreIfBusy) throws DisplayException {
		return new GenericTextDisplay(2, 16, RS, RW, E, DONNEES[0], DONNEES[1], DONNEES[2], DONNEES[3], DONNEES[4],
				DONNEES[5], DONNEES[6], DONNEES[7], ignoreIfBusy);
	}

	@Test
	public void printEtLocateSurLeBusHuitBits() throws Exception {
		GenericTextDisplay afficheur = huitBits(true);
		FrontsEnable enable = new FrontsEnable(afficheur, 8);

		afficheur.print("Hi");
		afficheur.locate(1, 3);
		afficheur.displayControlCursorBlinking(true);

		assertEquals(Arrays.asList("1:48", "1:69", "0:c3", "0:d"), enable.fronts);
	}

	@Test
	public void printEtLocateSurLeBusQuatreBits() throws Exception {
		GenericTextDisplay afficheur = new GenericTextDisplay(4, 20, RS, RW, E, DONNEES[4], DONNEES[5], DONNEES[6],
				DONNEES[7], true);
		FrontsEnable enable = new FrontsEnable(afficheur, 4);

		afficheur.print("Hi");
		afficheur.locate(2, 1);

		assertEquals(Arrays.asList("1:4", "1:8", "1:6", "1:9", "0:9", "0:5"), enable.fronts);
	}

	/**
	 * Dès la construction : la valeur de Enable devient un tube nommé, qu'un fil lit écriture par écriture. Il relève
	 * RS et le bus à chaque 1, avant de rouvrir le tube, seule porte vers l'écriture suivante.
	 */
	@Test(timeout = 60000)
	public void initEtLocateQuatreBitsSurQuatreLignesDeSeizeColonnes() throws Exception {
		final Path valeurEnable = Paths.get("/sys/class/gpio/gpio" + E.getIdGPIO() + "/value");
		Files.delete(valeurEnable);
		assertEquals(0, new ProcessBuilder("mkfifo", valeurEnable.toString()).start().waitFor());
		final List<String> fronts = new ArrayList<String>();
		Thread releve = new Thread(() -> {
			for (int valeur = 0; valeur != 'f';) {
				try {
					// Un 0 se lit jusqu'à la fermeture du tube : un 1 écrit avant qu'il ne se referme n'est pas perdu
					try (FileInputStream tube = new FileInputStream(valeurEnable.toFile())) {
						do {
							valeur = tube.read();
						} while (valeur == '0');
					}
					if (valeur == '1') {
						fronts.add(front(new GPIOTools(), 4));
					}
				} catch (Exception e) {
					fronts.add(e.toString());
				}
			}
		});
		releve.setDaemon(true);
		releve.start();
		try {
			GenericTextDisplay afficheur = new GenericTextDisplay(4, 16, RS, RW, E, DONNEES[4], DONNEES[5], DONNEES[6],
					DONNEES[7], true);
			afficheur.locate(2, 0);
			afficheur.locate(3, 5);
		} finally {
			Files.write(valeurEnable, "fin".getBytes(StandardCharsets.US_ASCII));
			releve.join();
			Files.delete(valeurEnable);
			Files.write(valeurEnable, "0".getBytes(StandardCharsets.US_ASCII));
		}

		// 0x3 trois fois et 0x2 seul, puis 0x28, 0x0C, 0x06, 0x01, et les lignes 2 et 3 à 0x10 et 0x50
		assertEquals(Arrays.asList("0:3", "0:3", "0:3", "0:2", "0:2", "0:8", "0:0", "0:c", "0:0", "0:6", "0:0", "0:1",
				"0:9", "0:0", "0:d", "0:5"), fronts);
	}

	@Test(timeout = 60000)
	public void positionHorsAfficheurEtAfficheurOccupe() throws Exception {
		GenericTextDisplay afficheur = huitBits(false);
		try {
			afficheur.locate(2, 0);
			fail();
		} catch (DisplayException e) {
			assertEquals("wrong line number", e.getMessage());
		}
		try {
			afficheur.locate(0, 16);
			fail();
		} catch (DisplayException e) {
			assertEquals("wrong column number", e.getMessage());
		}
		// Le bit 7 de l'adresse reste sur D7, relu comme busy flag
		try {
			afficheur.locate(0, 0);
			fail();
		} catch (DisplayException e) {
			assertEquals("weird ... display seems to be too long to execute insctruction.", e.getMessage());
		}
	}
}

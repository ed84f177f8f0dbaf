/*
 * Checks GPIOTools against the sysfs GPIO files: exporting and setting up a pin, reading its value
 * as a boolean and as an integer, unexporting it, and the errors for a null pin and a value that
 * is not a number. The helpers read and write files under /sys/class/gpio, and reads are trimmed
 * so a trailing newline does not break the comparisons.
 */
package fr.nortezo.jraspitools.gpio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.nortezo.jraspitools.RasPiPin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * GPIOTools sur /sys/class/gpio (stubs/gpio.sh hors du RaspberryPi)
 */
public class GPIOToolsTest {

	private final GPIOTools gpioTools = new GPIOTools();

	static String lire(String fichier) throws Exception {
		return new String(Files.readAllBytes(Paths.get("/sys/class/gpio", fichier)), StandardCharsets.US_ASCII).trim();
	}

	static void ecrire(String fichier, String valeur) throws Exception {
		Files.write(Paths.get("/sys/class/gpio", fichier), valeur.getBytes(StandardCharsets.US_ASCII));
	}

	@Test
	public void exportReglageLectureEtFermeture() throws Exception {
		// The two true flags show up in the files as active_low 1 and value 1.
		assertTrue(gpioTools.init(RasPiPin.GPIO05, GPIODirection.out, true, true));
		assertEquals("5", lire("export"));
		assertEquals("out", lire("gpio5/direction"));
		assertEquals("1", lire("gpio5/active_low"));
		assertEquals("1", lire("gpio5/value"));

		// The value is written with a trailing newline, as sysfs gives it, and both reads must
		// still parse it.
		ecrire("gpio5/value", "0\n");
		assertFalse(gpioTools.getValueBoolean(RasPiPin.GPIO05));
		ecrire("gpio5/value", "1\n");
		assertTrue(gpioTools.getValueBoolean(RasPiPin.GPIO05));
		assertEquals(1, gpioTools.getValueInteger(RasPiPin.GPIO05));

		// Closing the pin writes its number to unexport.
		gpioTools.closeGPIO(RasPiPin.GPIO05);
		assertEquals("5", lire("unexport"));
	}

	@Test
	public void brocheNulleOuValeurIllisible() throws Exception {
		try {
			// A null pin must fail with this GPIOException message rather than a
			// NullPointerException.
			gpioTools.init(null, GPIODirection.in);
			fail();
		} catch (GPIOException e) {
			assertEquals("pin/direction null", e.getMessage());
		}
		gpioTools.init(RasPiPin.GPIO06, GPIODirection.in);
		Path valeur = Paths.get("/sys/class/gpio/gpio6/value");
		// A non-numeric value must come back as a GPIOException whose cause is the
		// NumberFormatException.
		Files.write(valeur, "haut".getBytes(StandardCharsets.US_ASCII));
		try {
			gpioTools.getValueInteger(RasPiPin.GPIO06);
			fail();
		} catch (GPIOException e) {
			assertTrue(e.getCause() instanceof NumberFormatException);
		}
	}
}

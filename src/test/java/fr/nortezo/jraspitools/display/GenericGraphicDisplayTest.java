/*
 * Drives a 128x64 graphic display through the sysfs GPIO files, draws a one-pixel-wide image and
 * reads a byte back from a chip select to check which pixel bits landed, then checks that an x
 * coordinate past the width is rejected.
 */
package fr.nortezo.jraspitools.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import fr.nortezo.jraspitools.RasPiPin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * GenericGraphicDisplay sur /sys/class/gpio (stubs/gpio.sh hors du RaspberryPi)
 */
public class GenericGraphicDisplayTest {

	@Test
	public void imageDessineeSurLeBus() throws Exception {
		GenericGraphicDisplay afficheur = new GenericGraphicDisplay(128, 64, RasPiPin.GPIO02_SDA1_I2C,
				RasPiPin.GPIO03_SCL1_I2C, RasPiPin.GPIO04, RasPiPin.GPIO17, RasPiPin.GPIO27, RasPiPin.GPIO22,
				RasPiPin.GPIO23, RasPiPin.GPIO24, RasPiPin.GPIO10_SPI0_MOSI, RasPiPin.GPIO09_SPI0_MISO,
				RasPiPin.GPIO25, RasPiPin.GPIO05, RasPiPin.GPIO06, RasPiPin.GPIO13);
		afficheur.clear();
		// Right after clear, the expected read from the second chip select is 0.
		assertEquals(0, afficheur.readData(DisplayChipSelect.CS2));

		// Une colonne de 8 pixels, blancs en lignes 0 et 2
		BufferedImage image = new BufferedImage(1, 8, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, Color.WHITE.getRGB());
		image.setRGB(0, 2, Color.WHITE.getRGB());
		afficheur.drawImage(image);
		// The expected 5 is binary 101: white rows 0 and 2 set bits 0 and 2.
		assertEquals(5, afficheur.readData(DisplayChipSelect.CS1));
		// Après la lecture, le bus repasse en sortie pour écrire
		afficheur.drawImage(image, 0, 60);
		assertEquals("out", new String(Files.readAllBytes(Paths.get("/sys/class/gpio/gpio17/direction"))).trim());
		// At y 60 the same pixels fall on rows 60 and 62, which are 4 and 6 past 56, so the
		// expected 0x50 has bits 4 and 6 set.
		assertEquals(0x50, afficheur.readData(DisplayChipSelect.CS1));

		try {
			// x 129 lies past the 128-pixel width and must raise DisplayException with this
			// message.
			afficheur.drawImage(image, 129, 0);
			fail();
		} catch (DisplayException e) {
			assertEquals("bad x coordinate", e.getMessage());
		}
	}
}

/*
 * Exercises MinitelTools on simulated serial ports. The watcher threads must close both ports and
 * drive the hook and data-link pins low once the Minitel detection pin goes low. Keys that arrive
 * together must be returned one per readClavier call, and an unknown sequence must give null. Once
 * the port is closed, both write and read must fail.
 */
package fr.nortezo.minitel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.nortezo.jraspitools.RasPiPin;
import fr.nortezo.jraspitools.gpio.GPIODirection;
import fr.nortezo.jraspitools.gpio.GPIOTools;
import fr.nortezo.minitel.enums.ToucheClavier;
import fr.nortezo.minitel.exception.ReceptionException;
import fr.nortezo.minitel.exception.TransmissionException;

import org.junit.Test;

public class MinitelToolsTest {

	@Test(timeout = 30000)
	public void coupureDeLaLigneQuandLeMinitelDisparait() throws Exception {
		// Sous stubs/gpio.sh : décrochage, liaison de données, détection du Minitel
		GPIOTools gpioTools = new GPIOTools();
		gpioTools.init(RasPiPin.GPIO17, GPIODirection.out, true);
		gpioTools.init(RasPiPin.GPIO22, GPIODirection.out, true);
		gpioTools.init(RasPiPin.GPIO23, GPIODirection.in, true);
		PortSerieSimule port1200 = new PortSerieSimule();
		PortSerieSimule port75 = new PortSerieSimule();
		MinitelTools minitelTools = new MinitelTools(port1200, port75);
		minitelTools.signalerActiviteReception();
		minitelTools.demarrerThreadsSurveillance(RasPiPin.GPIO17, RasPiPin.GPIO22, RasPiPin.GPIO23, false);

		// The watchers get one second to run; while the Minitel is still detected, both ports must
		// stay open.
		Thread.sleep(1000);
		assertTrue(port1200.isOpened() && port75.isOpened());
		// Pulling the detection pin low ends the session; the wait loop below has no bound of its
		// own and relies on the 30 s test timeout.
		gpioTools.setValue(RasPiPin.GPIO23, false);
		long debut = System.currentTimeMillis();
		while (port1200.isOpened() || port75.isOpened()) {
			Thread.sleep(100);
		}
		minitelTools.arreterThreadsSurveillance();

		// The ports must close no sooner than 2500 ms after the pin drops, and afterwards both
		// output pins must read low.
		assertTrue(System.currentTimeMillis() - debut >= 2500);
		assertFalse(gpioTools.getValueBoolean(RasPiPin.GPIO17));
		assertFalse(gpioTools.getValueBoolean(RasPiPin.GPIO22));
	}

	@Test
	public void lectureDesTouchesEtPortsFermes() throws Exception {
		PortSerieSimule port = new PortSerieSimule();
		// A single simulated port serves as both the sending and the receiving port.
		MinitelTools minitelTools = port.minitelTools();
		minitelTools.viderCacheRead();
		// Arrivées d'un coup, les touches sont lues une à une
		port.taper(ToucheClavier.Envoi, ToucheClavier.ToucheGauche, ToucheClavier.e);
		assertEquals(ToucheClavier.Envoi, minitelTools.readClavier());
		assertEquals(ToucheClavier.ToucheGauche, minitelTools.readClavier());
		assertEquals(ToucheClavier.e, minitelTools.readClavier());
		// Une suite inconnue est lue puis ignorée
		minitelTools.viderCacheRead();
		// 0x13 then 0x30 is not a known key sequence, so it is consumed and readClavier returns
		// null.
		port.taper(new String(new byte[] { 0x13, 0x30 }));
		assertNull(minitelTools.readClavier());

		// After closing, write and readClavier must each fail with an exception whose cause
		// carries this message.
		port.closePort();
		try {
			minitelTools.write("Bonjour");
			fail();
		} catch (TransmissionException e) {
			assertEquals("SerialPort fermé", e.getCause().getMessage());
		}
		try {
			minitelTools.readClavier();
			fail();
		} catch (ReceptionException e) {
			assertEquals("SerialPort fermé", e.getCause().getMessage());
		}
	}
}

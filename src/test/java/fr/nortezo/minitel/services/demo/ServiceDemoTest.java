/*
 * Runs the demo service on a simulated serial port and checks that its output shows three screens
 * in order, then ends with the disconnect text.
 */
package fr.nortezo.minitel.services.demo;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.nortezo.minitel.PortSerieSimule;

import org.junit.Test;

public class ServiceDemoTest {

	@Test
	public void troisEcransPuisFin() throws Exception {
		PortSerieSimule port = new PortSerieSimule();

		assertNull(new ServiceDemo().run(port.minitelTools()));

		String ecrit = port.ecrit();
		int teaser = ecrit.indexOf("Teaser");
		int annuaire = ecrit.indexOf("DEPARTEMENT:");
		int retour = ecrit.indexOf("Je suis de retour");
		// Because a missing marker gives -1, this chain also fails when any marker is absent.
		assertTrue(teaser >= 0 && teaser < annuaire && annuaire < retour);
		assertTrue(ecrit.endsWith("CONNEXION FIN\u0011"));
	}
}

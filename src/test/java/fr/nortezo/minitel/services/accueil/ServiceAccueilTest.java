package fr.nortezo.minitel.services.accueil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.nortezo.minitel.PortSerieSimule;
import fr.nortezo.minitel.enums.ToucheClavier;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ServiceAccueilTest {

	private final PortSerieSimule port = new PortSerieSimule();

	private FutureTask<String> lancer(List<Object[]> services) {
		final ServiceAccueil accueil = new ServiceAccueil(services);
		return PortSerieSimule.lancer(() -> accueil.run(port.minitelTools()));
	}

	private static List<Object[]> services(String... codes) {
		List<Object[]> services = new ArrayList<Object[]>();
		for (String code : codes) {
			services.add(new Object[] { code, "Service " + code + "\nsur deux lignes\net trois", Object.class });
		}
		return services;
	}

	@Test
	public void codeInconnuRefuseEtCodeCorrigeRendu() throws Exception {
		FutureTask<String> accueil = lancer(services("DEMO", "CHAT"));

		port.taper("XYZ");
		port.taper(ToucheClavier.Envoi);
		port.taper(ToucheClavier.a);
		assertEquals(1, port.compter("Service inexistant"));

		// Annulation efface tout, Correction le dernier caractère
		port.taper(ToucheClavier.Annulation);
		port.taper("demx");
		port.taper(ToucheClavier.Correction);
		port.taper("o");
		port.taper(ToucheClavier.Envoi);

		assertEquals("demo", accueil.get(60, TimeUnit.SECONDS));
	}

	@Test
	public void listeDesServicesTrieeEnPages() throws Exception {
		FutureTask<String> accueil = lancer(services("ZETA", "BETA", "EPSILON", "ALPHA", "DELTA", "GAMMA"));

		port.taper(ToucheClavier.Guide);
		port.taper(ToucheClavier.Suite);
		port.taper(ToucheClavier.Suite);
		port.taper(ToucheClavier.Retour);
		port.taper(ToucheClavier.Sommaire);
		port.taper(ToucheClavier.ConnexionFin);

		String ecrit = port.ecrit();
		assertTrue(ecrit.contains("[21;08H/ 2"));
		// Trois services de quatre lignes par page, dans l'ordre des codes
		String[] ordre = { "ALPHA", "BETA", "DELTA", "[21;06H2", "EPSILON", "GAMMA", "ZETA", "[21;06H1", "ALPHA" };
		int position = 0;
		for (String texte : ordre) {
			position = ecrit.indexOf(texte, position);
			assertTrue(texte, position >= 0);
		}
		// Suite sur la dernière page : un bip
		assertTrue(ecrit.contains("ZETA") && ecrit.indexOf("\u0007", ecrit.indexOf("ZETA")) > 0);
		assertEquals(2, port.compter("Entrez le code"));
		assertEquals(null, accueil.get(60, TimeUnit.SECONDS));
	}
}

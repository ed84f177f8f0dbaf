package fr.nortezo.minitel.services.apropos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.nortezo.minitel.PortSerieSimule;
import fr.nortezo.minitel.enums.ToucheClavier;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ServiceAProposTest {

	@Test
	public void versionPuisPageDeLAuteurEtRetour() throws Exception {
		PortSerieSimule port = new PortSerieSimule();
		final ServiceAPropos aPropos = new ServiceAPropos();
		aPropos.setParametres("4.2");
		FutureTask<String> service = PortSerieSimule.lancer(() -> aPropos.run(port.minitelTools()));

		port.taper(ToucheClavier.Sommaire);
		port.taper(ToucheClavier.Guide);
		port.taper(ToucheClavier.Retour);
		port.taper(ToucheClavier.ConnexionFin);

		assertNull(service.get(60, TimeUnit.SECONDS));
		String ecrit = port.ecrit();
		assertEquals(2, port.compter("Serveur Minitel v4.2"));
		// Sommaire n'est pas une touche de la page : un bip
		assertTrue(ecrit.indexOf("\u0007") > ecrit.indexOf("Serveur Minitel v4.2"));
		// La page de l'auteur, avec l'image zorvan.jpg en semi-graphique entre SO et SI
		int auteur = ecrit.indexOf("[03;02HZorvan\u000e");
		assertTrue(auteur > 0 && ecrit.indexOf("\u000f", auteur) > auteur);
		assertTrue(ecrit.lastIndexOf("Serveur Minitel v4.2") > auteur);
	}
}

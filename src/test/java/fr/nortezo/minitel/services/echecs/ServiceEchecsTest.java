package fr.nortezo.minitel.services.echecs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.nortezo.minitel.PortSerieSimule;
import fr.nortezo.minitel.enums.ToucheClavier;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.Test;

public class ServiceEchecsTest {

	private final PortSerieSimule port = new PortSerieSimule();

	// Le coup de l'ordinateur, écrit à la ligne 15 : une de ses pièces des rangées 7 et 8
	private static final Pattern COUP_ENNEMI = Pattern.compile("\\[15;36H\u001bU[a-h][78][a-h][1-8]");

	private FutureTask<String> lancer() {
		final ServiceEchecs echecs = new ServiceEchecs();
		return PortSerieSimule.lancer(() -> echecs.run(port.minitelTools()));
	}

	private void jouer(String coup) throws InterruptedException {
		port.taper(coup);
		port.taper(ToucheClavier.Envoi);
	}

	@Test
	public void choixDuCampEtCoupJoueAFacile() throws Exception {
		FutureTask<String> echecs = lancer();

		port.taper(ToucheClavier.N);
		port.taper(ToucheClavier.Correction);
		port.taper(ToucheClavier.B);
		port.taper(ToucheClavier.Envoi);
		port.taper(ToucheClavier.Chiffre2);
		// Annulation revient au choix du camp
		port.taper(ToucheClavier.Annulation);
		port.taper(ToucheClavier.Envoi);
		port.taper(ToucheClavier.B);
		port.taper(ToucheClavier.Envoi);
		port.taper(ToucheClavier.Chiffre1);
		port.taper(ToucheClavier.Envoi);
		jouer("e2e4");
		port.taper(ToucheClavier.Sommaire);
		port.taper(ToucheClavier.ConnexionFin);

		assertNull(echecs.get(60, TimeUnit.SECONDS));
		String ecrit = port.ecrit();
		assertEquals(2, port.compter("Choisissez la difficult"));
		// Le pion blanc arrive en e4, le coup est compté, l'ordinateur répond
		assertTrue(ecrit.contains("[13;13H\u001bR\u001bG P"));
		assertTrue(ecrit.contains("[14;33H\u001bU\u001b@1\u001b[14;36H\u001bUe2e4"));
		assertTrue(COUP_ENNEMI.matcher(ecrit).find());
		// Sommaire ramène au choix du camp
		assertEquals(2, port.compter("Choisissez votre camp"));
	}

	@Test
	public void lOrdinateurChercheSonCoupANormale() throws Exception {
		FutureTask<String> echecs = lancer();

		port.taper(ToucheClavier.N, ToucheClavier.Envoi);
		port.taper(ToucheClavier.Chiffre2, ToucheClavier.Envoi);
		jouer("d2d4");
		port.taper(ToucheClavier.ConnexionFin);

		assertNull(echecs.get(120, TimeUnit.SECONDS));
		String ecrit = port.ecrit();
		assertTrue(ecrit.contains("[13;10H\u001bQ\u001b@ P"));
		assertTrue(COUP_ENNEMI.matcher(ecrit).find());
	}

	@Test
	public void coupsIncorrectsEtInterdits() throws Exception {
		FutureTask<String> echecs = lancer();

		port.taper(ToucheClavier.B, ToucheClavier.Envoi);
		port.taper(ToucheClavier.Chiffre1, ToucheClavier.Envoi);
		// Moins de quatre caractères : un bip
		port.taper("e2");
		port.taper(ToucheClavier.Envoi);
		port.taper(ToucheClavier.Annulation);
		jouer("e9e4");
		jouer("e7e5");
		jouer("a1a3");
		jouer("a1a2");
		jouer("e2e5");
		jouer("c1e3");
		jouer("g1f3");
		port.taper(ToucheClavier.ConnexionFin);

		assertNull(echecs.get(60, TimeUnit.SECONDS));
		assertEquals(1, port.compter("Incorrect"));
		assertEquals(5, port.compter("Interdit"));
		assertEquals(1, port.compter("[14;33H\u001bU\u001b@1"));
		assertTrue(port.ecrit().contains("\u0007"));
	}
}

/*
 * Runs the Minitel server as it is actually launched, against the stubs/minitel.py terminal stub.
 * In dev mode main is called in a thread; in real mode the server is a separate java process
 * started in a temporary folder. Real mode is driven through the sysfs GPIO value files: pin 27
 * signals a ring and 23 a connected Minitel. Pins 17 and 22 are read back to check that the line
 * was picked up and then released. Each process's output is collected by a reader thread into a
 * StringBuffer that the tests poll for expected text.
 */
package fr.nortezo.minitel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

/**
 * Le serveur tel qu'il se lance, avec stubs/minitel.py sur la ligne (et stubs/gpio.sh en mode réel)
 */
public class ServeurMinitelTest {

	/**
	 * Every process started by lancer is kept here so the After method can destroy it, even when a
	 * test fails.
	 */
	private final List<Process> processus = new ArrayList<Process>();

	@After
	public void arreter() {
		for (Process p : processus) {
			p.destroy();
		}
	}

	/** Lance un processus ; sa sortie s'accumule dans le StringBuffer rendu */
	private StringBuffer lancer(File dossier, String... commande) throws IOException {
		// Merging stderr into the output lets the journal include exception traces, such as the
		// openPort failure checked in the last test.
		final Process p = new ProcessBuilder(commande).directory(dossier).redirectErrorStream(true).start();
		processus.add(p);
		// A StringBuffer is synchronized, which matters because the reader thread appends while
		// the test thread reads.
		final StringBuffer sortie = new StringBuffer();
		new Thread(() -> {
			byte[] octets = new byte[4096];
			try (InputStream entree = p.getInputStream()) {
				// The loop ends when read returns -1 at end of stream, which happens once the
				// process exits.
				for (int n; (n = entree.read(octets)) > 0;) {
					sortie.append(new String(octets, 0, n, StandardCharsets.ISO_8859_1));
				}
			} catch (IOException e) {
				// fin du processus
			}
		}).start();
		return sortie;
	}

	private static void taper(Process minitel, String lignes) throws IOException {
		// Lines go to the stub's standard input; the flush sends them at once instead of leaving
		// them buffered.
		OutputStream clavier = minitel.getOutputStream();
		clavier.write(lignes.getBytes(StandardCharsets.ISO_8859_1));
		clavier.flush();
	}

	private static void attendre(StringBuffer sortie, String texte, int fois) throws InterruptedException {
		// Polls 1200 times at 100 ms, about two minutes, before failing.
		for (int i = 0; i < 1200; i++) {
			String tout = sortie.toString();
			// With limit -1 trailing empty pieces are kept, so the piece count is the number of
			// occurrences plus one; for example, two "Attente appel" give 3 pieces, which is
			// greater than 2.
			if (tout.split(java.util.regex.Pattern.quote(texte), -1).length > fois) {
				return;
			}
			Thread.sleep(100);
		}
		fail("\"" + texte + "\" n'apparaît pas " + fois + " fois dans : " + sortie);
	}

	private static String broche(int gpio) throws IOException {
		return new String(Files.readAllBytes(Paths.get("/sys/class/gpio/gpio" + gpio + "/value"))).trim();
	}

	/** La valeur est remplacée d'un coup : le serveur, qui lit la broche en boucle, ne la trouve jamais vide */
	private static void broche(int gpio, String valeur) throws IOException {
		Path fichier = Paths.get("/sys/class/gpio/gpio" + gpio + "/value");
		// The new value goes to a sibling file that is then moved over the old one atomically.
		Path nouveau = Files.write(fichier.resolveSibling("value.nouveau"), valeur.getBytes(StandardCharsets.US_ASCII));
		Files.move(nouveau, fichier, StandardCopyOption.ATOMIC_MOVE);
	}

	@Test
	public void modeDevUneSessionPuisFin() throws Exception {
		// The stub is started and fed its keys before the server exists: the code APROPOS, Envoi,
		// then ConnexionFin to end the session.
		StringBuffer ecran = lancer(new File("."), "python3", "stubs/minitel.py");
		taper(processus.get(0), "APROPOS\nEnvoi\nConnexionFin\n");

		Thread serveur = new Thread(() -> ServeurMinitel.main(new String[0]));
		serveur.start();
		// If main has not returned within 180 s, the assertion below fails.
		serveur.join(180000);

		assertFalse(serveur.isAlive());
		String tout = ecran.toString();
		// The prompt must come before the typed code, which must come before the about page.
		assertTrue(tout.indexOf("Entrez le code") < tout.indexOf("APROPOS"));
		assertTrue(tout.indexOf("APROPOS") < tout.indexOf("Serveur Minitel v0.1"));
	}

	/** Dossier de lancement en mode réel : config.properties (modems dans ce dossier) et serveur.png */
	private static Path dossierModeReel() throws IOException {
		Path dossier = Files.createTempDirectory("serveur-minitel");
		Properties config = new Properties();
		// The repository config.properties is the base; only the mode, the modem paths and the
		// four pins are overridden.
		try (FileInputStream fichier = new FileInputStream("config.properties")) {
			config.load(fichier);
		}
		config.setProperty("modeDev", "false");
		// Both modem paths point inside the temporary folder, and the stub is given the same
		// config file.
		config.setProperty("modemTransmission1200", dossier.resolve("modem1200").toString());
		config.setProperty("modemReception75", dossier.resolve("modem75").toString());
		config.setProperty("pinDecrochageLigne", "GPIO17");
		config.setProperty("pinDetectionSonnerie", "GPIO27");
		config.setProperty("pinActivationLiaisonDonnees", "GPIO22");
		config.setProperty("pinDectectionConnexionMinitel", "GPIO23");
		try (FileOutputStream fichier = new FileOutputStream(dossier.resolve("config.properties").toFile())) {
			config.store(fichier, null);
		}
		// serveur.png is copied because the server runs with the temporary folder as its working
		// directory.
		Files.copy(Paths.get("serveur.png"), dossier.resolve("serveur.png"), StandardCopyOption.REPLACE_EXISTING);
		return dossier;
	}

	private StringBuffer lancerServeur(Path dossier) throws IOException {
		// The same java binary and class path as the test JVM are used, so the child process runs
		// the classes under test.
		return lancer(dossier.toFile(), new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), ServeurMinitel.class.getName());
	}

	@Test
	public void modeReelAppelDecrocheServiEtRaccroche() throws Exception {
		Path dossier = dossierModeReel();
		StringBuffer ecran = lancer(new File("."), "python3", "stubs/minitel.py", dossier.resolve("config.properties").toString());
		StringBuffer journal = lancerServeur(dossier);
		// The pins are only toggled once the server reports that it is waiting for a call.
		attendre(journal, "Attente appel", 1);

		// Sonnerie puis Minitel connecté
		broche(27, "1");
		broche(23, "1");
		attendre(ecran, "Entrez le code", 1);
		// Once the prompt shows, both the hook pin and the data-link pin must be high.
		assertEquals("1", broche(17));
		assertEquals("1", broche(22));

		broche(27, "0");
		taper(processus.get(0), "ConnexionFin\n");
		attendre(ecran, "Au revoir !", 1);
		// A second "Attente appel" means the server went back to waiting; by then both pins must
		// be low again.
		attendre(journal, "Attente appel", 2);
		assertEquals("0", broche(17));
		assertEquals("0", broche(22));
	}

	@Test
	public void modeReelPortSerieInutilisableRaccrocheEtAttendLAppelSuivant() throws Exception {
		// Les chemins des modems sont des fichiers ordinaires : l'ouverture des ports échoue
		Path dossier = dossierModeReel();
		Files.createFile(dossier.resolve("modem1200"));
		Files.createFile(dossier.resolve("modem75"));
		StringBuffer journal = lancerServeur(dossier);
		attendre(journal, "Attente appel", 1);

		broche(27, "1");
		broche(23, "1");
		attendre(journal, "Nouvel appel", 1);
		broche(27, "0");
		attendre(journal, "Attente appel", 2);
		// The port failure must appear in the journal, yet the server still hangs up and waits for
		// the next call.
		assertTrue(journal.toString().contains("openPort"));
		assertEquals("0", broche(17));
		assertEquals("0", broche(22));
		broche(23, "0");
	}
}

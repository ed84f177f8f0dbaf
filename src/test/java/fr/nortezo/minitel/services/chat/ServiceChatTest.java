package fr.nortezo.minitel.services.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.nortezo.minitel.PortSerieSimule;
import fr.nortezo.minitel.db.entity.CompteChat;
import fr.nortezo.minitel.db.entity.MessageChat;
import fr.nortezo.minitel.db.hibernate.HibernateUtil;
import fr.nortezo.minitel.enums.ToucheClavier;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Le chat sur la base MariaDB de config.properties
 */
public class ServiceChatTest {

	private static final Properties config = new Properties();
	private static Session session;

	private final PortSerieSimule port = new PortSerieSimule();
	private final String identifiant = "test" + System.nanoTime() % 1000000;

	@BeforeClass
	public static void ouvrirSession() throws Exception {
		try (FileInputStream fichier = new FileInputStream("config.properties")) {
			config.load(fichier);
		}
		session = fabrique().openSession();
	}

	private static SessionFactory fabrique() {
		return new HibernateUtil().buildSessionFactory(config.getProperty("db.serveur"), config.getProperty("db.nom"),
				config.getProperty("db.identifiant"), config.getProperty("db.motdepasse"));
	}

	@After
	public void nettoyer() {
		session.createQuery("DELETE FROM MessageChat m WHERE m.auteur = :auteur").setParameter("auteur", identifiant).executeUpdate();
		session.createQuery("DELETE FROM CompteChat c WHERE c.identifiant = :identifiant").setParameter("identifiant", identifiant).executeUpdate();
	}

	private FutureTask<String> lancer() {
		final ServiceChat chat = new ServiceChat();
		chat.setSession(session);
		return PortSerieSimule.lancer(() -> chat.run(port.minitelTools()));
	}

	@SuppressWarnings("unchecked")
	private List<MessageChat> messages() {
		session.clear();
		return session.createQuery("SELECT m FROM MessageChat m WHERE m.auteur = :auteur").setParameter("auteur", identifiant).list();
	}

	@Test
	public void messageEnvoyeEnregistreEtReaffiche() throws Exception {
		FutureTask<String> chat = lancer();

		// Identifiant vide : un bip
		port.taper(ToucheClavier.Envoi);
		port.taper(identifiant);
		port.taper(ToucheClavier.Envoi);
		port.taper(ToucheClavier.Envoi);
		port.taper("Bonjour 3615");
		port.taper(ToucheClavier.Envoi);
		port.taper(ToucheClavier.Repetition);
		port.taper(ToucheClavier.Envoi);
		port.taper("perdu");
		port.taper(ToucheClavier.Annulation);
		port.taper(ToucheClavier.ConnexionFin);

		assertNull(chat.get(60, TimeUnit.SECONDS));
		List<MessageChat> messages = messages();
		assertEquals(1, messages.size());
		assertEquals("Bonjour 3615", messages.get(0).getContenu());
		assertTrue(Math.abs(messages.get(0).getDateHeure().getTime() - System.currentTimeMillis()) < 120000);
		String ecrit = port.ecrit();
		int bip = ecrit.indexOf("\u0007");
		assertTrue(bip >= 0 && bip < ecrit.indexOf("[Chat] " + identifiant));
		// Affiché à l'envoi puis parmi les derniers messages après Répétition
		assertEquals(2, port.compter(" " + identifiant + "  \u0012"));
		assertEquals(2, port.compter("[Chat] " + identifiant));
		assertEquals(1, port.compter("- Aucun message envoy"));
	}

	@Test
	public void identifiantProtegeParMotDePasse() throws Exception {
		CompteChat compte = new CompteChat();
		compte.setIdentifiant(identifiant);
		compte.setMotDePasseMD5("5ebe2294ecd0e0f08eab7690d2a6ee69"); // MD5 de "secret"
		session.persist(compte);
		session.flush();
		FutureTask<String> chat = lancer();

		port.taper(identifiant.toUpperCase());
		port.taper(ToucheClavier.Envoi);
		port.taper("secrets");
		port.taper(ToucheClavier.Envoi);
		// Retour revient à l'identifiant
		port.taper(ToucheClavier.Retour);
		port.taper(identifiant);
		port.taper(ToucheClavier.Envoi);
		port.taper("secret");
		port.taper(ToucheClavier.Envoi);
		port.taper(ToucheClavier.ConnexionFin);

		assertNull(chat.get(60, TimeUnit.SECONDS));
		String ecrit = port.ecrit();
		assertEquals(2, port.compter("Identifiant prot"));
		assertEquals(1, port.compter("[Chat] " + identifiant));
		int refus = ecrit.indexOf("*******\u0014\u0007");
		assertTrue(refus > 0 && refus < ecrit.indexOf("[Chat] "));
	}

	@Test
	public void connexionSelonConfigPropertiesMemeSiHibernateCfgEnDonneUne() throws Exception {
		// Un hibernate.cfg.xml qui porte aussi un identifiant de connexion, inconnu de la base
		final ClassLoader chargeur = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(new ClassLoader(chargeur) {
			@Override
			public InputStream getResourceAsStream(String nom) {
				InputStream flux = super.getResourceAsStream(nom);
				if (!nom.equals("hibernate.cfg.xml")) {
					return flux;
				}
				String xml = new Scanner(flux, "UTF-8").useDelimiter("\\A").next().replace("<session-factory>",
						"<session-factory><property name=\"hibernate.connection.username\">inconnu</property>");
				return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
			}
		});
		SessionFactory fabrique;
		try {
			fabrique = fabrique();
		} finally {
			Thread.currentThread().setContextClassLoader(chargeur);
		}
		try {
			fabrique.openSession().createQuery("SELECT COUNT(c) FROM CompteChat c").list();
		} finally {
			fabrique.close();
		}
	}
}

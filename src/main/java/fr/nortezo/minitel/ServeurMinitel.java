/*
 * Runs a Minitel server that answers phone calls and serves menu pages. run() first reads
 * config.properties for the mode, the serial device paths, the GPIO pins and the database
 * settings. It then opens one Hibernate session and waits until both serial devices exist. After
 * that it loops: wait for a ring, take the line off-hook, switch on the data link and wait for a
 * Minitel. When one connects, it opens the ports, runs the welcome service and then each requested
 * service in turn, before tearing down and hanging up. In development mode every GPIO step is
 * skipped and only one session runs.
 */
package fr.nortezo.minitel;

import fr.nortezo.jraspitools.RasPiPin;
import fr.nortezo.jraspitools.gpio.GPIODirection;
import fr.nortezo.jraspitools.gpio.GPIOTools;
import fr.nortezo.minitel.db.hibernate.HibernateUtil;
import fr.nortezo.minitel.enums.ModeEcran;
import fr.nortezo.minitel.services.ServiceMinitel;
import fr.nortezo.minitel.services.accueil.ServiceAccueil;
import fr.nortezo.minitel.services.apropos.ServiceAPropos;
import fr.nortezo.minitel.services.chat.ServiceChat;
import fr.nortezo.minitel.services.demo.ServiceDemo;
import fr.nortezo.minitel.services.echecs.ServiceEchecs;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jssc.SerialPort;

import org.apache.log4j.Logger;

public class ServeurMinitel {

	final static Logger logger = Logger.getLogger(ServeurMinitel.class);

	private String version = "0.1";
	private String dateVersion = "26/08/2017";

	/**
	 * Starts true, but run() overwrites it from the modeDev property before use; when true, no
	 * GPIO call is made and the call loop stops after one session.
	 */
	private boolean modeDev = true;
	/**
	 * Device paths of the two serial ports; they serve both to build the jssc ports and as files
	 * whose existence gates start-up.
	 */
	private String modemReception75;
	private String modemTransmission1200;

	/**
	 * GPIO pins stay null in development mode or when their property is missing or blank; in
	 * production all four go to GPIOTools.init.
	 */
	private RasPiPin pinDecrochageLigne;
	private RasPiPin pinDetectionSonnerie;
	private RasPiPin pinActivationLiaisonDonnees;
	private RasPiPin pinDectectionConnexionMinitel;

	public static void main(String[] args) {

		ServeurMinitel serveurMinitel = new ServeurMinitel();
		serveurMinitel.run();
	}

	public void run() {

		logger.info("Serveur Minitel v" + version + " (" + dateVersion + ")");

		// Each entry is {code, description, service class, optional launch parameter}; index 0 is
		// matched against requested names, and index 3, when present, goes to setParametres, as
		// the version string does for APROPOS.
		List<Object[]> services = new ArrayList<Object[]>();

		services.add(new Object[] { "DEMO", "Démo utilisée dans la\nvidéo Teaser",
				ServiceDemo.class });

		services.add(new Object[] { "ECHECS", "Jeu d'échecs",
				ServiceEchecs.class });

		services.add(new Object[] { "APROPOS", "A propos de ce serveur",
				ServiceAPropos.class, version });

		services.add(new Object[] { "CHAT", "Service de messagerie",
				ServiceChat.class });

		try {

			/*
			 * #################### CONFIGURATION #################### # Fichier de
			 * configuration #
			 * ####################################################################
			 */

			File fichierConfig = new File("config.properties");
			Properties config = new Properties();
			// The stream is closed after load; a missing file throws into the outer catch, so the
			// server logs the error and ends before any call handling.
			try (FileInputStream fluxConfig = new FileInputStream(fichierConfig)) {
				config.load(fluxConfig);
			}

			/*
			 * #################### CONFIGURATION #################### # Mode Développement
			 * (true/false) #
			 * ####################################################################
			 */

			// modeDev = true => Ne pas utiliser GPIO
			if (config.get("modeDev").equals("true")) {

				// Only the exact text "true" reaches here; values such as "TRUE" or "yes" select
				// production mode.
				modeDev = true;

			} else {

				modeDev = false;
			}

			/*
			 * #################### CONFIGURATION #################### # Configuration Modem #
			 * ###################################################
			 */

			modemReception75 = config.getProperty("modemReception75");
			modemTransmission1200 = config.getProperty("modemTransmission1200");

			/*
			 * #################### CONFIGURATION #################### # Configuration GPIO #
			 * p1 = pin décrochage ligne téléphonique # p2 = pin détection sonnerie # p3 =
			 * pin activation liaison de données # p4 = pin détection connexion minitel #
			 * ####################################################
			 */

			if (config.get("pinDecrochageLigne") != null && !modeDev
					&& !config.get("pinDecrochageLigne").toString().trim().isEmpty()) {

				// Reached only outside development mode with a non-blank value; the trimmed text
				// must exactly name a RasPiPin constant, otherwise valueOf throws and the server
				// stops.
				pinDecrochageLigne = RasPiPin.valueOf(config.get("pinDecrochageLigne").toString().trim());
			}

			if (config.get("pinDetectionSonnerie") != null && !modeDev
					&& !config.get("pinDetectionSonnerie").toString().trim().isEmpty()) {

				pinDetectionSonnerie = RasPiPin.valueOf(config.get("pinDetectionSonnerie").toString().trim());
			}

			if (config.get("pinActivationLiaisonDonnees") != null && !modeDev
					&& !config.get("pinActivationLiaisonDonnees").toString().trim().isEmpty()) {

				pinActivationLiaisonDonnees = RasPiPin
						.valueOf(config.get("pinActivationLiaisonDonnees").toString().trim());
			}

			if (config.get("pinDectectionConnexionMinitel") != null && !modeDev
					&& !config.get("pinDectectionConnexionMinitel").toString().trim().isEmpty()) {

				pinDectectionConnexionMinitel = RasPiPin
						.valueOf(config.get("pinDectectionConnexionMinitel").toString().trim());
			}

			/*
			 * #################### CONFIGURATION #################### # Configuration base de
			 * données # p1 = addresse serveur BDD # p2 = nom BDD # p3 = identifiant
			 * connexion BDD # p4 = mot de passe connexion BDD #
			 * ####################################################
			 */

			String dbServeur = null;
			String dbNom = null;
			String dbIdentifiant = null;
			String dbMotDePasse = null;

			// A missing or blank database key stays null and is passed as null to
			// buildSessionFactory.
			if (config.get("db.serveur") != null && !config.get("db.serveur").toString().trim().isEmpty()) {
				dbServeur = config.get("db.serveur").toString().trim();
			}

			if (config.get("db.nom") != null && !config.get("db.nom").toString().trim().isEmpty()) {
				dbNom = config.get("db.nom").toString().trim();
			}

			if (config.get("db.identifiant") != null && !config.get("db.identifiant").toString().trim().isEmpty()) {
				dbIdentifiant = config.get("db.identifiant").toString().trim();
			}

			if (config.get("db.motdepasse") != null && !config.get("db.motdepasse").toString().trim().isEmpty()) {
				dbMotDePasse = config.get("db.motdepasse").toString().trim();
			}

			/*
			 * #################### INIT VARIABLES #################### # Initialisation
			 * de la session Hibernate pour la base de données #
			 * ####################################################
			 */

			HibernateUtil hibernateUtil = new HibernateUtil();
			// A single session is opened for the whole run and handed to every service instance,
			// so all calls share it.
			org.hibernate.Session session = hibernateUtil
					.buildSessionFactory(dbServeur, dbNom, dbIdentifiant, dbMotDePasse).openSession();

			/*
			 * #################### INIT VARIABLES #################### # Ports séries #
			 * #################### ############
			 */

			SerialPort serialTransmission1200 = new SerialPort(modemTransmission1200);
			SerialPort serialReception75 = new SerialPort(modemReception75);
			// MinitelTools receives both port objects before they are opened; the same objects are
			// opened and closed again for each call below.
			MinitelTools minitelTools = new MinitelTools(serialTransmission1200, serialReception75);

			/*
			 * #################### INIT VARIABLES #################### # GPIO #
			 * ####################################################
			 */

			GPIOTools gpioTools = null;

			if (!modeDev) {

				gpioTools = new GPIOTools();
				// Output pins start low, so the line stays on-hook and the data link stays off
				// until a ring is seen.
				gpioTools.init(pinDecrochageLigne, GPIODirection.out, false);
				gpioTools.init(pinDetectionSonnerie, GPIODirection.in);
				gpioTools.init(pinActivationLiaisonDonnees, GPIODirection.out, false);
				gpioTools.init(pinDectectionConnexionMinitel, GPIODirection.in);
			}

			// The device paths are checked as files; the loop below polls every 200 ms until both
			// exist, so start-up can precede the modems appearing.
			File fileModemReception75 = new File(modemReception75);
			File fileModemTransmission1200 = new File(modemTransmission1200);

			if (!fileModemReception75.exists()) {

				logger.info("Port série \"" + modemReception75 + "\" non prêt.");
			}

			if (!fileModemTransmission1200.exists()) {

				logger.info("Port série \"" + modemTransmission1200 + "\" non prêt.");
			}

			if (!fileModemReception75.exists() || !fileModemTransmission1200.exists()) {

				logger.info("Attente ...");
			}

			/*
			 * On attend que les ports séries soient disponibles
			 */

			while (!fileModemReception75.exists() || !fileModemTransmission1200.exists()) {

				Thread.sleep(200);
			}

			logger.info("Prêt");

			/*
			 * #################### INIT VARIABLES #################### # Gestion des appels
			 * #################################################
			 */

			while (true) {

				if (!modeDev) {

					logger.info("Attente appel ...");

					// Polls the ring-detect pin every 100 ms; an interrupt is only logged at debug
					// level and polling continues.
					while (!gpioTools.getValueBoolean(pinDetectionSonnerie)) {

						try {

							Thread.sleep(100L);
						}

						catch (InterruptedException e) {

							logger.debug(e);
						}
					}

				}

				if (!modeDev) {

					logger.info("Nouvel appel ! Décrochage.");
					gpioTools.setValue(pinDecrochageLigne, true);
				}

				if (!modeDev) {

					// Waits 2 s after going off-hook before raising the data-link pin, then 0.5 s
					// more before detection starts.
					Thread.sleep(2000);
					logger.info("Activation liaison série.");
					gpioTools.setValue(pinActivationLiaisonDonnees, true);
				}

				boolean connexionEtablie = false;

				if (!modeDev) {

					Thread.sleep(500);
					logger.info("Attente détection minitel ...");

					int i = 0;
					int j = 0;

					// Five consecutive high reads are needed to accept the Minitel, because any
					// low read resets j to 0; i caps the wait at 300 polls of about 100 ms, about
					// 30 s. For example, highs on polls 10 to 14 give j = 5 and the loop stops,
					// while a pin alternating high and low never reaches 5 and times out.
					while (j < 5 && i < 300) {

						if (!gpioTools.getValueBoolean(pinDectectionConnexionMinitel)) {

							j = 0;

						} else {

							j++;
						}

						try {

							Thread.sleep(100L);
						}

						catch (InterruptedException e) {

							logger.debug(e);
						}

						i++;
					}

					if (j == 5) {

						logger.info("Minitel connecté ! Connexion établie.");
						connexionEtablie = true;

					} else {

						logger.info("Tentative de connexion trop longue ... Pas de lancement de service et raccrochage.");
					}

				} else {

					connexionEtablie = true;
				}

				// Without a detected Minitel the ports are never opened and control goes straight
				// to hang-up.
				if (connexionEtablie) {

					try {

						/*
						 * On ouvre les ports séries et on les paramètres à 1200/75 bauds
						 */

						serialTransmission1200.openPort();
						// jssc framing: 1200 baud, 7 data bits, 1 stop bit, even parity; the other
						// port uses the same framing at 75 baud.
						serialTransmission1200.setParams(1200, 7, 1, 2);

						serialReception75.openPort();
						serialReception75.setParams(75, 7, 1, 2);

						// On signale que le port série est en écoute
						minitelTools.signalerActiviteReception();

						// On lance les threads de surveillance pour le modem et pour l'activité sur le
						// port série du 75 bauds
						minitelTools.demarrerThreadsSurveillance(pinDecrochageLigne, pinActivationLiaisonDonnees,
								pinDectectionConnexionMinitel, modeDev);

						// The welcome service receives the service list and returns the code of
						// the chosen service, or null to end the session.
						ServiceMinitel serviceAccueil = new ServiceAccueil(services);
						String nomServiceDemande = serviceAccueil.run(minitelTools);

						// Each service returns the next code to launch, and null or a blank string
						// ends the chain; codes are upper-cased and trimmed before matching, so
						// "chat " selects CHAT.
						while (nomServiceDemande != null) {

							ServiceMinitel serviceDemande = null;

							for (Object[] service : services) {

								if (nomServiceDemande.toUpperCase().trim().equals(service[0])) {

									Class<?> classeService = (Class<?>) service[2];
									// A new instance is created by reflection through the
									// no-argument constructor on each selection; if construction
									// fails, the exception ends the session through the catch
									// below.
									serviceDemande = (ServiceMinitel) classeService.newInstance();
									serviceDemande.setSession(session);

									// Si il y a des paramètres pour le lancement du service
									if (service.length > 3) {

										serviceDemande.setParametres(service[3]);
									}

									logger.info("Accès service " + nomServiceDemande.toUpperCase().trim());
									break;
								}
							}

							if (serviceDemande != null) {

								nomServiceDemande = serviceDemande.run(minitelTools);
							}

							if (nomServiceDemande != null && nomServiceDemande.trim().isEmpty()) {

								nomServiceDemande = null;
							}
						}

						// The goodbye screen is sent only in production: 40-column mode, cleared
						// screen and status row, no blinking cursor, then "Déconnexion" written
						// after locate(30, 23).
						if (!modeDev) {

							minitelTools.changerModeEcran(ModeEcran.colonnes40);
							minitelTools.clearLigne00();
							minitelTools.clearScreen();
							minitelTools.setCursorBlinking(false);
							minitelTools.write("Au revoir !");
							minitelTools.locate(30, 23);
							minitelTools.write("Déconnexion");
						}
					}

					catch (Exception e) {

						if (modeDev) {

							logger.error(e);

							for (int i = 0; i < e.getStackTrace().length; i++) {

								logger.error("\t" + e.getStackTrace()[i]);
							}

						}

						else {

							// In production the error is logged and shown only while both the
							// data-link and off-hook pins still read high; if either is low, the
							// exception is dropped without logging.
							if (gpioTools.getValueBoolean(pinActivationLiaisonDonnees)
									&& gpioTools.getValueBoolean(pinDecrochageLigne)) {

								logger.error(e);

								for (int i = 0; i < e.getStackTrace().length; i++) {

									logger.error("\t" + e.getStackTrace()[i]);
								}

								// Le message passe si le port vers le Minitel a pu s'ouvrir
								if (serialTransmission1200.isOpened()) {

									minitelTools.changerModeEcran(ModeEcran.colonnes40);
									minitelTools.clearLigne00();
									minitelTools.clearScreen();
									minitelTools.setCursorBlinking(false);
									minitelTools.write("Un erreur s'est produite. Veuillez réessayer plus tard.");
									minitelTools.locate(30, 23);
									minitelTools.write("Déconnexion");
								}
							}
						}
					}

					// On arrête les threads de surveillance
					minitelTools.arreterThreadsSurveillance();

					// éventuellement on ferme les ports séries
					if (serialTransmission1200.isOpened()) {

						// Each port is closed only if it was opened, since a failed detection or
						// an early exception can leave it closed; closing here lets the next call
						// open it again.
						serialTransmission1200.closePort();
					}

					if (serialReception75.isOpened()) {

						serialReception75.closePort();
					}
				}

				logger.info("Fin de session.");

				// The data link is switched off before the line is released, leaving both output
				// pins low as at start-up, ready for the next ring.
				if (!modeDev) {

					// Désactivation pin liaison de données
					gpioTools.setValue(pinActivationLiaisonDonnees, false);

					// Raccrochage
					gpioTools.setValue(pinDecrochageLigne, false);
				}

				Thread.sleep(100);

				// Production never leaves this loop by break; an exception thrown outside a call's
				// own handler exits through the outer catch instead, skipping session.close.
				if (modeDev) {

					break;
				}
			}

			// On ferme la session Hibernate
			session.close();
		}

		catch (Exception e) {

			// Every error reaching here ends the server; the exception and then each stack frame
			// are logged on separate lines.
			logger.error(e);

			for (int i = 0; i < e.getStackTrace().length; i++) {

				logger.error("\t" + e.getStackTrace()[i]);
			}
		}

		logger.info("Bye !");
	}
}

/*
 * Runs the entry screen of a Minitel server: a welcome page where the user types a service code,
 * and a paged, sorted list of the available codes. run drives a small state loop that moves
 * between the welcome page and the list until one of them returns no next screen. Both screens
 * draw through the MinitelTools held in a field and read keys from it, and both write the
 * serviceDemande field that run returns. run must be called before either screen method, since it
 * stores the MinitelTools they use.
 */
package fr.nortezo.minitel.services.accueil;

import fr.nortezo.minitel.MinitelTools;
import fr.nortezo.minitel.enums.CodeCouleurCaractere;
import fr.nortezo.minitel.enums.CodeCouleurDeFond;
import fr.nortezo.minitel.enums.ModeEcran;
import fr.nortezo.minitel.enums.TailleTexte;
import fr.nortezo.minitel.enums.ToucheClavier;
import fr.nortezo.minitel.enums.TypeToucheClavier;
import fr.nortezo.minitel.exception.ReceptionException;
import fr.nortezo.minitel.exception.TransmissionException;
import fr.nortezo.minitel.services.ServiceMinitel;
import fr.nortezo.minitel.services.ServiceMinitelAbstract;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

public class ServiceAccueil extends ServiceMinitelAbstract implements
		ServiceMinitel {

	/**
	 * Screens the run loop can show; a null next screen ends the loop.
	 */
	private enum Affichage {
		accueil, listeDesServices
	};

	static final Logger logger = Logger.getLogger(ServiceAccueil.class);

	/**
	 * Set on each call to run and used by accueil and listeDesServices, which take no parameter
	 * for it.
	 */
	private MinitelTools minitelTools;
	/**
	 * Index 0 must be a String code and index 1 a String description; listeDesServices casts both,
	 * so another type throws ClassCastException. accueil compares the upper-cased, trimmed input
	 * with index 0 using equals, so the input " abc" matches a code stored as "ABC".
	 */
	private List<Object[]> services;
	/**
	 * Result of run: the typed code when Envoi accepts it, or null after ConnexionFin. It holds
	 * the input as typed, since only the comparison upper-cases and trims it.
	 */
	private String serviceDemande;

	/**
	 * @param services liste des services (code, description)
	 */
	public ServiceAccueil(List<Object[]> services) {
		super();
		// The list is kept by reference; listeDesServices sorts its own copy, so the order given
		// here stays untouched.
		this.services = services;
	}

	@Override
	public String run(MinitelTools minitelTools)
			throws TransmissionException, ReceptionException {
		this.minitelTools = minitelTools;
		// Reset on each call so that a value left by an earlier run is not returned.
		serviceDemande = null; // null veut dire déconnexion immédiate
		// Initialisations
		minitelTools.changerModeEcran(ModeEcran.colonnes40);
		minitelTools.changerModeEcran(ModeEcran.page);
		// Boucle sur les affichages
		Affichage affichage = Affichage.accueil;
		// Both ifs run in the same pass: when accueil returns listeDesServices the list is shown
		// at once, when the list returns accueil the next pass redraws the welcome page, and null
		// from either ends the loop.
		while (affichage != null) {
			// Accueil
			if (affichage == Affichage.accueil)
				affichage = accueil();
			// Liste des services
			if (affichage == Affichage.listeDesServices)
				affichage = listeDesServices();
		}
		// Retour
		return serviceDemande;
	}

	/**
	 * Affiche la page d'accueil
	 * 
	 * @throws TransmissionException
	 * @throws ReceptionException
	 */
	private Affichage accueil() throws TransmissionException,
			ReceptionException {
		// Affichage
		minitelTools.clearAll();
		minitelTools.writeImage(1, 1, new File("serveur.png"));
		minitelTools.locate(8, 1);
		minitelTools.setColorBackground(CodeCouleurDeFond.fondGris4);
		minitelTools.setColorText(CodeCouleurCaractere.caractereGris7);
		minitelTools.write(" Serveur Minitel ");
		minitelTools.locate(10, 3);
		minitelTools.setColorBackground(CodeCouleurDeFond.fondNoir);
		minitelTools.setColorText(CodeCouleurCaractere.caractereGris2);
		minitelTools.write(" de ");
		minitelTools.setTailleTexte(TailleTexte.doubleHauteur);
		minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);
		minitelTools.write(" Talvek ");
		minitelTools.setTailleTexte(TailleTexte.normal);
		minitelTools.locate(2, 9);
		minitelTools.write("Entrez le code du service auquel vous");
		minitelTools.locate(2, 10);
		minitelTools.write("souhaitez accéder:");
		minitelTools.locate(1, 12);
		minitelTools.write("CODE:");
		minitelTools.setColorBackground(CodeCouleurDeFond.fondGris2);
		minitelTools.write(" ");
		// Draws the 30-position input field over columns 7 to 36 of row 12, with one grey cell on
		// each side at columns 6 and 37; 30 matches the maximum code length checked below.
		minitelTools.writeRepeteByte((byte) 46, 30);
		minitelTools.write(" ");
		minitelTools.setColorBackground(CodeCouleurDeFond.fondNoir);
		minitelTools.locate(16, 14);
		minitelTools.write("puis appuyez sur ");
		minitelTools.setColorBackground(CodeCouleurDeFond.fondGris6);
		minitelTools.setColorText(CodeCouleurCaractere.caractereNoir);
		minitelTools.write(" Envoi ");
		minitelTools.setColorBackground(CodeCouleurDeFond.fondNoir);
		minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);
		minitelTools.locate(1, 20);
		minitelTools.writeRepeteByte((byte) 96, 39);
		minitelTools.locate(24, 21);
		minitelTools.write("Effacer ");
		minitelTools.setColorBackground(CodeCouleurDeFond.fondGris6);
		minitelTools.setColorText(CodeCouleurCaractere.caractereNoir);
		minitelTools.write(" Correc. ");
		minitelTools.setColorBackground(CodeCouleurDeFond.fondNoir);
		minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);
		minitelTools.locate(19, 22);
		minitelTools.write("Effacer tout ");
		minitelTools.setColorBackground(CodeCouleurDeFond.fondGris6);
		minitelTools.setColorText(CodeCouleurCaractere.caractereNoir);
		minitelTools.write(" Annul.  ");
		minitelTools.setColorBackground(CodeCouleurDeFond.fondNoir);
		minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);
		minitelTools.locate(4, 24);
		minitelTools.write("Liste des codes de services ");
		minitelTools.setColorBackground(CodeCouleurDeFond.fondGris6);
		minitelTools.setColorText(CodeCouleurCaractere.caractereNoir);
		minitelTools.write(" Guide   ");
		minitelTools.setColorBackground(CodeCouleurDeFond.fondNoir);
		minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);
		// Initiation de la saisie
		minitelTools.locate(7, 12);
		minitelTools.setColorBackground(CodeCouleurDeFond.fondGris2);
		minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);
		minitelTools.setCursorBlinking(true);
		minitelTools.viderCacheRead();
		// Affichage suivant
		Affichage affichageSuivant = null;
		// Saisie
		serviceDemande = "";
		ToucheClavier toucheClavier;
		boolean messageServiceInexistant = false;
		do {
			// A null key is ignored and the loop reads again; the loop is left only through a
			// break.
			toucheClavier = minitelTools.readClavier();
			if (toucheClavier != null) {
				// The error message is removed on the next non-null key, before that key is
				// handled. The clear writes 1 + 19 = 20 cells, the width of " Service inexistant "
				// at column 3 of row 17, then moves the cursor back to the end of the input at
				// column 7 + length.
				if (messageServiceInexistant) {
					// Effacement du message de code inexistant
					minitelTools.locate(3, 17);
					minitelTools.setColorBackground(CodeCouleurDeFond.fondNoir);
					minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);
					minitelTools.write(" ");
					minitelTools.writeRepeteByte((byte) 32, 19);
					minitelTools.locate(7 + serviceDemande.length(), 12);
					messageServiceInexistant = false;
				}
				if (toucheClavier.getTypeToucheClavier() == TypeToucheClavier.Caractere) {
					// Caractère
					if (serviceDemande.length() < 30) {
						// Ajout
						serviceDemande += toucheClavier.toString();
						minitelTools.write(toucheClavier.toString());
					} else {
						minitelTools.faireUnBip();
					}
				} else {
					// Touche spéciale
					if (toucheClavier == ToucheClavier.ConnexionFin) {
						serviceDemande = null; // null veut dire déconnexion immédiate
						break;
					} else if (toucheClavier == ToucheClavier.Guide) {
						// La liste des services est appelée
						serviceDemande = null;
						affichageSuivant = Affichage.listeDesServices;
						break;
					} else if (toucheClavier == ToucheClavier.Annulation) {
						// On repart à zéro
						serviceDemande = "";
						// Redraws the whole field from column 6, as in the initial layout, to wipe
						// every typed character.
						minitelTools.locate(6, 12);
						minitelTools.setColorBackground(CodeCouleurDeFond.fondGris2);
						minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);
						minitelTools.write(" ");
						minitelTools.writeRepeteByte((byte) 46, 30);
						minitelTools.write(" ");
						minitelTools.locate(7, 12);
					} else if (toucheClavier == ToucheClavier.Correction || toucheClavier == ToucheClavier.ToucheGauche) {
						// Example: with "AB" typed, the text becomes "A", the cursor goes to
						// column 8, a placeholder is written over the "B", and the cursor goes
						// back to column 8 so the next character replaces it.
						if (serviceDemande.length() >= 1) {
							serviceDemande = serviceDemande.substring(
									0,
									serviceDemande.length() - 1);
							minitelTools.locate(7 + serviceDemande.length(), 12);
							minitelTools.write(".");
							minitelTools.locate(7 + serviceDemande.length(), 12);
						} else {
							minitelTools.faireUnBip();
						}
					} else if (toucheClavier == ToucheClavier.Envoi) {
						// Validation
						if (serviceDemande.length() >= 1) {
							// On vérifie que le service existe
							boolean serviceExistant = false;
							// Every entry is scanned even after a match; any equal code accepts
							// the input.
							for (Object[] service : services) {
								if (serviceDemande.toUpperCase().trim().equals(service[0])) {
									serviceExistant = true;
								}
							}
							if (serviceExistant) {
								// Leaves with affichageSuivant still null, so run ends and returns
								// the typed code.
								break;
							} else {
								// Affichage du message
								minitelTools.locate(3, 17);
								minitelTools.setColorBackground(CodeCouleurDeFond.fondGris5);
								minitelTools.setColorText(CodeCouleurCaractere.caractereNoir);
								minitelTools.write(" ");
								minitelTools.write("Service inexistant ");
								messageServiceInexistant = true;
								// On repart à zéro
								serviceDemande = "";
								minitelTools.locate(6, 12);
								minitelTools.setColorBackground(CodeCouleurDeFond.fondGris2);
								minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);
								minitelTools.write(" ");
								minitelTools.writeRepeteByte((byte) 46, 30);
								minitelTools.write(" ");
								minitelTools.locate(7, 12);
							}
						} else {
							minitelTools.faireUnBip();
						}
					} else {
						minitelTools.faireUnBip();
					}
				}
			}
		} while (true);
		// Retour
		return affichageSuivant;
	}

	/**
	 * Affiche la liste des services disponibles
	 * 
	 * @throws ReceptionException
	 * @throws TransmissionException
	 */
	private Affichage listeDesServices() throws TransmissionException,
			ReceptionException {
		// Affichage
		minitelTools.clearAll();
		minitelTools.setColorBackground(CodeCouleurDeFond.fondGris4);
		minitelTools.setColorText(CodeCouleurCaractere.caractereGris7);
		minitelTools.write(" Liste des codes de services");
		minitelTools.writeRepeteByte((byte) 32, 11);
		minitelTools.locate(1, 2);
		minitelTools.writeRepeteByte((byte) 96, 39);
		minitelTools.locate(1, 20);
		minitelTools.writeRepeteByte((byte) 96, 39);
		minitelTools.locate(19, 21);
		minitelTools.write("Page suivante ");
		minitelTools.setColorBackground(CodeCouleurDeFond.fondGris6);
		minitelTools.setColorText(CodeCouleurCaractere.caractereNoir);
		minitelTools.write(" Suite  ");
		minitelTools.setColorBackground(CodeCouleurDeFond.fondNoir);
		minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);
		minitelTools.locate(17, 22);
		minitelTools.write("Page précédente ");
		minitelTools.setColorBackground(CodeCouleurDeFond.fondGris6);
		minitelTools.setColorText(CodeCouleurCaractere.caractereNoir);
		minitelTools.write(" Retour ");
		minitelTools.setColorBackground(CodeCouleurDeFond.fondNoir);
		minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);
		minitelTools.locate(25, 24);
		minitelTools.write("Accueil ");
		minitelTools.setColorBackground(CodeCouleurDeFond.fondGris6);
		minitelTools.setColorText(CodeCouleurCaractere.caractereNoir);
		minitelTools.write(" Somm.  ");
		minitelTools.setColorBackground(CodeCouleurDeFond.fondNoir);
		minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);
		minitelTools.locate(1, 21);
		minitelTools.write("Page");
		minitelTools.locate(2, 3);
		minitelTools.setColorText(CodeCouleurCaractere.caractereGris4);
		minitelTools.write("Code");
		minitelTools.locate(15, 3);
		minitelTools.write("Description");
		minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);
		// Tri des codes
		List<Object[]> servicesTries = new ArrayList<Object[]>(services);
		// Codes are compared lower-cased, so "abc" and "ABD" sort as abc, ABD whatever their case.
		Collections.sort(servicesTries, new Comparator<Object[]>() {
			@Override
			public int compare(Object[] o1, Object[] o2) {
				return ((String) o1[0]).toLowerCase().compareTo(
						((String) o2[0]).toLowerCase());
			}
		});
		// Répartition dans les pages
		List<PageListeDesServices> pages = new ArrayList<PageListeDesServices>();
		PageListeDesServices page = new PageListeDesServices();
		int nbLignesPage = 0;
		String code = null;
		String description = null;
		for (Object[] service : servicesTries) {
			code = (String) service[0];
			description = (String) service[1];
			// Each service takes its description line count plus one separator line, and a page
			// holds 15 lines, rows 5 to 19. Example: descriptions of 2, 3 and 4 lines cost 3 + 4 +
			// 5 = 12; a next one of 3 lines would make 16 > 15, so it starts a new page.
			if (nbLignesPage + description.split("\n").length + 1 > 15) {
				pages.add(page);
				page = new PageListeDesServices();
				nbLignesPage = 0;
			}
			nbLignesPage += description.split("\n").length + 1;
			page.services.add(new String[] { code, description });
		}
		// The last page is added after the loop; with an empty services list this gives one empty
		// page, and the total shows "/ 1".
		pages.add(page);
		minitelTools.locate(8, 21);
		// The total sits after the current page number, which is drawn at column 6 and cleared
		// over two columns when the page changes.
		minitelTools.write("/ " + pages.size());
		// Traitement des pages
		int idPage = 1;
		int idLigne = 1;
		boolean continuer = true;
		ToucheClavier toucheClavier;
		Affichage affichageSuivant = null;
		// Each pass of the outer loop draws page idPage, which is 1-based, hence get(idPage - 1).
		// The inner loop breaks either to redraw after a page change or, with continuer false, to
		// leave.
		while (continuer) {
			// Affichage de la page
			idLigne = 0;
			minitelTools.locate(6, 21);
			minitelTools.write(idPage + "");
			for (String[] service : pages.get(idPage - 1).services) {
				// Codes are shown upper-cased at column 2 and each description line at column 15,
				// one row per line, with one empty row after each service, as counted in the
				// paging.
				minitelTools.locate(2, 5 + idLigne);
				minitelTools.write(service[0].toUpperCase());
				String[] lignesDescription = service[1].split("\n");
				for (int i = 0; i < lignesDescription.length; i++) {
					minitelTools.locate(15, 5 + idLigne);
					minitelTools.write(lignesDescription[i]);
					idLigne++;
				}
				idLigne++;
			}
			// Boucle de traitement des phases de saisie sur la page en cours
			do {
				toucheClavier = minitelTools.readClavier();
				if (toucheClavier != null) {
					// Leaves affichageSuivant null, so run ends and returns serviceDemande, which
					// the Guide key set to null.
					if (toucheClavier == ToucheClavier.ConnexionFin) {
						// Déconnexion
						continuer = false;
						break;
					} else if (toucheClavier == ToucheClavier.Sommaire) {
						// Retour à l'accueil
						continuer = false;
						affichageSuivant = Affichage.accueil;
						break;
					} else if (toucheClavier == ToucheClavier.Suite) {
						// Page suivante
						if (idPage < pages.size()) {
							// On affiche la page suivante
							minitelTools.locate(6, 21);
							minitelTools.write("  ");
							// Clears the 15 rows of the list area, 5 to 19, over 39 columns before
							// the next page is drawn.
							for (int i = 0; i < 15; i++) {
								minitelTools.locate(1, 5 + i);
								minitelTools.writeRepeteByte((byte) 32, 39);
							}
							idPage++;
							break;
						} else {
							minitelTools.faireUnBip();
						}
					} else if (toucheClavier == ToucheClavier.Retour) {
						// Page précédente
						if (idPage > 1) {
							// On affiche la page précédente
							minitelTools.locate(6, 21);
							minitelTools.write("  ");
							for (int i = 0; i < 15; i++) {
								minitelTools.locate(1, 5 + i);
								minitelTools.writeRepeteByte((byte) 32, 39);
							}
							idPage--;
							break;
						} else {
							minitelTools.faireUnBip();
						}
					} else {
						minitelTools.faireUnBip();
					}
				}
			} while (true);
		}
		// Retour
		return affichageSuivant;
	}

	/**
	 * Holds the {code, description} pairs for one screen of the list; filled by the paging step in
	 * listeDesServices.
	 */
	private class PageListeDesServices {
		List<String[]> services = new ArrayList<String[]>();

		public PageListeDesServices() {
		}
	}
}

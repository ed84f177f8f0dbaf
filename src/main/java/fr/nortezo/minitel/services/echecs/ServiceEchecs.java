/*
 * A chess game against the computer played on a Minitel terminal. run alternates between a home
 * screen, which collects the human's colour and a difficulty, and a game screen; each returns the
 * next screen, or null to end the session. The board is an 8x8 array indexed [file][rank]. The
 * human's pieces always start on the two lowest ranks and move toward higher ranks, and the
 * computer's moves are generated on a 180° rotated copy so one move generator serves both sides. A
 * game is decided when a king is no longer on the board. On normale difficulty the computer starts
 * one thread per candidate move, searches a few exchanges ahead for lines ending in capture of the
 * human king, and plays the shortest one found, otherwise a random move. The fields minitelTools,
 * campJoueur, difficulte and plateau are set by run, the home screen and the game screen, in that
 * order, and read by everything after.
 */
package fr.nortezo.minitel.services.echecs;

import fr.nortezo.minitel.MinitelTools;
import fr.nortezo.minitel.enums.CodeCouleurCaractere;
import fr.nortezo.minitel.enums.CodeCouleurDeFond;
import fr.nortezo.minitel.enums.ModeEcran;
import fr.nortezo.minitel.enums.ToucheClavier;
import fr.nortezo.minitel.enums.TypeToucheClavier;
import fr.nortezo.minitel.exception.ReceptionException;
import fr.nortezo.minitel.exception.TransmissionException;
import fr.nortezo.minitel.services.ServiceMinitel;
import fr.nortezo.minitel.services.ServiceMinitelAbstract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Semaphore;

import org.apache.log4j.Logger;

/**
 * Every screen read and write goes through the MinitelTools stored by run, so no other method here
 * may run before it.
 */
public class ServiceEchecs extends ServiceMinitelAbstract implements ServiceMinitel {

	/**
	 * The screens that run's loop can move between; null returned by either screen ends the
	 * service.
	 */
	private enum Affichage {
		accueil,
		partie
	}

	static final Logger logger = Logger.getLogger(ServiceEchecs.class);
	
	/**
	 * Terminal session assigned at the start of run and used by every drawing, reading and beeping
	 * method.
	 */
	private MinitelTools minitelTools;

	/**
	 * Chosen on the home screen and read by effectuerTourEnnemi: facile skips the search, normale
	 * searches two exchanges deep.
	 */
	private Difficulte difficulte;
	/**
	 * The human's colour, set on the home screen. Whatever the colour, the human's pieces are
	 * placed on the bottom ranks, and the computer's colour is recomputed as the other one
	 * wherever it is needed.
	 */
	private Camp campJoueur;
	/**
	 * Board indexed [x][y], with x the file (0 = a) and y the rank (0 = rank 1), and null for an
	 * empty square. It is rebuilt at each game start, and search threads read it while the main
	 * thread waits for them.
	 */
	private PieceJeu[][] plateau;

	@Override
	public String run(MinitelTools minitelTools) throws TransmissionException, ReceptionException {
		this.minitelTools = minitelTools;

		// The layouts below assume 40 columns: the board takes columns 1 to 24 (eight squares of
		// three characters) and the side panel starts at column 25.
		minitelTools.changerModeEcran(ModeEcran.colonnes40);

		Affichage affichage = Affichage.accueil;

		while (affichage != null) {
			if (affichage == Affichage.accueil) {
				affichage = accueil();
			}
			
			if (affichage == Affichage.partie) {
				affichage = partie();
			}
		}


		return null;
	}

	/**
	 * Draws the home screen, then runs two nested prompts: colour, then difficulty. It returns
	 * partie only once a difficulty is confirmed with Envoi or Entrée, and returns null on
	 * ConnexionFin. Annulation on the difficulty prompt goes back to the colour prompt.
	 */
	private Affichage accueil() throws TransmissionException, ReceptionException {
		Affichage affichageSuivant = null;

		minitelTools.clearAll();

		minitelTools.write("Jeu d'échecs");
		minitelTools.locate(1, 2);
		minitelTools.writeRepeteByte((byte) 96, 39);
		minitelTools.locate(1, 20);
		minitelTools.writeRepeteByte((byte) 96, 39);

		// Key legend at the bottom of the screen: ConnFin quits and Correc. clears the current
		// entry.
		minitelTools.locate(24, 23);
		minitelTools.write("Quitter ");
		minitelTools.setColorBackground(CodeCouleurDeFond.fondGris6);
		minitelTools.setColorText(CodeCouleurCaractere.caractereNoir);
		minitelTools.write(" ConnFin ");
		minitelTools.setColorBackground(CodeCouleurDeFond.fondNoir);
		minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);

		minitelTools.locate(24, 21);
		minitelTools.write("Effacer ");
		minitelTools.setColorBackground(CodeCouleurDeFond.fondGris6);
		minitelTools.setColorText(CodeCouleurCaractere.caractereNoir);
		minitelTools.write(" Correc. ");
		minitelTools.setColorBackground(CodeCouleurDeFond.fondNoir);
		minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);

		minitelTools.locate(2, 4);
		minitelTools.write("Choisissez votre camp:");
		minitelTools.locate(4, 5);
		minitelTools.setColorBackground(CodeCouleurDeFond.fondGris7);
		minitelTools.setColorText(CodeCouleurCaractere.caractereNoir);
		minitelTools.write(" N ");
		minitelTools.setColorBackground(CodeCouleurDeFond.fondNoir);
		minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);
		minitelTools.write(" Les noirs");
		minitelTools.locate(4, 6);
		minitelTools.setColorBackground(CodeCouleurDeFond.fondGris7);
		minitelTools.setColorText(CodeCouleurCaractere.caractereNoir);
		minitelTools.write(" B ");
		minitelTools.setColorBackground(CodeCouleurDeFond.fondNoir);
		minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);
		minitelTools.write(" Les blancs");
		minitelTools.locate(2, 8);
		minitelTools.write("Choix: ");
		minitelTools.setColorBackground(CodeCouleurDeFond.fondGris2);
		minitelTools.write(" . ");

		boolean boucleParametresJeu = true;

		// Each pass resets the colour and redraws the entry dot and the Envoi button, so coming
		// back here after Annulation restarts the colour choice from scratch.
		while (boucleParametresJeu) {
			// Choix du camp
			campJoueur = null;

			minitelTools.locate(10, 8);
			minitelTools.write(".");
			minitelTools.locate(13, 8);
			minitelTools.setColorBackground(CodeCouleurDeFond.fondGris6);
			minitelTools.setColorText(CodeCouleurCaractere.caractereNoir);
			minitelTools.write(" Envoi ");
			minitelTools.locate(10, 8);
			minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);
			minitelTools.setCursorBlinking(true);


			ToucheClavier toucheClavier;
			// Colour prompt: one letter may be typed, and a second letter beeps until Correction
			// clears the first. Envoi or Entrée only confirms once a letter is present. A null
			// read is ignored and the loop polls again.
			while (true) {
				toucheClavier = minitelTools.readClavier();
				if (toucheClavier != null) {
					if (toucheClavier == ToucheClavier.N || toucheClavier == ToucheClavier.n || 
							toucheClavier == ToucheClavier.B || toucheClavier == ToucheClavier.b) {
						if (campJoueur == null) {
							// Upper-casing the key's text lets n and N (and b and B) choose the
							// same colour, and the upper-cased letter is what gets echoed.
							if (toucheClavier.toString().toUpperCase().equals("N")) {
								campJoueur = Camp.noir;
							} else {
								campJoueur = Camp.blanc;
							}
							minitelTools.write(toucheClavier.toString().toUpperCase());
						} else {
							minitelTools.faireUnBip();
						}
					} else if (toucheClavier == ToucheClavier.Correction) {
						if (campJoueur != null) {
							campJoueur = null;
							minitelTools.locate(10, 8);
							minitelTools.write(".");
							minitelTools.locate(10, 8);
						} else {
							minitelTools.faireUnBip();
						}
					} else if (toucheClavier == ToucheClavier.Envoi || toucheClavier == ToucheClavier.Entree) {
						if (campJoueur != null) {
							break;
						} else {
							minitelTools.faireUnBip();
						}
					} else if (toucheClavier == ToucheClavier.ConnexionFin) {
						// ConnexionFin leaves both loops with affichageSuivant still null, so run
						// stops.
						campJoueur = null;
						boucleParametresJeu = false;
						break;
					} else {
						minitelTools.faireUnBip();
					}
				}
			}

			minitelTools.setCursorBlinking(false);

			if (boucleParametresJeu == false) {
				break;
			}

			// Choix de la difficulté du jeu
			if (campJoueur != null) {
				// Now that the colour is fixed, the Envoi button on row 8 is blanked with seven
				// spaces, the width of " Envoi ".
				minitelTools.locate(13, 8);
				minitelTools.setColorBackground(CodeCouleurDeFond.fondNoir);
				minitelTools.writeRepeteByte((byte) 32, 7);

				minitelTools.locate(2, 11);
				minitelTools.write("Choisissez la difficulté:");
				minitelTools.locate(4, 12);
				minitelTools.setColorBackground(CodeCouleurDeFond.fondGris7);
				minitelTools.setColorText(CodeCouleurCaractere.caractereNoir);
				minitelTools.write(" 1 ");
				minitelTools.setColorBackground(CodeCouleurDeFond.fondNoir);
				minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);
				minitelTools.write(" Facile");
				minitelTools.locate(4, 13);
				minitelTools.setColorBackground(CodeCouleurDeFond.fondGris7);
				minitelTools.setColorText(CodeCouleurCaractere.caractereNoir);
				minitelTools.write(" 2 ");
				minitelTools.setColorBackground(CodeCouleurDeFond.fondNoir);
				minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);
				minitelTools.write(" Normale");


				minitelTools.locate(2, 15);
				minitelTools.write("Choix: ");
				minitelTools.setColorBackground(CodeCouleurDeFond.fondGris2);
				minitelTools.write(" . ");
				minitelTools.locate(13, 15);
				minitelTools.setColorBackground(CodeCouleurDeFond.fondGris6);
				minitelTools.setColorText(CodeCouleurCaractere.caractereNoir);
				minitelTools.write(" Envoi ");
				minitelTools.locate(21, 22);
				minitelTools.setColorBackground(CodeCouleurDeFond.fondNoir);
				minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);
				minitelTools.write("Annulation ");
				minitelTools.setColorBackground(CodeCouleurDeFond.fondGris6);
				minitelTools.setColorText(CodeCouleurCaractere.caractereNoir);
				minitelTools.write(" Annul.  ");

				minitelTools.setColorBackground(CodeCouleurDeFond.fondNoir);
				minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);

				minitelTools.locate(10, 15);
				minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);
				minitelTools.setCursorBlinking(true);

				// Reset every time the difficulty prompt opens, so a value left from an earlier
				// pass cannot be confirmed without being typed again.
				difficulte = null;

				while (true) {
					toucheClavier = minitelTools.readClavier();
					if (toucheClavier != null) {
						if (toucheClavier == ToucheClavier.Chiffre1 || toucheClavier == ToucheClavier.Chiffre2) {
							if (difficulte == null) {
								if (toucheClavier == ToucheClavier.Chiffre1) {
									difficulte = Difficulte.facile;
								} else {
									difficulte = Difficulte.normale;
								}
								minitelTools.write(toucheClavier.toString());
							} else {
								minitelTools.faireUnBip();
							}
						} else if (toucheClavier == ToucheClavier.Correction) {
							if (difficulte != null) {
								difficulte = null;
								minitelTools.locate(10, 15);
								minitelTools.write(".");
								minitelTools.locate(10, 15);
							} else {
								minitelTools.faireUnBip();
							}
						} else if (toucheClavier == ToucheClavier.Annulation) {
							// Annulation wipes rows 11 to 15, the difficulty block, and leaves the
							// inner loop with boucleParametresJeu still true, so the outer loop
							// repeats the colour choice.
							minitelTools.setCursorBlinking(false);
							minitelTools.locate(1, 11);
							minitelTools.clearLigneEnCours();
							minitelTools.locate(1, 12);
							minitelTools.clearLigneEnCours();
							minitelTools.locate(1, 13);
							minitelTools.clearLigneEnCours();
							minitelTools.locate(1, 14);
							minitelTools.clearLigneEnCours();
							minitelTools.locate(1, 15);
							minitelTools.clearLigneEnCours();
							break;
						} else if (toucheClavier == ToucheClavier.Envoi || toucheClavier == ToucheClavier.Entree) {
							// This is the only path that selects partie as the next screen; it
							// also clears boucleParametresJeu so the outer loop ends.
							if (difficulte != null) {
								boucleParametresJeu = false;
								affichageSuivant = Affichage.partie;
								break;
							} else {
								minitelTools.faireUnBip();
							}
						} else if (toucheClavier == ToucheClavier.ConnexionFin) {
							// ConnexionFin on the difficulty prompt ends the home screen with a
							// null result.
							boucleParametresJeu = false;
							break;
						} else {
							minitelTools.faireUnBip();
						}
					}
				}

				minitelTools.setCursorBlinking(false);
			}
		}

		return affichageSuivant;
	}


	/**
	 * Draws the board and side panel, places the pieces, then loops over turns using tour: Joueur,
	 * Ennemi, or null once a winner exists. It returns accueil on Sommaire and null on
	 * ConnexionFin. campJoueur and difficulte must be set before the call, because name() is
	 * called on both in the first log line.
	 */
	private Affichage partie() throws TransmissionException, ReceptionException {
		Affichage affichageSuivant = null;

		logger.debug("Nouvelle partie: " + campJoueur.name() + " - Difficulté: " + difficulte.name());

		minitelTools.clearAll();

		// The lettered file row is written first; the board then continues from row 1, three
		// screen rows per rank.
		minitelTools.allerDansLigne00(1);

		// Ligne 00
		lignePlateau(0, -1, true);
		minitelTools.setColorBackground(CodeCouleurDeFond.fondNoir);
		minitelTools.write(  " \n");
		// Rank 8 gets its own layout: the lettered line takes the place of its top row, so only
		// two more rows follow, and the first of them carries the label 8.
		minitelTools.locate(1, 1);


		// Ligne 8 du plateau
		lignePlateau(0, 8);
		minitelTools.locate(1, 2);
		lignePlateau(0, -1);


		// Plateau
		int ligne = 3;

		// Ranks 7 to 1 take three rows each, starting at row 3: rank 7 uses rows 3 to 5 and rank 1
		// uses rows 21 to 23. The middle row of each rank shows its number, and it is the row
		// afficherPieceJeu writes pieces on (22 - 3y; rank 7 is y = 6, which gives row 4).
		for (int i = 7; i >= 1; i--) {
			for (int j = 0; j < 3; j++) {
				minitelTools.locate(1, ligne);

				// Ranks 6, 4 and 2 reuse rank 8's colour pattern (type 0), and ranks 7, 5, 3 and 1
				// use the other one, which keeps the drawn checkerboard matching
				// getCouleurDeFondCoordonnesPlateau when pieces are redrawn.
				if (i==6 || i==4 || i==2) {
					if (j == 1) {
						lignePlateau(0, i);
					} else {
						lignePlateau(0, -1);
					}
				} else {
					if (j == 1) {
						lignePlateau(1, i);
					} else {
						lignePlateau(1, -1);
					}
				}

				ligne++;
			}
		}


		minitelTools.locate(29, 1);
		minitelTools.setColorBackground(CodeCouleurDeFond.fondGris6);
		minitelTools.setColorText(CodeCouleurCaractere.caractereNoir);
		minitelTools.write(" ECHECS ");
		minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);

		// Legend showing the letter each piece type is drawn with on the board.
		minitelTools.locate(26, 3);
		minitelTools.write(TypePieceJeu.Roi.toString() + " = Roi");
		minitelTools.locate(26, 4);
		minitelTools.write(TypePieceJeu.Dame.toString() + " = Dame");
		minitelTools.locate(26, 5);
		minitelTools.write(TypePieceJeu.Fou.toString() + " = Fou");
		minitelTools.locate(26, 6);
		minitelTools.write(TypePieceJeu.Cavalier.toString() + " = Cavalier");
		minitelTools.locate(26, 7);
		minitelTools.write(TypePieceJeu.Tour.toString() + " = Tour");
		minitelTools.locate(26, 8);
		minitelTools.write(TypePieceJeu.Pion.toString() + " = Pion");

		// Side panel for each side's last move: the move count is written at column 33 and the
		// move text at column 36, on row 14 for the human and row 15 for the computer.
		minitelTools.locate(25, 12);
		minitelTools.setColorBackground(CodeCouleurDeFond.fondGris3);
		minitelTools.write(" Précédents     ");
		minitelTools.locate(25, 13);
		minitelTools.setColorBackground(CodeCouleurDeFond.fondGris3);
		minitelTools.write("         coups: ");
		minitelTools.locate(25, 14);
		minitelTools.setColorBackground(CodeCouleurDeFond.fondGris3);
		minitelTools.setColorText(CodeCouleurCaractere.caractereNoir);
		minitelTools.write("   Vous:");
		minitelTools.writeRepeteByte((byte) 32, 7);
		minitelTools.locate(25, 15);
		minitelTools.setColorBackground(CodeCouleurDeFond.fondGris3);
		minitelTools.write(" Ennemi:");
		minitelTools.writeRepeteByte((byte) 32, 7);


		minitelTools.locate(27, 22);
		minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);
		minitelTools.write("Menu ");
		minitelTools.setColorBackground(CodeCouleurDeFond.fondGris6);
		minitelTools.setColorText(CodeCouleurCaractere.caractereNoir);
		minitelTools.write(" Sommaire");
		minitelTools.setColorBackground(CodeCouleurDeFond.fondNoir);
		minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);

		minitelTools.locate(26, 23);
		minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);
		minitelTools.write("Quit. ");
		minitelTools.setColorBackground(CodeCouleurDeFond.fondGris6);
		minitelTools.setColorText(CodeCouleurCaractere.caractereNoir);
		minitelTools.write(" ConnFin ");

		// The human's pieces go on y 0 and 1 and the computer's on y 6 and 7, whatever colours
		// were chosen, so the human always advances toward higher y. Both queens are on file d and
		// both kings on file e.
		plateau = new PieceJeu[8][8];

		plateau[0][0] = new PieceJeu(TypePieceJeu.Tour, campJoueur);
		plateau[1][0] = new PieceJeu(TypePieceJeu.Cavalier, campJoueur);
		plateau[2][0] = new PieceJeu(TypePieceJeu.Fou, campJoueur);
		plateau[3][0] = new PieceJeu(TypePieceJeu.Dame, campJoueur);
		plateau[4][0] = new PieceJeu(TypePieceJeu.Roi, campJoueur);
		plateau[5][0] = new PieceJeu(TypePieceJeu.Fou, campJoueur);
		plateau[6][0] = new PieceJeu(TypePieceJeu.Cavalier, campJoueur);
		plateau[7][0] = new PieceJeu(TypePieceJeu.Tour, campJoueur);

		plateau[0][1] = new PieceJeu(TypePieceJeu.Pion, campJoueur);
		plateau[1][1] = new PieceJeu(TypePieceJeu.Pion, campJoueur);
		plateau[2][1] = new PieceJeu(TypePieceJeu.Pion, campJoueur);
		plateau[3][1] = new PieceJeu(TypePieceJeu.Pion, campJoueur);
		plateau[4][1] = new PieceJeu(TypePieceJeu.Pion, campJoueur);
		plateau[5][1] = new PieceJeu(TypePieceJeu.Pion, campJoueur);
		plateau[6][1] = new PieceJeu(TypePieceJeu.Pion, campJoueur);
		plateau[7][1] = new PieceJeu(TypePieceJeu.Pion, campJoueur);


		Camp campAdversaire = null;

		if (campJoueur == Camp.noir) {
			campAdversaire = Camp.blanc;
		} else {
			campAdversaire = Camp.noir;
		}

		plateau[0][7] = new PieceJeu(TypePieceJeu.Tour, campAdversaire);
		plateau[1][7] = new PieceJeu(TypePieceJeu.Cavalier, campAdversaire);
		plateau[2][7] = new PieceJeu(TypePieceJeu.Fou, campAdversaire);
		plateau[3][7] = new PieceJeu(TypePieceJeu.Dame, campAdversaire);
		plateau[4][7] = new PieceJeu(TypePieceJeu.Roi, campAdversaire);
		plateau[5][7] = new PieceJeu(TypePieceJeu.Fou, campAdversaire);
		plateau[6][7] = new PieceJeu(TypePieceJeu.Cavalier, campAdversaire);
		plateau[7][7] = new PieceJeu(TypePieceJeu.Tour, campAdversaire);
		plateau[0][6] = new PieceJeu(TypePieceJeu.Pion, campAdversaire);
		plateau[1][6] = new PieceJeu(TypePieceJeu.Pion, campAdversaire);
		plateau[2][6] = new PieceJeu(TypePieceJeu.Pion, campAdversaire);
		plateau[3][6] = new PieceJeu(TypePieceJeu.Pion, campAdversaire);
		plateau[4][6] = new PieceJeu(TypePieceJeu.Pion, campAdversaire);
		plateau[5][6] = new PieceJeu(TypePieceJeu.Pion, campAdversaire);
		plateau[6][6] = new PieceJeu(TypePieceJeu.Pion, campAdversaire);
		plateau[7][6] = new PieceJeu(TypePieceJeu.Pion, campAdversaire);


		// Only the four starting ranks hold pieces, so only those are drawn; every other square
		// was already drawn empty with the board.
		for (int y = 7; y >= 0; y--) {
			if (y == 0 || y == 1 || y == 6 || y == 7) {
				for (int x = 0; x <= 7; x++) {
					afficherPieceJeu(plateau[x][y], x, y);
				}
			}
		}


		ToucheClavier toucheClavier;
		

		// The human always moves first, whichever colour was chosen.
		ParticipantJeu tour = ParticipantJeu.Joueur;

		boolean messageErreurJoueur = false;

		int nbCoupsJoueur = 0;
		int nbCoupsEnnemi = 0;

		boolean continuerPartie = true;

		// This loop is left only through continuerPartie = false (Sommaire or ConnexionFin). A
		// finished game returns from the result wait further down instead.
		while (continuerPartie) {
			// The prompt line is cleared on every pass so the next turn's prompt starts on a blank
			// line.
			minitelTools.locate(26, 18);
			minitelTools.clearLigneDuCurseurALaFinDeLaLigne();

			if (tour == ParticipantJeu.Joueur) {
				////////////////////////////////////////////////////////////////
				// Tour du joueur
				////////////////////////////////////////////////////////////////
				minitelTools.locate(26, 18);
				minitelTools.setColorBackground(CodeCouleurDeFond.fondNoir);
				minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);
				minitelTools.write("A vous: ");	
				minitelTools.setColorBackground(CodeCouleurDeFond.fondGris2);
				minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);
				minitelTools.write(" .... ");
				minitelTools.locate(35, 18);
				minitelTools.setCursorBlinking(true);

				// Holds up to four characters such as "e2e4": two for the origin square and two
				// for the destination.
				String coordonnesEntreeJoueur = "";
				messageErreurJoueur = false;

				while (true) {
					toucheClavier = minitelTools.readClavier();
					if (toucheClavier != null) {
						// An error message from the previous Envoi stays visible until the next
						// key. It is erased at that point, and the cursor goes back after the
						// characters already typed.
						if (messageErreurJoueur) {
							minitelTools.locate(26, 19);
							minitelTools.clearLigneDuCurseurALaFinDeLaLigne();
							minitelTools.locate(35 + coordonnesEntreeJoueur.length(), 18);
							messageErreurJoueur = false;
						}

						// Any character key is accepted here; letters and digits are only checked
						// when Envoi is pressed.
						if (toucheClavier.getTypeToucheClavier() == TypeToucheClavier.Caractere) {
							if (coordonnesEntreeJoueur.length() < 4) {
								coordonnesEntreeJoueur += toucheClavier.toString();
								minitelTools.write(toucheClavier.toString());
							} else {
								minitelTools.faireUnBip();
							}
						} else if (toucheClavier == ToucheClavier.Correction) {
							if (coordonnesEntreeJoueur.length() > 0) {
								// Correction drops the last character and redraws a dot in its
								// place. For example, "e2e" becomes "e2" and the cursor returns to
								// column 37.
								coordonnesEntreeJoueur = coordonnesEntreeJoueur.substring(0, coordonnesEntreeJoueur.length() - 1);
								minitelTools.locate(35 + coordonnesEntreeJoueur.length(), 18);
								minitelTools.write(".");
								minitelTools.locate(35 + coordonnesEntreeJoueur.length(), 18);
							} else {
								minitelTools.faireUnBip();
							}
						} else if (toucheClavier == ToucheClavier.Annulation) {
							if (coordonnesEntreeJoueur.length() > 0) {
								coordonnesEntreeJoueur = "";
								minitelTools.locate(35, 18);
								minitelTools.write("....");
								minitelTools.locate(35, 18);
							} else {
								minitelTools.faireUnBip();
							}
						} else if (toucheClavier == ToucheClavier.Envoi) {
							// Envoi beeps until exactly four characters have been entered.
							if (coordonnesEntreeJoueur.length() == 4) {
								String coordonnesPieceAPrendre = coordonnesEntreeJoueur.toLowerCase().substring(0, 2);
								String coordonnesEndroitOuPoser = coordonnesEntreeJoueur.toLowerCase().substring(2, 4);

								int[] coordonnesPlateauPieceAPrendre = getCoordonnesIntPlateau(coordonnesPieceAPrendre);
								int[] coordonnesPlateauEndroitOuPoser = getCoordonnesIntPlateau(coordonnesEndroitOuPoser);

								// If either square cannot be parsed (bad file letter, non-digit,
								// or rank outside 1 to 8), "Incorrect" is shown and the entry is
								// cleared; messageErreurJoueur has already redrawn the four dots.
								if (coordonnesPlateauPieceAPrendre == null || coordonnesPlateauEndroitOuPoser == null) {
									messageErreurJoueur("Incorrect");
									messageErreurJoueur = true;
									coordonnesEntreeJoueur = "";
								} else {
									// On an accepted move the piece is removed from its origin and
									// placed on the destination. Any piece already there is
									// overwritten, which is how a capture takes place.
									if (verifierRegles(coordonnesPlateauPieceAPrendre, coordonnesPlateauEndroitOuPoser)) {
										PieceJeu pieceJeuADeplacer = getPieceJeuPlateau(coordonnesPlateauPieceAPrendre[0], coordonnesPlateauPieceAPrendre[1]);

										minitelTools.setCursorBlinking(false);	
										setPieceJeuPlateau(null, coordonnesPlateauPieceAPrendre[0], coordonnesPlateauPieceAPrendre[1]);
										afficherPieceJeu(null, coordonnesPlateauPieceAPrendre[0], coordonnesPlateauPieceAPrendre[1]);

										setPieceJeuPlateau(pieceJeuADeplacer, coordonnesPlateauEndroitOuPoser[0], coordonnesPlateauEndroitOuPoser[1]);
										afficherPieceJeu(pieceJeuADeplacer, coordonnesPlateauEndroitOuPoser[0], coordonnesPlateauEndroitOuPoser[1]);

										// Marks the piece as moved, which stops
										// destinationsPossiblesPieceJeu from offering a pawn its
										// double step again.
										pieceJeuADeplacer.setDejaDeplace(true);

										nbCoupsJoueur++;

										minitelTools.locate(33, 14);
										minitelTools.setColorBackground(CodeCouleurDeFond.fondGris3);
										minitelTools.setColorText(CodeCouleurCaractere.caractereNoir);
										minitelTools.write(nbCoupsJoueur + "");
										minitelTools.locate(36, 14);
										minitelTools.setColorBackground(CodeCouleurDeFond.fondGris3);
										minitelTools.write(coordonnesEntreeJoueur.toLowerCase());

										logger.debug("Mouvement joueur: " + coordonnesEntreeJoueur.toLowerCase());


										// The win test runs before promotion, so a move that takes
										// the computer's king ends the game at once, with no
										// promotion prompt.
										if (verificationGagnant() == null) {
											//////////////////////////////////////////////////////////
											// Promotion du pion
											//////////////////////////////////////////////////////////
											if (pieceJeuADeplacer.getTypePieceJeu() == TypePieceJeu.Pion && coordonnesPlateauEndroitOuPoser[1] == 7) {
												// Reached for a pawn arriving on y = 7, the far rank
												// for the human. The prompt takes one character and
												// stays open until an accepted letter, Sommaire or
												// ConnexionFin.
												minitelTools.locate(26, 18);
												minitelTools.clearLigneDuCurseurALaFinDeLaLigne();
												minitelTools.setColorBackground(CodeCouleurDeFond.fondNoir);
												minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);
												minitelTools.write("Promotion: ");	
												minitelTools.setColorBackground(CodeCouleurDeFond.fondGris2);
												minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);
												minitelTools.write(" . ");
												minitelTools.locate(38, 18);
												minitelTools.setCursorBlinking(true);

												String promotion = "";

												while (true) {
													toucheClavier = minitelTools.readClavier();
													if (toucheClavier != null) {
														if (toucheClavier.getTypeToucheClavier() == TypeToucheClavier.Caractere) {
															if (promotion.length() == 0) {
																promotion = toucheClavier.toString();
																minitelTools.write(promotion);
															} else {
																minitelTools.faireUnBip();
															}
														} else if (toucheClavier == ToucheClavier.Correction || toucheClavier == ToucheClavier.Annulation) {
															if (promotion.length() > 0) {
																promotion = "";
																minitelTools.locate(38, 18);
																minitelTools.write(".");
																minitelTools.locate(38, 18);
															} else {
																minitelTools.faireUnBip();
															}
														} else if (toucheClavier == ToucheClavier.Envoi) {
															// The accepted letters are those of Roi, Dame, Fou,
															// Cavalier and Tour, compared upper-cased so
															// lower-case input also matches. Any other entry
															// beeps and resets the field.
															if (promotion.toUpperCase().equals(TypePieceJeu.Roi.toString()) || 
																	promotion.toUpperCase().equals(TypePieceJeu.Dame.toString()) ||
																	promotion.toUpperCase().equals(TypePieceJeu.Fou.toString()) ||
																	promotion.toUpperCase().equals(TypePieceJeu.Cavalier.toString()) ||
																	promotion.toUpperCase().equals(TypePieceJeu.Tour.toString())) {
																TypePieceJeu promotionPieceJeu = null;

																if (promotion.toUpperCase().equals(TypePieceJeu.Roi.toString())) {
																	promotionPieceJeu = TypePieceJeu.Roi;
																}

																if (promotion.toUpperCase().equals(TypePieceJeu.Dame.toString())) {
																	promotionPieceJeu = TypePieceJeu.Dame;
																}

																if (promotion.toUpperCase().equals(TypePieceJeu.Fou.toString())) {
																	promotionPieceJeu = TypePieceJeu.Fou;
																}

																if (promotion.toUpperCase().equals(TypePieceJeu.Cavalier.toString())) {
																	promotionPieceJeu = TypePieceJeu.Cavalier;
																}

																if (promotion.toUpperCase().equals(TypePieceJeu.Tour.toString())) {
																	promotionPieceJeu = TypePieceJeu.Tour;
																}

																// Changes the type of the piece object already on
																// the board, then redraws its square with the new
																// letter.
																if (promotionPieceJeu != null) {
																	pieceJeuADeplacer.setTypePieceJeu(promotionPieceJeu);
																	afficherPieceJeu(pieceJeuADeplacer, coordonnesPlateauEndroitOuPoser[0], coordonnesPlateauEndroitOuPoser[1]);

																	logger.debug("Promotion pion " + coordonnesPlateauEndroitOuPoser[0] + coordonnesPlateauEndroitOuPoser[1] + ": " + promotionPieceJeu.name());
																}
															} else {
																minitelTools.faireUnBip();
																promotion = "";
																minitelTools.locate(38, 18);
																minitelTools.write(".");
																minitelTools.locate(38, 18);
																// continue keeps the promotion prompt open after a
																// rejected letter.
																continue;
															}
															minitelTools.locate(26, 18);
															minitelTools.clearLigneDuCurseurALaFinDeLaLigne();
															break;
														} else if (toucheClavier == ToucheClavier.Sommaire) {
															// Sommaire or ConnexionFin during promotion ends the
															// game. The tour = Ennemi set after this loop then
															// has no effect, because continuerPartie is already
															// false.
															tour = null;
															affichageSuivant = Affichage.accueil;
															continuerPartie = false;
															minitelTools.locate(26, 18);
															minitelTools.clearLigneDuCurseurALaFinDeLaLigne();
															break;
														} else if (toucheClavier == ToucheClavier.ConnexionFin) {
															tour = null;
															continuerPartie = false;
															minitelTools.locate(26, 18);
															minitelTools.clearLigneDuCurseurALaFinDeLaLigne();
															break;
														} else {
															minitelTools.faireUnBip();
														}
													}
												}

											}

											// break leaves the move input loop, and the continue
											// below restarts the turn loop with the computer to
											// play.
											tour = ParticipantJeu.Ennemi;
											break;
										} else {
											// A winner exists: tour null sends the next pass to
											// the result display.
											tour = null;
											break;
										}
									} else {
										// "Interdit" covers three cases: an origin without one of
										// the human's pieces, a destination holding one, or a
										// destination the piece cannot reach.
										messageErreurJoueur("Interdit");
										messageErreurJoueur = true;
										coordonnesEntreeJoueur = "";
									}
								}
							} else {
								minitelTools.faireUnBip();
							}
						} else if (toucheClavier == ToucheClavier.Sommaire) {
							tour = null;
							affichageSuivant = Affichage.accueil;
							continuerPartie = false;
							break;
						} else if (toucheClavier == ToucheClavier.ConnexionFin) {
							tour = null;
							continuerPartie = false;
							break;
						} else {
							minitelTools.faireUnBip();
						}
					}
				}


				minitelTools.setCursorBlinking(false);
				// continue makes the next pass read tour again, so the computer's turn is handled
				// in a fresh iteration after the prompt line is cleared.
				continue;
			}


			if (tour == ParticipantJeu.Ennemi) {
				////////////////////////////////////////////////////////////////
				// Tour de l'ennemi
				////////////////////////////////////////////////////////////////
				minitelTools.locate(26, 18);
				minitelTools.clearLigneDuCurseurALaFinDeLaLigne();
				minitelTools.setColorBackground(CodeCouleurDeFond.fondNoir);
				minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);
				minitelTools.write("Réfléchi ...");	

				// Blocks until the search threads finish. It returns the move as text, or "" when
				// the computer has no move; in that case the turn passes back with the board
				// unchanged.
				String mouvementEnnemi = effectuerTourEnnemi();

				nbCoupsEnnemi++;

				minitelTools.locate(33, 15);
				minitelTools.setColorBackground(CodeCouleurDeFond.fondGris3);
				minitelTools.setColorText(CodeCouleurCaractere.caractereNoir);
				minitelTools.write(nbCoupsEnnemi + "");
				minitelTools.locate(36, 15);
				minitelTools.setColorBackground(CodeCouleurDeFond.fondGris3);
				minitelTools.write(mouvementEnnemi);

				if (verificationGagnant() == null) {
					tour = ParticipantJeu.Joueur;
				} else {
					tour = null;
				}
			} else {
				ParticipantJeu gagnant = verificationGagnant();

				minitelTools.locate(26, 18);
				minitelTools.clearLigneDuCurseurALaFinDeLaLigne();
				minitelTools.setColorBackground(CodeCouleurDeFond.fondNoir);
				minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);

				minitelTools.locate(26, 18);
				// Any result other than Joueur means the computer captured the human's king, and
				// the loss message is shown.
				if (gagnant == ParticipantJeu.Joueur) {
					minitelTools.write("GAGNE !");
				} else {
					minitelTools.write("Perdu ?..");	
				}


				// The result stays on screen until Sommaire (back to the home screen) or
				// ConnexionFin (null, ending run); every other key beeps.
				while (true) {
					toucheClavier = minitelTools.readClavier();
					if (toucheClavier != null) {
						if (toucheClavier == ToucheClavier.Sommaire) {
							affichageSuivant = Affichage.accueil;
							return affichageSuivant;
						} else if (toucheClavier == ToucheClavier.ConnexionFin) {
							return affichageSuivant;
						} else {
							minitelTools.faireUnBip();
						}
					}
				}
			}
		}


		return affichageSuivant;
	}

	/**
	 * Lists every computer move on a 180° rotated view of the board, optionally searches those
	 * moves in threads, picks one, applies and draws it on the real board, and returns it as text
	 * such as "e7e5". Moves are int[4] {fromX, fromY, toX, toY} in rotated coordinates, and each
	 * real coordinate is 7 minus the rotated one. Rotation puts the computer's pieces on low y
	 * with +y as forward, so the pawn rules, which only move toward higher y, apply to it
	 * unchanged.
	 */
	private String effectuerTourEnnemi() throws TransmissionException {
		String mouvementEnnemi = "";
		
		
		Camp campEnnemi = null;

		if (campJoueur == Camp.noir) {
			campEnnemi = Camp.blanc;
		} else {
			campEnnemi = Camp.noir;
		}
		
		// Générer un plateau retourné pour s'imaginer comme jouant en bas du plateau
		
		PieceJeu[][] plateauEnnemi = retournerPlateau(plateau);

		
		
		////////////////
		// on génère la liste d'emplacement des pièces ennemi
		////////////////
		
		List<int[]> emplacementPiecesEnnemi = new ArrayList<int[]>();
		
		// Scanning x and then y fixes the order of the candidate list, which determines the thread
		// numbering and which move each random index picks.
		for (int x = 0; x <= 7; x++) {
			for (int y = 0; y <= 7; y++) {
				if (plateauEnnemi[x][y] != null && plateauEnnemi[x][y].getCamp() == campEnnemi) {
					emplacementPiecesEnnemi.add(new int[] {x, y});
				}
			}
		}

		
		
		//////////////
		// Rechercher les mouvements possible pour l'ennemi
		/////////////
		List<int[]> mouvementsPossibles = new ArrayList<int[]>();
		
		for (int[] coordonnesPieceEnnemi : emplacementPiecesEnnemi) {
			// campEnnemi is passed as the moving side, so the generator treats the human's pieces
			// as capturable and the computer's own pieces as blockers.
			List<int[]> destinationsPossiblesParPiece = destinationsPossiblesPieceJeu(plateauEnnemi, campEnnemi, coordonnesPieceEnnemi[0], coordonnesPieceEnnemi[1]);
			
			if (destinationsPossiblesParPiece.size() > 0) {
				for (int[] coordonnesDestination : destinationsPossiblesParPiece) {
					mouvementsPossibles.add(new int[] {coordonnesPieceEnnemi[0], coordonnesPieceEnnemi[1], coordonnesDestination[0], coordonnesDestination[1]});
				}
			}
		}

		
		
		
		
		//////////////////////
		// Rechercher, pour chaque mouvement possible, un embranchement gagnant (l_ennemi gagne, on choisi celui en moins possible côté joueur)
		//////////////////////
		
		int[] mouvement = null;
		
		// facile skips the search entirely and falls through to the random move.
		if (difficulte != Difficulte.facile) {
			int nbMaxIterations;
			if (difficulte == Difficulte.normale) {
				nbMaxIterations = 2;
			} else {
				// Any difficulty other than facile and normale gets 0, so rechercherReussiteEnnemi
				// returns at once and only moves that take the king immediately are found.
				nbMaxIterations = 0;
			}
	
			// Each entry is {int[] first move, Integer depth}. Depth 0 means the move itself takes
			// the king; depth n means some line of replies lets the computer take it on its
			// (n+1)th move.
			List<Object[]> reussitesPossibles = new ArrayList<Object[]>();
		
			// One thread per candidate move. With no candidates, no thread starts and the wait
			// loop below ends after a single sleep.
			Thread[] threads = new Thread[mouvementsPossibles.size()];
			Semaphore mutexReussitesPossibles = new Semaphore(1);
			
			for (int i = 0; i<mouvementsPossibles.size(); i++) {
				final int[] mouvementPossible = mouvementsPossibles.get(i);
	
				threads[i] = new Thread("Thread" + i) {
					@Override
					public void run() {
						// Placer le mouvement en cours
						PieceJeu[][] plateauApresTourEnnemi = new PieceJeu[8][8];
						// Each thread builds its own array from clones of the pieces and applies
						// moves only there, leaving the shared board to be read.
						for (int x = 0; x <= 7; x++) {
							for (int y = 0; y <= 7; y++) {
								if (plateau[x][y] != null) {
									plateauApresTourEnnemi[x][y] = plateau[x][y].clone();
								}
							}
						}
						
						// The candidate is in rotated coordinates, so 7 minus each index places it
						// on this unrotated copy. For example, rotated (3,1) to (3,3) is real
						// (4,6) to (4,4), the pawn from e7 to e5.
						PieceJeu pieceJeuADeplacer = plateauApresTourEnnemi[7 - mouvementPossible[0]][7 - mouvementPossible[1]];
						pieceJeuADeplacer.setDejaDeplace(true);
						plateauApresTourEnnemi[7 - mouvementPossible[0]][7 - mouvementPossible[1]] = null;
						plateauApresTourEnnemi[7 - mouvementPossible[2]][7 - mouvementPossible[3]] = pieceJeuADeplacer;
						
						
						
						
						// A move that takes the king is recorded with depth 0, and that line is
						// not searched further.
						if (verificationGagnant(plateauApresTourEnnemi) == ParticipantJeu.Ennemi) {
							try {
								mutexReussitesPossibles.acquire();
								reussitesPossibles.add(new Object[] {mouvementPossible, 0});
								mutexReussitesPossibles.release();
							} catch (Exception e) {
								logger.debug(e);
							}
						} else {
							// Otherwise the search continues from the human's replies on this
							// board, starting from level 0.
							rechercherReussiteEnnemi(plateauApresTourEnnemi, mouvementPossible, reussitesPossibles, mutexReussitesPossibles, nbMaxIterations, 0);
						}
						
						
						logger.debug(getName() + " terminé");
					}
				};
				
				threads[i].start();
				
				logger.debug("Démarrage " + threads[i].getName() + " de recherche de reussite possible de l'ennemi");
			}
			
			
			boolean tousLesThreadsTermines = false;
			
			// Polls every 100 ms until no thread is alive. The main thread does not touch plateau
			// meanwhile, and reussitesPossibles is only read after every writer has ended.
			while (!tousLesThreadsTermines) {
				tousLesThreadsTermines = true;
				for (int i = 0; i<threads.length; i++) {
					if (threads[i].isAlive()) {
						tousLesThreadsTermines = false;
					}
				}
				
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					logger.debug(e);
				}
			}
			
			
			logger.debug("Réussites possibles ennemi: " + reussitesPossibles.size());
			
			// Sorting by ascending depth puts the quickest king capture first. Collections.sort is
			// stable, so equal depths keep the order in which threads added them, and that order
			// can differ between runs.
			if (reussitesPossibles.size() > 0) {
				// Trier réussites possibles et prendre celle en moins de coups
				
				Collections.sort(reussitesPossibles, new Comparator<Object[]>() {
				    @Override
				    public int compare(Object[] reussite1, Object[] reussite2) {
				        return Integer.compare((int) reussite1[1], (int) reussite2[1]);
				    }
				});
  
							
				Object[] meilleureReussite = reussitesPossibles.get(0);
				mouvement = (int[]) meilleureReussite[0];
				
				
				// Logs depth + 1, the number of computer moves needed for the capture.
				logger.debug("Choix mouvement " + mouvement[0] + mouvement[1] + mouvement[2] + mouvement[3] + " avec réussite possible en " + ((int)meilleureReussite[1]+1) + " coups");
			} else {
				logger.debug("Aucune réussite => choix random");
			}
		}
		
		
		
		
		//////////////////////
		// Si aucune réussite a été trouvée, jouer aléatoirement
		//////////////////////
		
		
		if (mouvement == null) {
			if (mouvementsPossibles.size() > 0) {
				// Jouer aléatoirement
				Random rand = new Random();
				// nextInt keeps the index inside the list. With no candidates, mouvement stays
				// null and nothing is played.
				int choix = rand.nextInt(mouvementsPossibles.size());
				
				mouvement = mouvementsPossibles.get(choix);
			}
		}
		
		
		
		
		////////////////////
		// Appliquer le mouvement choisi sur le plateau
		////////////////////
		
		if (mouvement != null) {
			// The chosen move is converted back to real coordinates. Any piece on the destination
			// is overwritten, as with the human's moves.
			PieceJeu pieceJeuADeplacer = plateau[7 - mouvement[0]][7 - mouvement[1]];
			pieceJeuADeplacer.setDejaDeplace(true);
			setPieceJeuPlateau(null, 7 - mouvement[0], 7 - mouvement[1]);
			afficherPieceJeu(null, 7 - mouvement[0], 7 - mouvement[1]);
			setPieceJeuPlateau(pieceJeuADeplacer, 7 - mouvement[2], 7 - mouvement[3]);
			afficherPieceJeu(pieceJeuADeplacer, 7 - mouvement[2], 7 - mouvement[3]);	
			
			// The notation is built from real coordinates: the file letter from x, then the rank
			// number y + 1. For example, real (4,6) to (4,4) gives "e7e5".
			switch (7 - mouvement[0]) {
				case 0:
					mouvementEnnemi = "a";
					break;
				case 1:
					mouvementEnnemi = "b";
					break;
				case 2:
					mouvementEnnemi = "c";
					break;
				case 3:
					mouvementEnnemi = "d";
					break;
				case 4:
					mouvementEnnemi = "e";
					break;
				case 5:
					mouvementEnnemi = "f";
					break;
				case 6:
					mouvementEnnemi = "g";
					break;
				case 7:
					mouvementEnnemi = "h";
					break;
			}
		
			// Concatenating an int to the String appends its digits.
			mouvementEnnemi += (7 - mouvement[1]) + 1;
			
			
				
			switch (7 - mouvement[2]) {
				case 0:
					mouvementEnnemi += "a";
					break;
				case 1:
					mouvementEnnemi += "b";
					break;
				case 2:
					mouvementEnnemi += "c";
					break;
				case 3:
					mouvementEnnemi += "d";
					break;
				case 4:
					mouvementEnnemi += "e";
					break;
				case 5:
					mouvementEnnemi += "f";
					break;
				case 6:
					mouvementEnnemi += "g";
					break;
				case 7:
					mouvementEnnemi += "h";
					break;
			}
			
			mouvementEnnemi += (7 - mouvement[3]) + 1;
			
			
			logger.debug("Mouvement ennemi: " + mouvementEnnemi);
		}
		
		return mouvementEnnemi;
	}

	/**
	 * Depth-limited search from a board on which the computer has just moved, in real coordinates.
	 * For each human move, it tries every computer reply. A reply that takes the human's king is
	 * recorded under the line's first computer move with the current depth; any other reply
	 * recurses one level deeper. It returns once iterationEnCours exceeds maxIterations, so
	 * maxIterations 2 explores up to two human/computer exchanges after the first move.
	 */
	private void rechercherReussiteEnnemi(PieceJeu[][] plateauJoueur, 
			int[] premierMouvementPossible, 
			List<Object[]> reussitesPossibles,
			Semaphore mutexReussitesPossibles,
			int maxIterations,
			int iterationEnCours) {
		// The increment comes before the test, so the first level is 1: entries added here carry
		// depth 1 or more, and 0 is left to the direct check in the thread.
		iterationEnCours++;
		
		if (iterationEnCours <= maxIterations) {
			Camp campEnnemi = null;

			if (campJoueur == Camp.noir) {
				campEnnemi = Camp.blanc;
			} else {
				campEnnemi = Camp.noir;
			}



			////////////////
			// on génère la liste d'emplacement des pièces du joueur
			////////////////

			List<int[]> emplacementsPiecesJoueur = new ArrayList<int[]>();

			for (int x = 0; x <= 7; x++) {
				for (int y = 0; y <= 7; y++) {
					// The human's pieces are read without rotation, because the human already
					// moves toward higher y on the real board.
					if (plateauJoueur[x][y] != null && plateauJoueur[x][y].getCamp() == campJoueur) {
						emplacementsPiecesJoueur.add(new int[] {x, y});
					}
				}
			}



			//////////////
			// Rechercher les mouvements possible pour le joueur
			/////////////
			List<int[]> mouvementsPossibles = new ArrayList<int[]>();

			for (int[] coordonnesPieceJoueur : emplacementsPiecesJoueur) {
				List<int[]> destinationsPossiblesParPiece = destinationsPossiblesPieceJeu(plateauJoueur, campJoueur, coordonnesPieceJoueur[0], coordonnesPieceJoueur[1]);

				if (destinationsPossiblesParPiece.size() > 0) {
					for (int[] coordonnesDestination : destinationsPossiblesParPiece) {
						mouvementsPossibles.add(new int[] {coordonnesPieceJoueur[0], coordonnesPieceJoueur[1], coordonnesDestination[0], coordonnesDestination[1]});
					}
				}
			}




			for (int[] mouvementPossible : mouvementsPossibles) {
				// Placer le mouvement en cours
				PieceJeu[][] plateauApresTourJoueur = new PieceJeu[8][8];
				for (int x = 0; x <= 7; x++) {
					for (int y = 0; y <= 7; y++) {
						if (plateauJoueur[x][y] != null) {
							plateauApresTourJoueur[x][y] = plateauJoueur[x][y].clone();
						}
					}
				}
				// The human move is applied in real coordinates on a fresh clone. A move that
				// takes the computer's king ends this line, and the computer's replies are only
				// explored otherwise.
				PieceJeu pieceJeuADeplacer = plateauApresTourJoueur[mouvementPossible[0]][mouvementPossible[1]];
				pieceJeuADeplacer.setDejaDeplace(true);
				plateauApresTourJoueur[mouvementPossible[0]][mouvementPossible[1]] = null;
				plateauApresTourJoueur[mouvementPossible[2]][mouvementPossible[3]] = pieceJeuADeplacer;

				
				
				
				// Vérifier que la partie n'est pas gagnée par le joueur
				if (verificationGagnant(plateauApresTourJoueur) != ParticipantJeu.Joueur) {
					// Ennemi joue
					PieceJeu[][] plateauEnnemiApresTourJoueur = retournerPlateau(plateauApresTourJoueur);
						
					// Computer replies are generated on the rotated board, then applied further
					// down to an unrotated clone through 7 minus each index.
					List<int[]> emplacementPiecesEnnemi = new ArrayList<int[]>();
					
					for (int x = 0; x <= 7; x++) {
						for (int y = 0; y <= 7; y++) {
							if (plateauEnnemiApresTourJoueur[x][y] != null && plateauEnnemiApresTourJoueur[x][y].getCamp() == campEnnemi) {
								emplacementPiecesEnnemi.add(new int[] {x, y});
							}
						}
					}
					
					
					List<int[]> mouvementsPossiblesEnnemi = new ArrayList<int[]>();
					
					for (int[] coordonnesPieceEnnemi : emplacementPiecesEnnemi) {
						List<int[]> destinationsPossiblesEnnemiParPiece = destinationsPossiblesPieceJeu(plateauEnnemiApresTourJoueur, campEnnemi, coordonnesPieceEnnemi[0], coordonnesPieceEnnemi[1]);
						
						if (destinationsPossiblesEnnemiParPiece.size() > 0) {
							for (int[] coordonnesDestinationEnnemi : destinationsPossiblesEnnemiParPiece) {
								mouvementsPossiblesEnnemi.add(new int[] {coordonnesPieceEnnemi[0], coordonnesPieceEnnemi[1], coordonnesDestinationEnnemi[0], coordonnesDestinationEnnemi[1]});
							}
						}
					}
					
					
					// Each reply starts from its own clone of the board after the human's move, so
					// sibling replies never see each other's moves.
					for (int[] mouvementPossibleEnnemi : mouvementsPossiblesEnnemi) {
						// Placer le mouvement en cours de l'ennemi
						PieceJeu[][] plateauApresTourEnnemi = new PieceJeu[8][8];
						for (int x = 0; x <= 7; x++) {
							for (int y = 0; y <= 7; y++) {
								if (plateauApresTourJoueur[x][y] != null) {
									plateauApresTourEnnemi[x][y] = plateauApresTourJoueur[x][y].clone();
								}
							}
						}
						PieceJeu pieceJeuEnnemiADeplacer = plateauApresTourEnnemi[7 - mouvementPossibleEnnemi[0]][7 - mouvementPossibleEnnemi[1]];
						pieceJeuEnnemiADeplacer.setDejaDeplace(true);
						plateauApresTourEnnemi[7 - mouvementPossibleEnnemi[0]][7 - mouvementPossibleEnnemi[1]] = null;
						plateauApresTourEnnemi[7 - mouvementPossibleEnnemi[2]][7 - mouvementPossibleEnnemi[3]] = pieceJeuEnnemiADeplacer;

						
						
						
						// Vérifier si la partie est gagné pour l'ennemi
						if (verificationGagnant(plateauApresTourEnnemi) == ParticipantJeu.Ennemi) {
							boolean reussitePossibleExisteDeja = false;
							// reussitesPossibles is shared by all search threads. Reading it and
							// adding to it are serialised through the single-permit semaphore.
							mutexReussitesPossibles.acquireUninterruptibly();
							for (Object[] reussitePossible : reussitesPossibles) {
								int[] premierMouvementReussite = (int[]) reussitePossible[0];
								int nbCoups = (int) reussitePossible[1];
								
								// An entry counts as already present when its first move starts on
								// the same square and it has the same depth. The lookup and the
								// add happen under the same permit, so two threads cannot both
								// miss the entry and both add it.
								if (premierMouvementReussite[0] == premierMouvementPossible[0] && premierMouvementReussite[1] == premierMouvementPossible[1] && nbCoups == iterationEnCours) {
									reussitePossibleExisteDeja = true;
									break;
								}
							}
	
							if (reussitePossibleExisteDeja == false) {
								try {
									logger.debug("Réussite possible ennemi en " + iterationEnCours + " coups en commençant par " + (7 - premierMouvementPossible[0]) + (7 - premierMouvementPossible[1]) + premierMouvementPossible[2] + premierMouvementPossible[3]);
									reussitesPossibles.add(new Object[] {premierMouvementPossible, iterationEnCours});
								} catch (Exception e) {
									logger.debug(e);
								}
							}
							mutexReussitesPossibles.release();
						} else {
							// The recursion passes the same first move down, so every deeper
							// success is credited to the computer move that began the line.
							rechercherReussiteEnnemi(plateauApresTourEnnemi, premierMouvementPossible, reussitesPossibles, mutexReussitesPossibles, maxIterations, iterationEnCours);
						}					
					}
				}
			}
		}
	}

	/**
	 * Returns a 180° rotation: square (x,y) of the result holds the piece from (7-x,7-y), so (0,0)
	 * receives the piece on h8. The array is new, but the pieces are the same objects as in the
	 * input, so changing a piece through either board changes it in both.
	 */
	private PieceJeu[][] retournerPlateau(PieceJeu[][] plateau) {
		PieceJeu[][] plateauRetourne = new PieceJeu[8][8];
		
		for (int x = 0; x <= 7; x++) {
			for (int y = 0; y <= 7; y++) {
				plateauRetourne[x][y] = plateau[7 - x][7 - y];
			}
		}
		
		return plateauRetourne;
	}

	/**
	 * Checks a human move on the live board: the origin must hold a piece of campJoueur, the
	 * destination must not hold one, and the destination must appear among the generated moves.
	 * Only piece movement is checked; the game itself is decided by king capture in
	 * verificationGagnant.
	 */
	private boolean verifierRegles(int[] coordonnesPlateauPieceAPrendre, int[] coordonnesPlateauEndroitOuPoser) {
		boolean result = false;

		// La pièce est-elle bien du camp du joueur
		PieceJeu pieceJeuADeplacer = getPieceJeuPlateau(coordonnesPlateauPieceAPrendre[0], coordonnesPlateauPieceAPrendre[1]);

		if (pieceJeuADeplacer != null && pieceJeuADeplacer.getCamp() == campJoueur) {
			// La pièce peut-elle aller la où on la demande ?

			// Vérifier que la destination ne soit pas occupé par une pièce du jouer
			PieceJeu pieceJeuALemplacementDeDestination = getPieceJeuPlateau(coordonnesPlateauEndroitOuPoser[0], coordonnesPlateauEndroitOuPoser[1]);

			boolean destinationOk = true;
			if (pieceJeuALemplacementDeDestination != null && pieceJeuALemplacementDeDestination.getCamp() == campJoueur) {
				destinationOk = false;
			}


			if (destinationOk) {
				// The field campJoueur is passed as the moving side, since only the human's moves
				// are checked here.
				List<int[]> destinationsPossibles = destinationsPossiblesPieceJeu(plateau, campJoueur, coordonnesPlateauPieceAPrendre[0], coordonnesPlateauPieceAPrendre[1]);

				for (int[] destination : destinationsPossibles) {
					if (destination[0] == coordonnesPlateauEndroitOuPoser[0] && destination[1] == coordonnesPlateauEndroitOuPoser[1]) {
						// Le mouvement est OK
						result = true;
						break;
					} 
				}
			}
		}

		return result;
	}

	// Fonction qui retourne la liste des poisitions où la pièce de jeu peut se déplacer.
	// les liste contient des int[] de type {xPlateauDestination, yPlateauDestination}
	private List<int[]> destinationsPossiblesPieceJeu(PieceJeu[][] plateau, Camp campJoueur, int xPieceJeu, int yPieceJeu) {
		// The parameter campJoueur is the side that is moving and hides the field of the same
		// name. A square holding the other side's piece is a capture target, and one holding the
		// same side's piece blocks. The square must hold a piece, since its type is read without a
		// null test; every caller passes a square it found occupied. Separate ifs rather than
		// else-if let the queen collect both the rook lines and the bishop lines.
		List<int[]> destinationsPossibles = new ArrayList<int[]>();

		PieceJeu pieceJeuADeplacer = plateau[xPieceJeu][yPieceJeu];


		//////////////////////////////////////////////////////////////////////////////
		// Le Pion
		//////////////////////////////////////////////////////////////////////////////
		if (pieceJeuADeplacer.getTypePieceJeu() == TypePieceJeu.Pion) {
			// A pawn already on y = 7 gets no moves at all.
			if (yPieceJeu+1 <= 7) {
				if (plateau[xPieceJeu][yPieceJeu+1] == null) {
					destinationsPossibles.add(new int[] {xPieceJeu, yPieceJeu + 1});

					// The double step needs both squares ahead empty and a piece never marked as
					// moved. For example, an unmoved pawn on e2 with e3 and e4 empty gets both e3
					// and e4.
					if (yPieceJeu+2 <= 7) {
						if (plateau[xPieceJeu][yPieceJeu+2] == null) {
							if (pieceJeuADeplacer.isDejaDeplace() == false) {
								destinationsPossibles.add(new int[] {xPieceJeu, yPieceJeu+2});
							}
						}
					}
				}

				// The forward diagonals are offered only when they hold the other side's piece,
				// and the square straight ahead is never a capture.
				if (xPieceJeu > 0) {
					PieceJeu autrePieceJeu = plateau[xPieceJeu-1][yPieceJeu+1];
					if (autrePieceJeu != null && autrePieceJeu.getCamp() != campJoueur) {
						destinationsPossibles.add(new int[] {xPieceJeu-1, yPieceJeu+1});
					}
				}

				if (xPieceJeu < 7) {
					PieceJeu autrePieceJeu = plateau[xPieceJeu+1][yPieceJeu+1];
					if (autrePieceJeu != null && autrePieceJeu.getCamp() != campJoueur) {
						destinationsPossibles.add(new int[] {xPieceJeu+1, yPieceJeu+1});
					}
				}
			}
		}

		//////////////////////////////////////////////////////////////////////////////
		// La tour et la dame
		//////////////////////////////////////////////////////////////////////////////
		if (pieceJeuADeplacer.getTypePieceJeu() == TypePieceJeu.Tour || pieceJeuADeplacer.getTypePieceJeu() == TypePieceJeu.Dame) {
			// Haut
			for (int y=yPieceJeu+1; y <= 7; y++) {
				// Each ray adds empty squares up to the first piece, adds that square only if it
				// belongs to the other side, then stops. For example, a rook on a1 with its own
				// pawn on a2 gets nothing upward.
				PieceJeu autrePieceJeu = plateau[xPieceJeu][y];
				if (autrePieceJeu == null) {
					destinationsPossibles.add(new int[] {xPieceJeu, y});
				} else {
					if (autrePieceJeu.getCamp() != campJoueur) {
						destinationsPossibles.add(new int[] {xPieceJeu, y});
					}

					break;
				}
			}

			// Bas
			for (int y=yPieceJeu-1; y >= 0; y--) {
				PieceJeu autrePieceJeu = plateau[xPieceJeu][y];
				if (autrePieceJeu == null) {
					destinationsPossibles.add(new int[] {xPieceJeu, y});
				} else {
					if (autrePieceJeu.getCamp() != campJoueur) {
						destinationsPossibles.add(new int[] {xPieceJeu, y});
					}

					break;
				}
			}

			// Droite
			for (int x=xPieceJeu+1; x <= 7; x++) {
				PieceJeu autrePieceJeu = plateau[x][yPieceJeu];
				if (autrePieceJeu == null) {
					destinationsPossibles.add(new int[] {x, yPieceJeu});
				} else {
					if (autrePieceJeu.getCamp() != campJoueur) {
						destinationsPossibles.add(new int[] {x, yPieceJeu});
					}

					break;
				}
			}

			// Gauche
			for (int x=xPieceJeu-1; x >= 0; x--) {
				PieceJeu autrePieceJeu = plateau[x][yPieceJeu];
				if (autrePieceJeu == null) {
					destinationsPossibles.add(new int[] {x, yPieceJeu});
				} else {
					if (autrePieceJeu.getCamp() != campJoueur) {
						destinationsPossibles.add(new int[] {x, yPieceJeu});
					}

					break;
				}
			}
		}

		//////////////////////////////////////////////////////////////////////////////
		// Le fou et la dame
		//////////////////////////////////////////////////////////////////////////////
		if (pieceJeuADeplacer.getTypePieceJeu() == TypePieceJeu.Fou || pieceJeuADeplacer.getTypePieceJeu() == TypePieceJeu.Dame) {
			// Nord-Est
			for (int i=1; i<=7; i++) {
				// Diagonal rays stop at the board edge through the else break, as well as at the
				// first piece met.
				if (xPieceJeu + i <= 7 && yPieceJeu + i <= 7) {
					PieceJeu autrePieceJeu = plateau[xPieceJeu + i][yPieceJeu + i];

					if (autrePieceJeu == null) {
						destinationsPossibles.add(new int[] {xPieceJeu + i, yPieceJeu + i});
					} else {
						if (autrePieceJeu.getCamp() != campJoueur) {
							destinationsPossibles.add(new int[] {xPieceJeu + i, yPieceJeu + i});
						}

						break;
					}
				} else {
					break;
				}
			}

			// Est-Sud
			for (int i=1; i<=7; i++) {
				if (xPieceJeu + i <= 7 && yPieceJeu - i >= 0) {
					PieceJeu autrePieceJeu = plateau[xPieceJeu + i][yPieceJeu - i];

					if (autrePieceJeu == null) {
						destinationsPossibles.add(new int[] {xPieceJeu + i, yPieceJeu - i});
					} else {
						if (autrePieceJeu.getCamp() != campJoueur) {
							destinationsPossibles.add(new int[] {xPieceJeu + i, yPieceJeu - i});
						}

						break;
					}
				} else {
					break;
				}
			}

			// West-Nord
			for (int i=1; i<=7; i++) {
				if (xPieceJeu - i >= 0 && yPieceJeu + i <= 7) {
					PieceJeu autrePieceJeu = plateau[xPieceJeu - i][yPieceJeu + i];

					if (autrePieceJeu == null) {
						destinationsPossibles.add(new int[] {xPieceJeu - i, yPieceJeu + i});
					} else {
						if (autrePieceJeu.getCamp() != campJoueur) {
							destinationsPossibles.add(new int[] {xPieceJeu - i, yPieceJeu + i});
						}

						break;
					}
				} else {
					break;
				}
			}

			// Sud-West
			for (int i=1; i<=7; i++) {
				if (xPieceJeu - i >= 0 && yPieceJeu - i >= 0) {
					PieceJeu autrePieceJeu = plateau[xPieceJeu - i][yPieceJeu - i];

					if (autrePieceJeu == null) {
						destinationsPossibles.add(new int[] {xPieceJeu - i, yPieceJeu - i});
					} else {
						if (autrePieceJeu.getCamp() != campJoueur) {
							destinationsPossibles.add(new int[] {xPieceJeu - i, yPieceJeu - i});
						}

						break;
					}
				} else {
					break;
				}
			}
		}

		//////////////////////////////////////////////////////////////////////////////
		// Le Roi
		//////////////////////////////////////////////////////////////////////////////
		if (pieceJeuADeplacer.getTypePieceJeu() == TypePieceJeu.Roi) {
			// Nord
			if (yPieceJeu + 1 <= 7) {
				// Nord-West
				if (xPieceJeu - 1 >= 0) {
					// Only the eight neighbouring squares are produced, each one if it lies on the
					// board and is empty or holds the other side's piece.
					PieceJeu autrePieceJeu = plateau[xPieceJeu - 1][yPieceJeu + 1];

					if (autrePieceJeu == null) {
						destinationsPossibles.add(new int[] {xPieceJeu - 1, yPieceJeu + 1});
					} else if (autrePieceJeu.getCamp() != campJoueur) {
						destinationsPossibles.add(new int[] {xPieceJeu - 1, yPieceJeu + 1});
					}
				}

				PieceJeu autrePieceJeu = plateau[xPieceJeu][yPieceJeu + 1];

				if (autrePieceJeu == null) {
					destinationsPossibles.add(new int[] {xPieceJeu, yPieceJeu + 1});
				} else if (autrePieceJeu.getCamp() != campJoueur) {
					destinationsPossibles.add(new int[] {xPieceJeu, yPieceJeu + 1});
				}


				if (xPieceJeu + 1 <= 7) {
					autrePieceJeu = plateau[xPieceJeu + 1][yPieceJeu + 1];

					if (autrePieceJeu == null) {
						destinationsPossibles.add(new int[] {xPieceJeu + 1, yPieceJeu + 1});
					} else if (autrePieceJeu.getCamp() != campJoueur) {
						destinationsPossibles.add(new int[] {xPieceJeu + 1, yPieceJeu + 1});
					}
				}


			}

			// Sud
			if (yPieceJeu - 1 >= 0) {
				// Sud-Ouest
				if (xPieceJeu - 1 >= 0) {
					PieceJeu autrePieceJeu = plateau[xPieceJeu - 1][yPieceJeu - 1];

					if (autrePieceJeu == null) {
						destinationsPossibles.add(new int[] {xPieceJeu - 1, yPieceJeu - 1});
					} else if (autrePieceJeu.getCamp() != campJoueur) {
						destinationsPossibles.add(new int[] {xPieceJeu - 1, yPieceJeu - 1});
					}
				}

				PieceJeu autrePieceJeu = plateau[xPieceJeu][yPieceJeu - 1];
				if (autrePieceJeu == null) {
					destinationsPossibles.add(new int[] {xPieceJeu, yPieceJeu - 1});
				} else if (autrePieceJeu.getCamp() != campJoueur) {
					destinationsPossibles.add(new int[] {xPieceJeu, yPieceJeu - 1});
				}


				if (xPieceJeu + 1 <= 7) {
					// Sud-Est
					autrePieceJeu = plateau[xPieceJeu + 1][yPieceJeu - 1];

					if (autrePieceJeu == null) {
						destinationsPossibles.add(new int[] {xPieceJeu + 1, yPieceJeu - 1});
					} else if (autrePieceJeu.getCamp() != campJoueur) {
						destinationsPossibles.add(new int[] {xPieceJeu + 1, yPieceJeu - 1});
					}
				}
			}

			// West
			if (xPieceJeu - 1 >= 0) {
				PieceJeu autrePieceJeu = plateau[xPieceJeu - 1][yPieceJeu];

				if (autrePieceJeu == null) {
					destinationsPossibles.add(new int[] {xPieceJeu - 1, yPieceJeu});
				} else if (autrePieceJeu.getCamp() != campJoueur) {
					destinationsPossibles.add(new int[] {xPieceJeu - 1, yPieceJeu});
				}
			}


			// East
			if (xPieceJeu + 1 <= 7) {
				PieceJeu autrePieceJeu = plateau[xPieceJeu + 1][yPieceJeu];

				if (autrePieceJeu == null) {
					destinationsPossibles.add(new int[] {xPieceJeu + 1, yPieceJeu});
				} else if (autrePieceJeu.getCamp() != campJoueur) {
					destinationsPossibles.add(new int[] {xPieceJeu + 1, yPieceJeu});
				}
			}

		}

		//////////////////////////////////////////////////////////////////////////////
		// Le Cavalier
		//////////////////////////////////////////////////////////////////////////////
		if (pieceJeuADeplacer.getTypePieceJeu() == TypePieceJeu.Cavalier) {
			// Nord-Nord-Est
			if (xPieceJeu+1 <= 7 && yPieceJeu+2 <= 7) {
				// Knight jumps ignore the pieces in between. Each of the eight targets is kept
				// when it lies on the board and is not held by the same side.
				PieceJeu autrePieceJeu = plateau[xPieceJeu+1][yPieceJeu+2];
				if (autrePieceJeu == null) {
					destinationsPossibles.add(new int[] {xPieceJeu+1, yPieceJeu+2});
				} else if (autrePieceJeu.getCamp() != campJoueur) {
					destinationsPossibles.add(new int[] {xPieceJeu+1, yPieceJeu+2});
				}
			}


			// Est-Nord-Est
			if (xPieceJeu+2 <= 7 && yPieceJeu+1 <= 7) {
				PieceJeu autrePieceJeu = plateau[xPieceJeu+2][yPieceJeu+1];
				if (autrePieceJeu == null) {
					destinationsPossibles.add(new int[] {xPieceJeu+2, yPieceJeu+1});
				} else if (autrePieceJeu.getCamp() != campJoueur) {
					destinationsPossibles.add(new int[] {xPieceJeu+2, yPieceJeu+1});
				}
			}


			// Est-Sud-Est
			if (xPieceJeu+2 <= 7 && yPieceJeu-1 >= 0) {
				PieceJeu autrePieceJeu = plateau[xPieceJeu+2][yPieceJeu-1];
				if (autrePieceJeu == null) {
					destinationsPossibles.add(new int[] {xPieceJeu+2, yPieceJeu-1});
				} else if (autrePieceJeu.getCamp() != campJoueur) {
					destinationsPossibles.add(new int[] {xPieceJeu+2, yPieceJeu-1});
				}
			}


			// Sud-Sud-Est
			if (xPieceJeu+1 <= 7 && yPieceJeu-2 >= 0) {
				PieceJeu autrePieceJeu = plateau[xPieceJeu+1][yPieceJeu-2];
				if (autrePieceJeu == null) {
					destinationsPossibles.add(new int[] {xPieceJeu+1, yPieceJeu-2});
				} else if (autrePieceJeu.getCamp() != campJoueur) {
					destinationsPossibles.add(new int[] {xPieceJeu+1, yPieceJeu-2});
				}
			}


			// Sud-Sud-West
			if (xPieceJeu-1 >= 0 && yPieceJeu-2 >= 0) {
				PieceJeu autrePieceJeu = plateau[xPieceJeu-1][yPieceJeu-2];
				if (autrePieceJeu == null) {
					destinationsPossibles.add(new int[] {xPieceJeu-1, yPieceJeu-2});
				} else if (autrePieceJeu.getCamp() != campJoueur) {
					destinationsPossibles.add(new int[] {xPieceJeu-1, yPieceJeu-2});
				}
			}


			// West-Sud-West
			if (xPieceJeu-2 >= 0 && yPieceJeu-1 >= 0) {
				PieceJeu autrePieceJeu = plateau[xPieceJeu-2][yPieceJeu-1];
				if (autrePieceJeu == null) {
					destinationsPossibles.add(new int[] {xPieceJeu-2, yPieceJeu-1});
				} else if (autrePieceJeu.getCamp() != campJoueur) {
					destinationsPossibles.add(new int[] {xPieceJeu-2, yPieceJeu-1});
				}
			}


			// West-Nord-West
			if (xPieceJeu-2 >= 0 && yPieceJeu+1 <= 7) {
				PieceJeu autrePieceJeu = plateau[xPieceJeu-2][yPieceJeu+1];
				if (autrePieceJeu == null) {
					destinationsPossibles.add(new int[] {xPieceJeu-2, yPieceJeu+1});
				} else if (autrePieceJeu.getCamp() != campJoueur) {
					destinationsPossibles.add(new int[] {xPieceJeu-2, yPieceJeu+1});
				}
			}


			// Nord-Nord-West
			if (xPieceJeu-1 >= 0 && yPieceJeu+2 <= 7) {
				PieceJeu autrePieceJeu = plateau[xPieceJeu-1][yPieceJeu+2];
				if (autrePieceJeu == null) {
					destinationsPossibles.add(new int[] {xPieceJeu-1, yPieceJeu+2});
				} else if (autrePieceJeu.getCamp() != campJoueur) {
					destinationsPossibles.add(new int[] {xPieceJeu-1, yPieceJeu+2});
				}
			}
		}


		return destinationsPossibles;
	}

	/**
	 * Applies the king check to the live board.
	 */
	private ParticipantJeu verificationGagnant() {
		return verificationGagnant(plateau);
	}
	
	/**
	 * Decides the winner by king capture: a colour whose king is missing has lost, and campJoueur
	 * maps that to Joueur or Ennemi. Null means both kings are present. If both were missing, the
	 * black test runs last and decides. For example, with the human playing white and no black
	 * king on the board, the result is Joueur. Search threads also call this on their copies.
	 */
	private ParticipantJeu verificationGagnant(PieceJeu[][] plateau) {
		boolean presenceRoiBlanc = false;
		boolean presenceRoiNoir = false;
		
		for (int x = 0; x<8; x++) {
			for (int y = 0; y<8; y++) {
				PieceJeu pieceJeu = plateau[x][y];
				if (pieceJeu != null) {
					if (pieceJeu.getTypePieceJeu() == TypePieceJeu.Roi) {
						if (pieceJeu.getCamp() == Camp.noir) {
							presenceRoiNoir = true;
						} else {
							presenceRoiBlanc = true;
						}
					}
				}
			}
		}
		
		
		ParticipantJeu gagnant = null;
		
		if (presenceRoiBlanc == false) {
			// Perdu pour les blancs
			if (campJoueur == Camp.blanc) {
				gagnant = ParticipantJeu.Ennemi;
			} else {
				gagnant = ParticipantJeu.Joueur;
			}
		}
		
		if (presenceRoiNoir == false) {
			// Perdu pour les noirs
			if (campJoueur == Camp.noir) {
				gagnant = ParticipantJeu.Ennemi;
			} else {
				gagnant = ParticipantJeu.Joueur;
			}
		}
		
		return gagnant;
	}

	/**
	 * Shows the message on row 19 beside the prompt, resets the four-dot input field and leaves
	 * the cursor at its first position. The caller clears the entry string and sets
	 * messageErreurJoueur, so the next key erases the message.
	 */
	private void messageErreurJoueur(String message) throws TransmissionException {
		minitelTools.locate(26, 19);
		minitelTools.write(message);
		minitelTools.locate(35, 18);
		minitelTools.write("....");

		minitelTools.locate(35, 18);
	}

	/**
	 * Draws one square: two characters at the square's screen position on its background colour,
	 * either a space plus the piece letter in black or white text, or two spaces for null. Writing
	 * only two of the square's three columns leaves alone the rank number that lignePlateau put in
	 * the third column of file h.
	 */
	private void afficherPieceJeu(PieceJeu pieceJeu, int x, int y) throws TransmissionException {
		if (x >= 0 && x <= 7 && y >= 0 && y <= 7) {
			int[] coordonnesEcran = getCoordonnesEcranPlateau(x, y);

			if (coordonnesEcran != null) {
				minitelTools.locate(coordonnesEcran[0], coordonnesEcran[1]);

				minitelTools.setColorBackground(getCouleurDeFondCoordonnesPlateau(x, y));

				if (pieceJeu != null) {
					if (pieceJeu.getCamp() == Camp.noir) {
						minitelTools.setColorText(CodeCouleurCaractere.caractereNoir);
					} else {
						minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);
					}

					minitelTools.write(" " + pieceJeu.getTypePieceJeu().toString());
				} else {
					minitelTools.write("  ");
				}
			}
		}
	}

	/**
	 * A square whose x and y are both even or both odd gets fondGris2, and the others get
	 * fondGris4; a1 (0,0) is fondGris2 and h1 (7,0) is fondGris4. Out-of-range coordinates return
	 * null.
	 */
	private CodeCouleurDeFond getCouleurDeFondCoordonnesPlateau(int x, int y) {
		CodeCouleurDeFond couleur = null;

		if (x >= 0 && x <= 7 && y >= 0 && y <= 7) {

			if (x==0 || x==2 || x==4 || x==6) {
				if (y==0 || y==2 || y==4 || y==6) {
					return CodeCouleurDeFond.fondGris2;
				} else {
					return CodeCouleurDeFond.fondGris4;
				}
			} else {
				if (y==0 || y==2 || y==4 || y==6) {
					return CodeCouleurDeFond.fondGris4;
				} else {
					return CodeCouleurDeFond.fondGris2;
				}
			}
		}

		return couleur;
	}

	/**
	 * Maps a square to {column, row}: column x*3+1 and row 22-3y. For example, e2 (4,1) gives
	 * column 13, row 19, and a8 (0,7) gives column 1, row 1. These are the middle rows drawn by
	 * partie.
	 */
	private int[] getCoordonnesEcranPlateau(int x, int y) {
		int[] coordonnes = null;

		if (x >= 0 && x <= 7 && y >= 0 && y <= 7) {
			coordonnes = new int[] {
					x * 3 + 1,
					22 - y * 3
			};
		}

		return coordonnes;
	}

	/**
	 * A write outside 0 to 7 changes nothing.
	 */
	private void setPieceJeuPlateau(PieceJeu pieceJeu, int x, int y) {
		if (x >= 0 && x <= 7 && y >= 0 && y <= 7) {
			plateau[x][y] = pieceJeu;
		}
	}

	/**
	 * Out-of-range coordinates return null, the same result as an empty square.
	 */
	private PieceJeu getPieceJeuPlateau(int x, int y) {
		PieceJeu pieceJeu = null;

		if (x >= 0 && x <= 7 && y >= 0 && y <= 7) {
			pieceJeu = plateau[x][y];
		}

		return pieceJeu;
	}

	// Fonction qui retourne un int[] avec les coordonnées x et y du plateau du jeu d'échecs (de 0 à 7)
	// retourne null si l'un des coordonnées est inférieur à 0 ou supérieur à 7
	private int[] getCoordonnesIntPlateau(String coordonnes) {
		// For example, "e2" gives {4,1}. Upper-case file letters are accepted through toLowerCase.
		// A non-digit rank leaves yPlateau at -1, which makes y = -2 and is rejected; "h9" gives y
		// = 8 and is rejected as well.
		int[] coordonnesInt = null;

		if (coordonnes != null && coordonnes.length() == 2) {
			String xPlateau = coordonnes.toLowerCase().substring(0, 1);
			int yPlateau = -1;
			
			try {
				yPlateau = Integer.parseInt(coordonnes.substring(1, 2));
			} catch (Exception e) {

			}

			int x = -1;

			switch (xPlateau) {
			case "a":
				x = 0;
				break;
			case "b":
				x = 1;
				break;
			case "c":
				x = 2;
				break;
			case "d":
				x = 3;
				break;
			case "e":
				x = 4;
				break;
			case "f":
				x = 5;
				break;
			case "g":
				x = 6;
				break;
			case "h":
				x = 7;
				break;
			}
			int y = yPlateau - 1;

			if (x >= 0 && x <= 7 && y >= 0 && y <= 7) {
				coordonnesInt = new int[] {x, y};
			}
		}

		return coordonnesInt;
	}

	/*
	 * typeLigne : 0 ou 1 selon l'alternance des couleurs de cases
	 * idLigne >= 0 : numéro de ligne affiché en fin de ligne
	 * idLigne = -1 : aucun numéro
	 * */ 
	private void lignePlateau(int typeLigne, int idLigne) throws TransmissionException {
		lignePlateau(typeLigne, idLigne, false);
	}
	/**
	 * Writes eight cells of three characters, one per file, starting at the cursor. The background
	 * alternates by file: typeLigne 0 puts fondGris4 on even files and typeLigne 1 puts fondGris2
	 * there. Letter rows write " a " to " h ", a numbered row writes "  n" in its last cell, and
	 * every other cell is three spaces.
	 */
	private void lignePlateau(int typeLigne, int idLigne, boolean afficherCoordonnesLettres) throws TransmissionException {
		// The text colour only changes when there is text to draw; plain rows keep the current
		// colour.
		if (afficherCoordonnesLettres || idLigne >= 0) {
			minitelTools.setColorText(CodeCouleurCaractere.caractereGris1);
		}

		for (int i = 0; i < 8; i++) {
			if (i==0 || i==2 || i==4 || i==6) {
				if (typeLigne == 0) {
					minitelTools.setColorBackground(CodeCouleurDeFond.fondGris4);
				} else {
					minitelTools.setColorBackground(CodeCouleurDeFond.fondGris2);	
				}
			} else {
				if (typeLigne == 0) {
					minitelTools.setColorBackground(CodeCouleurDeFond.fondGris2);
				} else {
					minitelTools.setColorBackground(CodeCouleurDeFond.fondGris4);	
				}
			}

			if (afficherCoordonnesLettres) {
				minitelTools.write(" ");

				if (i == 0) {
					minitelTools.write("a");
				}
				
				if (i == 1) {
					minitelTools.write("b");
				}
				
				if (i == 2) {
					minitelTools.write("c");
				}
				
				if (i == 3) {
					minitelTools.write("d");
				}
				
				if (i == 4) {
					minitelTools.write("e");
				}
				
				if (i == 5) {
					minitelTools.write("f");
				}
				
				if (i == 6) {
					minitelTools.write("g");
				}
				
				if (i == 7) {
					minitelTools.write("h");
				}
				
				minitelTools.write(" ");
			} else {
				// The rank number goes in the third character of file h's cell, the column
				// afficherPieceJeu never writes.
				if (idLigne >= 0 && i == 7) {
					minitelTools.write("  " + idLigne);
				} else {
					minitelTools.write("   ");
				}
			}
		}
	}
}

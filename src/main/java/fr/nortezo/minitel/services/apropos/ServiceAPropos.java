/*
 * Shows a two-screen "à propos" service on a Minitel terminal. run stores the MinitelTools and
 * loops over the current view. Each view method redraws the whole screen in 40-column mode, then
 * blocks on keyboard input and returns the next view, or null to leave. setParametres should be
 * called before run so that the version line has a value.
 */
package fr.nortezo.minitel.services.apropos;

import fr.nortezo.minitel.MinitelTools;
import fr.nortezo.minitel.enums.CodeCouleurCaractere;
import fr.nortezo.minitel.enums.CodeCouleurDeFond;
import fr.nortezo.minitel.enums.ModeEcran;
import fr.nortezo.minitel.enums.ToucheClavier;
import fr.nortezo.minitel.exception.ReceptionException;
import fr.nortezo.minitel.exception.TransmissionException;
import fr.nortezo.minitel.services.ServiceMinitel;
import fr.nortezo.minitel.services.ServiceMinitelAbstract;

import java.io.File;

/**
 * Service "A propos"
 */
public class ServiceAPropos extends ServiceMinitelAbstract implements ServiceMinitel {

	/** Les différentes vues possibles */
	private enum Affichage {
		/**
		 * Starting view; the other view is reached only from it through the Guide key, and
		 * returning null instead of a constant ends the service.
		 */
		accueil,
		quiEstNortezo;
	}
	
	/** MinitelTools qui sera passé dans la méthode run */	
	private MinitelTools minitelTools;
	
	/** La version du serveur affichée */
	private String version;
	
	@Override
	public void setParametres(Object parametres) {
		// A non-String parameter throws ClassCastException here; a null one is kept and is later
		// printed as "null" by the string concatenation in the version line.
		this.version = (String) parametres;
	}
	
	/** Affiche les vues jusqu'à la sortie du service */
	@Override
	public String run(MinitelTools minitelTools) throws TransmissionException, ReceptionException {

		// Kept in a field because the view methods take no argument and must draw on this same
		// terminal; it has to be set before either of them runs.
		this.minitelTools = minitelTools;
		
		// Affichage courant
		Affichage affichage = Affichage.accueil;
		
		// On boucle tant que l'affichage n'est pas null
		while (affichage!=null) {

			if (affichage==Affichage.accueil) {
				affichage = accueil();
				
			}
			
			// This is a separate if, not an else-if, so when accueil returns quiEstNortezo that
			// view is shown in the same pass; a null from either view matches neither test and
			// ends the while.
			if (affichage == Affichage.quiEstNortezo) {
				affichage = quiEstNortezo();
				
			}
		}
		
		// ce service ne fait rien d'autre
		return null;
	}
	
	/**
	 * Vue de la page de lancement du service "a propos"
	 */
	private Affichage accueil() throws TransmissionException, ReceptionException {
		
		// Changement mode ecran
		minitelTools.changerModeEcran(ModeEcran.colonnes40);

		// Afficher le titre
		minitelTools.clearAll();
		minitelTools.write("A propos ...");
    	// locate takes the column then the row, as the successive text lines at (2,4), (2,5)…
    	// show; 39 copies of byte 96 are written from column 1.
    	minitelTools.locate(1, 2);
    	minitelTools.writeRepeteByte((byte) 96, 39);

    	minitelTools.locate(2, 4);
    	minitelTools.write("Serveur Minitel v" + this.version);
    	
    	minitelTools.locate(2, 5);
    	minitelTools.write("Mis en ligne le 27/08/2017");

    	minitelTools.locate(2, 7);
    	minitelTools.write("Logiciel écrit en Java");
    	
    	minitelTools.locate(2, 8);
    	minitelTools.write("Fonctionne sur un RaspberryPi 3");
    	
    	minitelTools.locate(2, 9);
    	minitelTools.write("sous Raspbian");

    	minitelTools.locate(2, 10);
    	minitelTools.write("Conçu et réalisé par Zorvan");

    	minitelTools.locate(1, 22);
    	minitelTools.writeRepeteByte((byte) 96, 39);
    	
    	
    	// Affichage Navigation
    	//  Quitter
    	minitelTools.locate(24, 23);
    	minitelTools.write("Quitter ");
    	// Colour settings persist after this write, which is why black background and white text
    	// are set back before the next label and before reading keys.
    	minitelTools.setColorBackground(CodeCouleurDeFond.fondGris6);
    	minitelTools.setColorText(CodeCouleurCaractere.caractereNoir);
    	minitelTools.write(" ConnFin ");
    	
    	
    	//  Présentation de l'auteur
    	minitelTools.setColorBackground(CodeCouleurDeFond.fondNoir);
    	minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);
    	minitelTools.locate(15, 24);
    	minitelTools.write("Qui est Zorvan ? ");
    	minitelTools.setColorBackground(CodeCouleurDeFond.fondGris6);
    	minitelTools.setColorText(CodeCouleurCaractere.caractereNoir);
    	minitelTools.write(" Guide   ");

    	minitelTools.setColorBackground(CodeCouleurDeFond.fondNoir);
    	minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);
    	    	
    	// Traitement des saisies clavier
		Affichage affichageSuivant = null;
    	// A null key is ignored and the read is retried; any key other than Guide or ConnexionFin
    	// beeps and keeps waiting, so the method only returns on one of those two.
    	while (true) {
    		ToucheClavier touche = minitelTools.readClavier();
    		if(touche!=null) {
    			if (touche==ToucheClavier.Guide) {
    				affichageSuivant = Affichage.quiEstNortezo;
    				break;
    				
    			}else if (touche==ToucheClavier.ConnexionFin) {
        			affichageSuivant = null;
        			break;
        			
        		} else {
        			minitelTools.faireUnBip();
        			
        		}
    		}
    	}

		// Either quiEstNortezo, or null, which makes run return.
		return affichageSuivant;
	}

	/**
	 * Vue de présentation de l'auteur
	 */
	private Affichage quiEstNortezo() throws TransmissionException, ReceptionException {

		// Changement mode ecran
		minitelTools.changerModeEcran(ModeEcran.colonnes40);
		minitelTools.clearAll();

		
		minitelTools.locate(2, 3);
		minitelTools.write("Zorvan");
		
		// The relative File path is resolved against the process working directory, and the image
		// is placed at (14,2), right of the name.
		minitelTools.writeImage(14, 2, new File("zorvan.jpg"));

		minitelTools.locate(1, 5);
		minitelTools.write("Mec qui aime bien");
		
		minitelTools.locate(1, 6);
		minitelTools.write("bricoler un peu");

		minitelTools.locate(1, 7);
		minitelTools.write("de tout en amateur");
		
		// Liens
		minitelTools.locate(1, 19);
		minitelTools.write("Site web: http://www.zorvan.example");
		
		minitelTools.locate(1, 20);
		minitelTools.write("Twitter: @zorvan42");

		minitelTools.locate(1, 21);
		minitelTools.write("Mastodon: @zorvan@mastodon.example");
		
    	minitelTools.locate(1, 22);
    	minitelTools.writeRepeteByte((byte) 96, 39);
    	
    	minitelTools.locate(24, 24);
    	minitelTools.write("A propos ");
    	minitelTools.setColorBackground(CodeCouleurDeFond.fondGris6);
    	minitelTools.setColorText(CodeCouleurCaractere.caractereNoir);
    	minitelTools.write(" Retour ");
    	// Colours are reset so later writes, including the next view's text, are not drawn in the
    	// grey key style.
    	minitelTools.setColorBackground(CodeCouleurDeFond.fondNoir);
    	minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);
    	
    	Affichage affichageSuivant = null;
    	while (true) {
    		ToucheClavier touche = minitelTools.readClavier();
    		if(touche!=null) {
    			// Retour sends back to the home view, which clears and redraws everything, so
    			// nothing from this screen remains.
    			if (touche==ToucheClavier.Retour) {
    				affichageSuivant = Affichage.accueil;
    				break;
    				
    			}else if (touche==ToucheClavier.ConnexionFin) {
        			affichageSuivant = null;
        			break;
        			
        		} else {
        			minitelTools.faireUnBip();
        			
        		}
    		}
    	}
    	
		return affichageSuivant;
	}


}

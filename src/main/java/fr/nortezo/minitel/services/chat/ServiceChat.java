package fr.nortezo.minitel.services.chat;

import fr.nortezo.minitel.MinitelTools;
import fr.nortezo.minitel.db.entity.MessageChat;
import fr.nortezo.minitel.enums.CodeCouleurCaractere;
import fr.nortezo.minitel.enums.CodeCouleurDeFond;
import fr.nortezo.minitel.enums.ModeEcran;
import fr.nortezo.minitel.enums.ToucheClavier;
import fr.nortezo.minitel.enums.TypeToucheClavier;
import fr.nortezo.minitel.exception.ReceptionException;
import fr.nortezo.minitel.exception.TransmissionException;
import fr.nortezo.minitel.services.ServiceMinitel;
import fr.nortezo.minitel.services.ServiceMinitelAbstract;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Query;

/**
 * Service Minitel proposant un chat basique.
 *
 */
public class ServiceChat extends ServiceMinitelAbstract implements ServiceMinitel {

	static final Logger logger = Logger.getLogger(ServiceChat.class);

	// Ecrans simulant des pages d'affichage
	private enum Affichage {
		accueil, messagesChat
	};

	private MinitelTools minitelTools;
	private String identifiant = "";

	@Override
	public String run(MinitelTools minitelTools) throws TransmissionException, ReceptionException {

		Affichage affichageSuivant;

		// Initialisation du Minitel
		this.minitelTools = minitelTools;
		minitelTools.changerModeEcran(ModeEcran.colonnes40);
		minitelTools.changerModeEcran(ModeEcran.page);

		// Gestion des écrans
		affichageSuivant = Affichage.accueil;		
		while (affichageSuivant != null ) {
			if (affichageSuivant == Affichage.accueil) {
				affichageSuivant = accueil();
			}		
			if (affichageSuivant == Affichage.messagesChat) {
				affichageSuivant = messagesChat();
			}
		}

		return null;
	}
	
	/**
	 * Ecran d'accueil 
	 * 
	 *
	 */
	private Affichage accueil() throws TransmissionException, ReceptionException {
		
		Affichage affichageSuivant;
		boolean boucleIdentifiant;

		// Initialisation du Minitel
		minitelTools.changerModeEcran(ModeEcran.page);
		minitelTools.clearAll();
		
		// Bandeau supérieur
		minitelTools.setColorBackground(CodeCouleurDeFond.fondGris4);
		minitelTools.write(" Chat");// Affichage du titre du service 
		
		minitelTools.writeRepeteByte((byte)   32, 34);// remplissage du bandeau supérieur
		minitelTools.locate(1,2);
		minitelTools.writeRepeteByte((byte)   96, 39);// ligne de séparation
		minitelTools.locate(1,22);
		minitelTools.writeRepeteByte((byte)   96, 39);// ligne de séparation
				
		minitelTools.locate(24,24);
		minitelTools.write("Quitter "); 
		
		minitelTools.setColorBackground(CodeCouleurDeFond.fondGris6);
		minitelTools.setColorText(CodeCouleurCaractere.caractereNoir);
		minitelTools.write(" ConnFin "); 

		// Affichage de l'aide sur les touches de commandes
		minitelTools.setColorBackground(CodeCouleurDeFond.fondNoir);
		minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);
		minitelTools.locate(2,17);
		minitelTools.write("Commandes:"); 
		minitelTools.locate(2,18);
		minitelTools.setColorBackground(CodeCouleurDeFond.fondGris6);
		minitelTools.setColorText(CodeCouleurCaractere.caractereNoir);
		minitelTools.write("  Envoi  ");// Touche Envoi
		minitelTools.setColorBackground(CodeCouleurDeFond.fondNoir);
		minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);
		minitelTools.write(" Taper/Envoyer message"); 
		minitelTools.locate(2,19);
		minitelTools.setColorBackground(CodeCouleurDeFond.fondGris6);
		minitelTools.setColorText(CodeCouleurCaractere.caractereNoir);
		minitelTools.write("  Répét. ");// Touche Répétition
		minitelTools.setColorBackground(CodeCouleurDeFond.fondNoir);
		minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);
		minitelTools.write(" Réactualiser"); 
		minitelTools.locate(2,20);
		minitelTools.setColorBackground(CodeCouleurDeFond.fondGris6);
		minitelTools.setColorText(CodeCouleurCaractere.caractereNoir);
		minitelTools.write(" ConnFin ");// Touche Connexion/Fin
		minitelTools.setColorBackground(CodeCouleurDeFond.fondNoir);
		minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);
		minitelTools.write(" Quitter"); 

		// Affichage de la demande d'identifiant
		minitelTools.locate(2,4);
		minitelTools.write("Identifiant:"); 

		// Demande et contrôle de l'identifiant saisie par l'utilisateur
		affichageSuivant = null;
		boucleIdentifiant = true;
		identifiant="";
		while (boucleIdentifiant) {
			minitelTools.locate(2,5);
			minitelTools.setColorBackground(CodeCouleurDeFond.fondGris2);
			minitelTools.write(" ");
			minitelTools.writeRepeteByte((byte) 46, 19);// ".........."
			minitelTools.write(" ");
			minitelTools.locate(3,5);
			minitelTools.setColorBackground(CodeCouleurDeFond.fondGris2);
			minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);
			minitelTools.setCursorBlinking(true);
			minitelTools.viderCacheRead();

			boolean boucle = true;
			while (boucle) {
				ToucheClavier toucheClavier = minitelTools.readClavier();
				if (toucheClavier != null) {
					if ((toucheClavier.getTypeToucheClavier() == TypeToucheClavier.Caractere) && (toucheClavier != ToucheClavier.Espace)) {
						if (identifiant.length()<20) {
							identifiant = identifiant + toucheClavier.toString();
							minitelTools.write(toucheClavier.toString());
						}
						else {
							minitelTools.faireUnBip();
						}
					}
					else if (toucheClavier == ToucheClavier.ConnexionFin) {
						boucleIdentifiant=false;
						boucle = false;
						identifiant = "";
					}
					else if (toucheClavier == ToucheClavier.Annulation) {
						identifiant = "";
						minitelTools.locate(3,5);
						minitelTools.writeRepeteByte((byte) 46, 19);// ".........."
						minitelTools.locate(3,5);
						minitelTools.setColorBackground(CodeCouleurDeFond.fondGris2);
					}
					else if (toucheClavier == ToucheClavier.Correction || toucheClavier == ToucheClavier.ToucheGauche) {
						// on efface le dernier caractere
						if (identifiant.length()>=1) {
							identifiant = identifiant.substring(0, identifiant.length() - 1);
							minitelTools.locate(3+identifiant.length(),5);
							minitelTools.write(".");
							minitelTools.locate(3+identifiant.length(),5);
							minitelTools.setColorBackground(CodeCouleurDeFond.fondGris2);
						}
						else {
							minitelTools.faireUnBip();
						}						
					}
					else if (toucheClavier == ToucheClavier.Envoi) {
						if (identifiant.length()<1) {
							minitelTools.faireUnBip();
						}
						else {
							boucle = false;
							minitelTools.setCursorBlinking(false);
						}
					}
					else {
						minitelTools.faireUnBip();
					}
				}
				if (!boucle) {
					
					// si l'identifiant de l'utilisateur est saisi
					if (!identifiant.isEmpty()) {
						// test si l'identifiant de l'utilisateur est protégé par mot de passe
						if (identifiantProtege(identifiant)) {
							
							// affichage de la demande de mot de passe
							minitelTools.setColorBackground(CodeCouleurDeFond.fondNoir);
							minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);
							minitelTools.locate(2,7);
							minitelTools.write("Identifiant protégé"); 
							
							minitelTools.locate(2,10);
							minitelTools.write("Mot de passe:"); 
													
							minitelTools.locate(23,23);
							minitelTools.write("Modifier "); 
							minitelTools.setColorBackground(CodeCouleurDeFond.fondGris6);
							minitelTools.setColorText(CodeCouleurCaractere.caractereNoir);
							minitelTools.write(" Retour  "); 		
							minitelTools.setColorBackground(CodeCouleurDeFond.fondNoir);
							minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);
							
							boolean boucleMotDePasse = true;
							while (boucleMotDePasse) {
								minitelTools.locate(2,11);
								minitelTools.setColorBackground(CodeCouleurDeFond.fondGris2);
								minitelTools.write(" ");
								minitelTools.writeRepeteByte((byte) 46, 29);// ".........."
								minitelTools.write(" ");
								minitelTools.locate(3,11);
								minitelTools.setColorBackground(CodeCouleurDeFond.fondGris2);
								minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);
								minitelTools.setCursorBlinking(true);
								minitelTools.viderCacheRead();

								String motDePasse = "";
								boolean boucle2 = true;
								while (boucle2) {
									ToucheClavier toucheMotDePasse = minitelTools.readClavier();
									if (toucheMotDePasse != null) {
										// vrai si la saisie du mot de passe est terminée et doit être vérifiée
										boolean verification = false;
										if ((toucheMotDePasse.getTypeToucheClavier() == TypeToucheClavier.Caractere) && (toucheMotDePasse != ToucheClavier.Espace)) {
											if (motDePasse.length()<30) {
												motDePasse = motDePasse + toucheMotDePasse.toString();
												minitelTools.write("*");
											}
											else {
												minitelTools.faireUnBip();
											}
										}
										else if (toucheMotDePasse == ToucheClavier.ConnexionFin) {
											boucleIdentifiant=false;
											boucleMotDePasse = false;
											identifiant = "";
											motDePasse = "";
											verification = true;
										}
										else if (toucheMotDePasse == ToucheClavier.Annulation) {
											motDePasse = "";
											minitelTools.locate(3,11);
											minitelTools.writeRepeteByte((byte) 46, 29);// ".........."
											minitelTools.locate(3,11);
											minitelTools.setColorBackground(CodeCouleurDeFond.fondGris2);
										}
										else if (toucheMotDePasse == ToucheClavier.Correction || toucheMotDePasse == ToucheClavier.ToucheGauche) {
											// on efface le dernier caractere
											if (motDePasse.length()>=1) {
												motDePasse = motDePasse.substring(0, motDePasse.length() - 1);
												minitelTools.locate(3+motDePasse.length(),11);
												minitelTools.write(".");
												minitelTools.locate(3+motDePasse.length(),11);
												minitelTools.setColorBackground(CodeCouleurDeFond.fondGris2);
											}
											else {
												minitelTools.faireUnBip();
											}						
										}
										else if (toucheMotDePasse == ToucheClavier.Envoi) {
											if (motDePasse.length()<1) {
												minitelTools.faireUnBip();
											}
											else {
												minitelTools.setCursorBlinking(false);
												verification = true;
											}
										}
										else if (toucheMotDePasse == ToucheClavier.Retour) {
											identifiant = "";
											motDePasse = "";
											minitelTools.locate(2,7);
											minitelTools.clearLigneDuCurseurALaFinDeLaLigne();
											minitelTools.locate(2,10);
											minitelTools.clearLigneDuCurseurALaFinDeLaLigne();
											minitelTools.locate(2,11);
											minitelTools.clearLigneDuCurseurALaFinDeLaLigne();
											minitelTools.locate(23,23);
											minitelTools.clearLigneDuCurseurALaFinDeLaLigne();
											boucle2 = false;
											boucleMotDePasse = false;
											verification = true;
										}
										else {
											minitelTools.faireUnBip();
										}
										if (verification) {
											boucle2 = false;
											if (!verifierIdentification(identifiant, motDePasse)) {
												minitelTools.faireUnBip();
											}
											else {
												boucleIdentifiant=false;
												boucleMotDePasse=false;
												affichageSuivant = Affichage.messagesChat;
											}
										}
									}
								}
							}							
						}
						else {
							boucleIdentifiant = false;
							affichageSuivant = Affichage.messagesChat;
						}
					}
				}
			}
		}		
		
		return affichageSuivant;
	}
	
    
    /**
     * Vérification de l'identification d'un utlilisateur du chat.
     * 
     * @param identifiant Identifiant de l'utilisateur.
     * @param motDePasse mot de passe de l'utilisateur
     * 
     * @return Résultat de la vérification de l'identification.
     * 			 - true : l'utilisateur est correctement identifié
     * 		     - false : erreur d'identification ou paramètre incorect
     */
    private boolean verifierIdentification(String identifiant, String motDePasse) {
       
	   boolean result = false;
       
       // Vérification des paramètres
       if (identifiant == null || motDePasse == null || identifiant.trim().isEmpty() || motDePasse.trim().isEmpty()) {
    	   return result;
       }

	   // Génération de l'empreinte MD5 du mot de passe
	   String motDePasseMD5 = null;
	   try {
		   motDePasseMD5 = getStringMD5FromString(motDePasse);
	   } catch (Exception e) {
		   logger.error(e);
	   }
	   
	   // Si le mot de passe a été encodé en md5
	   if (motDePasseMD5 != null) {
        
		   // Requête d'interrogation la table des comptes utilisateurs du Chat
		   Query requete = session.createQuery("SELECT COUNT(c) FROM CompteChat c WHERE LOWER(c.identifiant) = :identifiant AND c.motDePasseMD5 = :motDePasseMD5");
		   requete.setParameter("identifiant", identifiant.trim().toLowerCase());
		   requete.setParameter("motDePasseMD5", motDePasseMD5);
		   List<Long> resultLong = requete.list();

		   // Vérification de la réponse de la requête
		   if (resultLong != null && resultLong.size()>0 && resultLong.get(0)>0) {
			   result = true;
		   }
       }
       return result;
    }

    
    /**
     * Vérification de si l'identifiant est protégé par mot de passe.
     * 
     * @param identifiant Identifiant de l'utilisateur.
     * 
     * @return Résultat de la vérification.
     * 			 - true : l'identifiant est protégé par mot de passe
     * 		     - false : identifiant non protégé ou paramètre incorrect
     */
    private boolean identifiantProtege(String identifiant) {
       
	   boolean result = false;
       
       // Vérification des paramètres
       if (identifiant == null || identifiant.trim().isEmpty()) {
    	   return result;
       }
        
       // Requête d'interrogation la table des comptes utilisateurs du Chat
       Query requete = session.createQuery("SELECT COUNT(c) FROM CompteChat c WHERE LOWER(c.identifiant) = :identifiant");
       requete.setParameter("identifiant", identifiant.trim().toLowerCase());
       List<Long> resultLong = requete.list();

       // Vérification de la réponse de la requête
       if (resultLong != null && resultLong.size()>0 && resultLong.get(0)>0) {
		   result = true;
	   }

       return result;
    }
    
    /**
     * Ecran de l'affichage des messages et saisie d'un message. 
     * 
     *
     */
	private Affichage messagesChat() throws TransmissionException, ReceptionException {
		
		Affichage affichageSuivant;
		
		// Efface l'écran 
		minitelTools.clearAll();
		
		// Passage en mode rouleau
		minitelTools.changerModeEcran(ModeEcran.rouleau);
		
		// Bandeau supérieur
		minitelTools.allerDansLigne00(1);
		minitelTools.setColorBackground(CodeCouleurDeFond.fondGris4);
		minitelTools.write(" [Chat] " + identifiant + "\n");// Affichage du titre du service 
		
		// Récupère les derniers messages
		List<MessageChat> derniersMessages = recupererDerniersMessages(12);
		
		// Affiche les derniers messages dans l'ordre chronologique croissant, les plus anciens en premier
		for(MessageChat messageChat : derniersMessages) {
			afficherMessageChat(messageChat);
		}
		
        try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			throw new TransmissionException(e);
		}
        
		// Vide le cache Read du MiniTel
		minitelTools.viderCacheRead();

		String message="";
		boolean ecritureDUnMessage = false;
		affichageSuivant = null;
		// Le but de la boucle Read est d'attendre des touches venant du Minitel
		while (true) {
			// Lecture de la touche ou séquence demandée de la part de l'utilisateur
			ToucheClavier toucheClavier = minitelTools.readClavier();
			if (toucheClavier != null) {
				// Saisie de caractères
				if (toucheClavier.getTypeToucheClavier() == TypeToucheClavier.Caractere) {
					if (ecritureDUnMessage) {
						if (message.length()<120) {
							message = message + toucheClavier.toString();
							minitelTools.write(toucheClavier.toString());
						}
						else {
							minitelTools.faireUnBip();
						}
					}
					else {
						minitelTools.faireUnBip();
					}
				}
				// Correction
				else if (toucheClavier == ToucheClavier.Correction) {
					if (message.length()>0) {
						message = message.substring(0, message.length() - 1);
						minitelTools.write(ToucheClavier.ToucheGauche.toByteArray());
						minitelTools.write(" ");
						minitelTools.write(ToucheClavier.ToucheGauche.toByteArray());
					}
					else {
						minitelTools.faireUnBip();
					}						
				}
				// Annulation
				else if (toucheClavier == ToucheClavier.Annulation) {
					message = "";
					minitelTools.setCursorBlinking(false);
					minitelTools.write("- Aucun message envoyé -" + "\n\r\n\r");
					ecritureDUnMessage = false;					
				}
				// Envoi
				else if (toucheClavier == ToucheClavier.Envoi) {
					if (!ecritureDUnMessage) {
						minitelTools.write("\n\r");
						minitelTools.write("Tapez votre message: (180 carac. max)" + "\n\r");
						minitelTools.setCursorBlinking(true);
						ecritureDUnMessage = true;					
					}
					else {
						minitelTools.setCursorBlinking(false);
						if (message.trim().isEmpty() || message.length()>=180) {
							minitelTools.write("- Aucun message envoyé -" + "\n\r\n\r");
						}
						else {
							MessageChat nouveauMessage = enregistrerNouveauMessage(identifiant, message.trim());
							minitelTools.write("\n\r");
							minitelTools.write("\n\r");
							if (nouveauMessage != null) {
								afficherMessageChat(nouveauMessage);
							}
							else {
								minitelTools.write("Aucun message envoyé -" + "\n\r\n\r");
							}
							message = "";
						}
						ecritureDUnMessage = false;					
					}
				}
				// Réactualisation
				else if (toucheClavier == ToucheClavier.Repetition) {
					affichageSuivant = Affichage.messagesChat;
					break;
				}				
				// Quitter
				else if (toucheClavier == ToucheClavier.ConnexionFin) {
					break;
				}
				else {
					minitelTools.faireUnBip();
				}
			}
		}
		
		return affichageSuivant;

	}


    /**
     * Ecriture sur l'écran du MiniTel d'un message.
     * 
     * @param messageChat le message a afficher
     */
    private void afficherMessageChat(MessageChat messageChat) throws TransmissionException {

    	// Vérification des paramètres
        if (messageChat == null || messageChat.getDateHeure() == null || messageChat.getAuteur() == null || messageChat.getContenu() == null) {
        	return;
        }

        DateFormat formatter = new SimpleDateFormat("dd/MM HH:mm");
        // Affiche le message sur le MiniTel		
        minitelTools.setColorBackground(CodeCouleurDeFond.fondGris7);
    	minitelTools.setColorText(CodeCouleurCaractere.caractereNoir);
        minitelTools.write(" " + formatter.format(messageChat.getDateHeure()) + " ");
    	minitelTools.setColorBackground(CodeCouleurDeFond.fondGris2);
    	minitelTools.setColorText(CodeCouleurCaractere.caractereBlanc);
        minitelTools.write(" " + messageChat.getAuteur() + " ");
        minitelTools.writeRepeteByte((byte) 32, 24-messageChat.getAuteur().length());    	
        minitelTools.write(messageChat.getContenu() + "\n\r");
        
    }

    
    /**
     * Enregistrement d'un nouveau message.
     * 
     * @param auteur identifiant du membre de l'auteur du message
     * @param contenu contenu du message
     * 
     * @return Message crée.
     */
    private MessageChat enregistrerNouveauMessage(String auteur, String contenu) {
    	
    	MessageChat messageChat = null;
    	
    	if (auteur == null || contenu == null || auteur.trim().isEmpty() || contenu.trim().isEmpty()) {
            return messageChat;
        }

        messageChat = new MessageChat();
        messageChat.setDateHeure(new Date());
        messageChat.setAuteur(auteur);
        messageChat.setContenu(contenu);
		
		//Ajoute le nouvel objet en base de données
		session.persist(messageChat);
		session.flush();

        return messageChat;
    }

    
    /**
     * Récupération des derniers messages dans la base de données.
     * 
     * @param nbMessages nombre de messages maximum
     * 
     * @return Les derniers messages dans l'ordre chronologique du plus ancien au plus récent.
     */
    private List<MessageChat> recupererDerniersMessages(int nbMessages) {
    	
        Query requete = session.createQuery("SELECT m FROM MessageChat m ORDER BY m.idMessageChat DESC");		
		requete.setMaxResults(nbMessages);
		List<MessageChat> messages = requete.list();
		// Trier la liste des messages de façon croisssante par l'identifiant du message (du message le plus ancien au plus récent)
		if (messages != null) {
			Collections.sort(messages, new Comparator<MessageChat>() {
				@Override
				public int compare(MessageChat message1, MessageChat message2) {
					return Integer.compare(message1.getIdMessageChat(), message2.getIdMessageChat());
				}
			});
		}
		
		if (messages == null) {
			// Pour ne pas retourner une valeur nulle initialisation par une liste vide
			messages = new ArrayList<MessageChat>();
		}

		return messages;
    }
    
    
}

/*
 * Two roles in a game, Joueur and Ennemi, with no data.
 */
package fr.nortezo.minitel.services.echecs;

public enum ParticipantJeu {
    Joueur, Ennemi
}

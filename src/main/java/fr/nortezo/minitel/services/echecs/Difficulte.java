/*
 * Two difficulty levels, facile and normale, with no data attached.
 */
package fr.nortezo.minitel.services.echecs;

public enum Difficulte {
    facile, normale
}

/*
 * Two sides a piece can belong to: noir and blanc.
 */
package fr.nortezo.minitel.services.echecs;

public enum Camp {
    noir, blanc
}

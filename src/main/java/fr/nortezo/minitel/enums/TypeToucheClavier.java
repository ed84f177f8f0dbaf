/*
 * Categories assigned to each ToucheClavier constant through its constructor.
 */
package fr.nortezo.minitel.enums;

public enum TypeToucheClavier {
	Fonction,
	Caractere,	
	Autre
}

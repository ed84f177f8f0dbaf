/*
 * Each mode holds an ordered CodeSpecifique list whose bytes, taken in array order, form its
 * sequence; for example, page gives 0x1b 0x3a 0x6a 0x43.
 */
package fr.nortezo.minitel.enums;

public enum ModeEcran {
	page( new CodeSpecifique[] { CodeSpecifique.PRO2, CodeSpecifique.STOP, CodeSpecifique.ROULEAU } ),
	rouleau( new CodeSpecifique[] { CodeSpecifique.PRO2, CodeSpecifique.START, CodeSpecifique.ROULEAU } ),
	colonnes40( new CodeSpecifique[] { CodeSpecifique.PRO2, CodeSpecifique.MIXTE2 } ),
	colonnes80( new CodeSpecifique[] { CodeSpecifique.PRO2, CodeSpecifique.MIXTE1 } );
	
	private final CodeSpecifique[] codesSpecifiques;

	private ModeEcran( CodeSpecifique[] codesSpecifiques ) {
		this.codesSpecifiques = codesSpecifiques;
	}
	/**
	 * Returns the internal array itself; reordering it changes the mode everywhere.
	 */
	public CodeSpecifique[] getCodesSpecifiques() {
		return codesSpecifiques;
	}
}

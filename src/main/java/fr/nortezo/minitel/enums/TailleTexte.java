/*
 * Four size settings with bytes 0x4c–0x4f, each readable only as a one-character String through
 * toString.
 */
package fr.nortezo.minitel.enums;

public enum TailleTexte {
	normal(	(byte)0x4c),
	doubleHauteur( (byte)0x4d ),
	doubleLargeur( (byte)0x4e ),
	doubleHauteurEtLargeur( (byte)0x4f );
	
	private final byte byteCode;

	private TailleTexte(byte byteCode){
		this.byteCode = byteCode;
	}
	public String toString() {
		return new String(new byte[] { byteCode });
	}
}

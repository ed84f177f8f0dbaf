/*
 * Each constant holds a one- or two-byte sequence, available as a String, as the array itself, or
 * as its first byte.
 */
package fr.nortezo.minitel.enums;

public enum CodeSpecifique {
	CSI( new byte[] { 0x1b, 0x5b } ),
	ESC( new byte[] { 0x1b } ),
	SO( new byte[] { 0x0e } ),
	SI( new byte[] { 0x0f } ),
	Con( new byte[] { 0x11 } ),
	Coff( new byte[] { 0x14 } ),
	Sep( new byte[] { 0x13 } ),
	PRO2( new byte[] { 0x1b, 0x3a } ),
	MIXTE1( new byte[] { 0x32, 0x7d } ),
	MIXTE2( new byte[] { 0x32, 0x7e } ),
	START( new byte[] { 0x69 } ),
	STOP( new byte[] { 0x6a } ),
	ROULEAU( new byte[] { 0x43 } ),
	SS2( new byte[] { 0x19 } ),
	US( new byte[] { 0x1f } );
	
	private final byte[] byteArrayCode;

	private CodeSpecifique(byte[] byteArrayCode){
		this.byteArrayCode = byteArrayCode;
	}
	public String toString() {
		return new String(byteArrayCode);
	}
	/**
	 * Returns the constant's own array, shared by every caller, so it has to be treated as
	 * read-only.
	 */
	public byte[] toByteArray() {
		return byteArrayCode;
	}
	/**
	 * Drops everything after byte 0, so CSI and PRO2 both give 0x1b, the same byte as ESC.
	 */
	public byte toByte() {
		return byteArrayCode[0];
	}
}

/*
 * Table of 64 constants, each wrapping one distinct byte: 0x20–0x3f, 0x5f and 0x60–0x7e. toByte
 * returns the raw byte, and toString turns it into a one-character String, so a constant placed in
 * string concatenation emits that character rather than its constant name.
 */
package fr.nortezo.minitel.enums;

public enum CodeCaractereSemiGraphique {
	code000000( (byte)0x20 ),
	code100000( (byte)0x21 ),
	code010000( (byte)0x22 ),
	code110000( (byte)0x23 ),
	code001000( (byte)0x24 ),
	code101000( (byte)0x25 ),
	code011000( (byte)0x26 ),
	code111000( (byte)0x27 ),
	code000100( (byte)0x28 ),
	code100100( (byte)0x29 ),
	code010100( (byte)0x2a ),
	code110100( (byte)0x2b ),
	code001100( (byte)0x2c ),
	code101100( (byte)0x2d ),
	code011100( (byte)0x2e ),
	code111100( (byte)0x2f ),
	code000010( (byte)0x30 ),
	code100010( (byte)0x31 ),
	code010010( (byte)0x32 ),
	code110010( (byte)0x33 ),
	code001010( (byte)0x34 ),
	code101010( (byte)0x35 ),
	code011010( (byte)0x36 ),
	code111010( (byte)0x37 ),
	code000110( (byte)0x38 ),
	code100110( (byte)0x39 ),
	code010110( (byte)0x3a ),
	code110110( (byte)0x3b ),
	code001110( (byte)0x3c ),
	code101110( (byte)0x3d ),
	code011110( (byte)0x3e ),
	code111110( (byte)0x3f ),
	code111111( (byte)0x5f ),
	code000001( (byte)0x60 ),
	code100001( (byte)0x61 ),
	code010001( (byte)0x62 ),
	code110001( (byte)0x63 ),
	code001001( (byte)0x64 ),
	code101001( (byte)0x65 ),
	code011001( (byte)0x66 ),
	code111001( (byte)0x67 ),
	code000101( (byte)0x68 ),
	code100101( (byte)0x69 ),
	code010101( (byte)0x6a ),
	code110101( (byte)0x6b ),
	code001101( (byte)0x6c ),
	code101101( (byte)0x6d ),
	code011101( (byte)0x6e ),
	code111101( (byte)0x6f ),
	code000011( (byte)0x70 ),
	code100011( (byte)0x71 ),
	code010011( (byte)0x72 ),
	code110011( (byte)0x73 ),
	code001011( (byte)0x74 ),
	code101011( (byte)0x75 ),
	code011011( (byte)0x76 ),
	code111011( (byte)0x77 ),
	code000111( (byte)0x78 ),
	code100111( (byte)0x79 ),
	code010111( (byte)0x7a ),
	code110111( (byte)0x7b ),
	code001111( (byte)0x7c ),
	code101111( (byte)0x7d ),
	code011111( (byte)0x7e );

	/**
	 * Fixed per constant when the enum class is initialised; nothing in the enum reassigns it.
	 */
	private final byte byteCarac;

	private CodeCaractereSemiGraphique(byte byteCarac) {
		this.byteCarac = byteCarac;
	}
	/**
	 * Decodes the single byte with the platform default charset; because this override replaces
	 * the name, use name() when the identifier itself is needed.
	 */
	public String toString() {
		return new String(new byte[] { byteCarac });
	}
	/**
	 * Gives the same byte as toString without any charset decoding, e.g. code100000 returns 0x21.
	 */
	public byte toByte() {
		return byteCarac;
	}
}

/*
 * Catalogues keys as constants that pair a TypeToucheClavier category with a byte sequence of one
 * to four bytes. toString decodes that sequence into a String, and toByteArray returns the raw
 * array. Several sequences overlap: function keys share a leading 0x13, arrow keys start with the
 * two CSI bytes, and accented signs start with the SS2 byte. As a result, the bytes after such a
 * prefix can equal a single-byte key's code.
 */
package fr.nortezo.minitel.enums;

public enum ToucheClavier {
	/**
	 * Only these three constants are typed Autre. CopieEcran's 0x13 0x5c is the last pair of
	 * ImprStart and the first pair of ImprEnd, so trying the shortest array first would report
	 * CopieEcran inside either four-byte sequence.
	 */
	ImprStart( TypeToucheClavier.Autre, new byte[] { 0x13,0x54, 0x13, 0x5c } ),
	ImprEnd( TypeToucheClavier.Autre, new byte[] { 0x13,0x5c, 0x13, 0x54 } ),
	CopieEcran( TypeToucheClavier.Autre, new byte[] { 0x13,0x5c } ),
	/**
	 * These keys are 0x13, the byte of CodeSpecifique.Sep, followed by one byte that alone equals
	 * a letter constant's code: Envoi ends in 0x41 like A, and Sommaire ends in 0x46 like F.
	 */
	ConnexionFin( TypeToucheClavier.Fonction, new byte[] { 0x13,0x49 } ),
	Sommaire( TypeToucheClavier.Fonction, new byte[] { 0x13,0x46 } ),
	Guide( TypeToucheClavier.Fonction, new byte[] { 0x13,0x44 } ),
	Annulation( TypeToucheClavier.Fonction, new byte[] { 0x13,0x45 } ),
	Correction( TypeToucheClavier.Fonction, new byte[] { 0x13,0x47 } ),
	Retour( TypeToucheClavier.Fonction, new byte[] { 0x13,0x42 } ),
	Suite( TypeToucheClavier.Fonction, new byte[] { 0x13,0x48 } ),
	Repetition( TypeToucheClavier.Fonction, new byte[] { 0x13,0x43 } ),
	Envoi( TypeToucheClavier.Fonction, new byte[] { 0x13,0x41 } ),
	/**
	 * Unlike the keys above, these are single bytes with no prefix; Break is 0x00, so its toString
	 * is a string holding one NUL char.
	 */
	Entree( TypeToucheClavier.Fonction, new byte[] { 0x0d } ),
	Break( TypeToucheClavier.Fonction, new byte[] { 0x00 } ),
	
	/**
	 * A single byte yet typed Fonction, so the category, not the array length, tells function keys
	 * from character keys.
	 */
	Del( TypeToucheClavier.Fonction, new byte[] { 0x7f } ),
	
	/**
	 * Three bytes whose first two match CodeSpecifique.CSI; the third repeats a letter code, with
	 * ToucheHaut ending in 0x41 like A and ToucheGauche in 0x44 like D.
	 */
	ToucheHaut( TypeToucheClavier.Fonction, new byte[] { 0x1b, 0x5b, 0x41 } ),
	ToucheBas( TypeToucheClavier.Fonction, new byte[] { 0x1b, 0x5b, 0x42 } ),
	ToucheGauche( TypeToucheClavier.Fonction, new byte[] { 0x1b, 0x5b, 0x44 } ),
	ToucheDroite( TypeToucheClavier.Fonction, new byte[] { 0x1b, 0x5b, 0x43 } ),
	
	/**
	 * A to Z carry 0x41–0x5a and a to z carry 0x61–0x7a, consecutive in declaration order, so C is
	 * 0x41 + 2 = 0x43.
	 */
	A(TypeToucheClavier.Caractere,   new byte[] { 0x41 } ),
	B(TypeToucheClavier.Caractere,     new byte[] { 0x42 } ),
	C(TypeToucheClavier.Caractere,     new byte[] { 0x43 } ),
	D(TypeToucheClavier.Caractere,     new byte[] { 0x44 } ),
	E(TypeToucheClavier.Caractere,     new byte[] { 0x45 } ),
	F(TypeToucheClavier.Caractere,     new byte[] { 0x46 } ),
	G(TypeToucheClavier.Caractere,     new byte[] { 0x47 } ),
	H(TypeToucheClavier.Caractere,     new byte[] { 0x48 } ),
	I(TypeToucheClavier.Caractere,     new byte[] { 0x49 } ),
	J(TypeToucheClavier.Caractere,     new byte[] { 0x4a } ),
	K(TypeToucheClavier.Caractere,     new byte[] { 0x4b } ),
	L(TypeToucheClavier.Caractere,     new byte[] { 0x4c } ),
	M(TypeToucheClavier.Caractere,     new byte[] { 0x4d } ),
	N(TypeToucheClavier.Caractere,     new byte[] { 0x4e } ),
	O(TypeToucheClavier.Caractere,     new byte[] { 0x4f } ),
	P(TypeToucheClavier.Caractere,     new byte[] { 0x50 } ),
	Q(TypeToucheClavier.Caractere,     new byte[] { 0x51 } ),
	R(TypeToucheClavier.Caractere,     new byte[] { 0x52 } ),
	S(TypeToucheClavier.Caractere,      new byte[] { 0x53 } ),
	T(TypeToucheClavier.Caractere,       new byte[] { 0x54 } ),
	U(TypeToucheClavier.Caractere,     new byte[] { 0x55 } ),
	V(TypeToucheClavier.Caractere,      new byte[] { 0x56 } ),
	W(TypeToucheClavier.Caractere,     new byte[] { 0x57 } ),
	X(TypeToucheClavier.Caractere,     new byte[] { 0x58 } ),
	Y(TypeToucheClavier.Caractere,     new byte[] { 0x59 } ),
	Z(TypeToucheClavier.Caractere,      new byte[] { 0x5a } ),
	a(TypeToucheClavier.Caractere,     new byte[] { 0x61 } ),
	b(TypeToucheClavier.Caractere,      new byte[] { 0x62 } ),
	c(TypeToucheClavier.Caractere,    new byte[] { 0x63 } ),
	d(TypeToucheClavier.Caractere,      new byte[] { 0x64 } ),
	e(TypeToucheClavier.Caractere,      new byte[] { 0x65 } ),
	f(TypeToucheClavier.Caractere,      new byte[] { 0x66 } ),
	g(TypeToucheClavier.Caractere,      new byte[] { 0x67 } ),
	h(TypeToucheClavier.Caractere,      new byte[] { 0x68 } ),
	i(TypeToucheClavier.Caractere,      new byte[] { 0x69 } ),
	j(TypeToucheClavier.Caractere,      new byte[] { 0x6a } ),
	k(TypeToucheClavier.Caractere,      new byte[] { 0x6b } ),
	l(TypeToucheClavier.Caractere,      new byte[] { 0x6c } ),
	m(TypeToucheClavier.Caractere,      new byte[] { 0x6d } ),
	n(TypeToucheClavier.Caractere,      new byte[] { 0x6e } ),
	o(TypeToucheClavier.Caractere,       new byte[] { 0x6f } ),
	p(TypeToucheClavier.Caractere,      new byte[] { 0x70 } ),
	q(TypeToucheClavier.Caractere,      new byte[] { 0x71 } ),
	r(TypeToucheClavier.Caractere,      new byte[] { 0x72 } ),
	s(TypeToucheClavier.Caractere,      new byte[] { 0x73 } ),
	t(TypeToucheClavier.Caractere,       new byte[] { 0x74 } ),
	u(TypeToucheClavier.Caractere,    new byte[] { 0x75 } ),
	v(TypeToucheClavier.Caractere,    new byte[] { 0x76 } ),
	w(TypeToucheClavier.Caractere,      new byte[] { 0x77 } ),
	x(TypeToucheClavier.Caractere,    new byte[] { 0x78 } ),
	y(TypeToucheClavier.Caractere,    new byte[] { 0x79 } ),
	z(TypeToucheClavier.Caractere,    new byte[] { 0x7a } ),
	
	/**
	 * Digits run 0x30–0x39 in order, so subtracting 0x30 from the byte gives the digit value:
	 * Chiffre7 is 0x37 − 0x30 = 7.
	 */
	Chiffre0(TypeToucheClavier.Caractere,    new byte[] { 0x30 } ), // 0
	Chiffre1(TypeToucheClavier.Caractere,    new byte[] { 0x31 } ), // 1
	Chiffre2(TypeToucheClavier.Caractere,    new byte[] { 0x32 } ), // 2
	Chiffre3(TypeToucheClavier.Caractere,    new byte[] { 0x33 } ), // 3
	Chiffre4(TypeToucheClavier.Caractere,    new byte[] { 0x34 } ), // 4
	Chiffre5(TypeToucheClavier.Caractere,    new byte[] { 0x35 } ), // 5
	Chiffre6(TypeToucheClavier.Caractere,    new byte[] { 0x36 } ), // 6
	Chiffre7(TypeToucheClavier.Caractere,    new byte[] { 0x37 } ), // 7
	Chiffre8(TypeToucheClavier.Caractere,    new byte[] { 0x38 } ), // 8
	Chiffre9(TypeToucheClavier.Caractere,    new byte[] { 0x39 } ), // 9
	/**
	 * From here the single-byte signs are not in byte order; they lie between 0x20 and 0x7d, and
	 * none repeats a letter or digit code.
	 */
	Espace(TypeToucheClavier.Caractere,    new byte[] { 0x20 } ),
	Etoile(TypeToucheClavier.Caractere,       new byte[] { 0x2a } ), // *
	Diese(TypeToucheClavier.Caractere,      new byte[] { 0x23 } ), // #
	Virgule(TypeToucheClavier.Caractere,    new byte[] { 0x2c } ), // ,
	Point(TypeToucheClavier.Caractere,      new byte[] { 0x2e } ), // .
	Apostrophe(TypeToucheClavier.Caractere,    new byte[] { 0x27 } ), // '
	PointVirgule(TypeToucheClavier.Caractere,      new byte[] { 0x3b } ), // ;
	Tiret(TypeToucheClavier.Caractere,      new byte[] { 0x2d } ), // -
	DeuxPoints(TypeToucheClavier.Caractere,   new byte[] { 0x3a } ), // :
	PointDInterrogation( TypeToucheClavier.Caractere,    new byte[] { 0x3f } ), //  ?
	Inferieur( TypeToucheClavier.Caractere,    new byte[] { 0x3c } ), // <
	Superieur( TypeToucheClavier.Caractere,    new byte[] { 0x3e } ), // >
	Arobase( TypeToucheClavier.Caractere,    new byte[] { 0x40 } ), // @
	Plus( TypeToucheClavier.Caractere,    new byte[] { 0x2b } ), // +
	Egal( TypeToucheClavier.Caractere,    new byte[] { 0x3d } ), // =
	Slash( TypeToucheClavier.Caractere,    new byte[] { 0x2f } ), // /
	PointDEclamation( TypeToucheClavier.Caractere,    new byte[] { 0x21 } ), // !
	Guillemet( TypeToucheClavier.Caractere,    new byte[] { 0x22 } ), //  "
	Dollar( TypeToucheClavier.Caractere,    new byte[] { 0x24 } ), // $
	Pourcent( TypeToucheClavier.Caractere,    new byte[] { 0x25 } ), //  %
	EtCommercial( TypeToucheClavier.Caractere,    new byte[] { 0x26 } ), // & ET commercial
	ParentheseOuverture( TypeToucheClavier.Caractere,    new byte[] { 0x28 } ), // (
	ParentheseFermeture( TypeToucheClavier.Caractere,    new byte[] { 0x29 } ), // )
	CrochetOuverture( TypeToucheClavier.Caractere,   new byte[] { 0x5b } ), // [
	CrochetFermeture( TypeToucheClavier.Caractere,    new byte[] { 0x5d } ), // ]
	FlecheVersLeHaut( TypeToucheClavier.Caractere,   new byte[] { 0x5e } ),
	AntiSlash( TypeToucheClavier.Caractere,    new byte[] { 0x5c } ), // \
	/**
	 * These Caractere keys are two bytes: 0x19, the byte of CodeSpecifique.SS2, then a second
	 * byte. Dropping the prefix would make AccentGrave's 0x41 match A.
	 */
	AccentCirconflexe( TypeToucheClavier.Caractere,    new byte[] { 0x19, 0x43 } ), // ^ Accent circonflexe
	AccentAigu( TypeToucheClavier.Caractere,    new byte[] { 0x19, 0x42 } ), // ´ Accent aigu
	AccentGrave( TypeToucheClavier.Caractere,    new byte[] { 0x19, 0x41 } ), // ` Accent grave
	AccoladeOuverture( TypeToucheClavier.Caractere,    new byte[] { 0x7b } ), // {
	AccoladeFermeture( TypeToucheClavier.Caractere,    new byte[] { 0x7d } ), // }
	
	/**
	 * Same 0x19 prefix; the second bytes 0x27 and 0x23 equal the single bytes of Apostrophe and
	 * Diese.
	 */
	AccentTrema( TypeToucheClavier.Caractere,    new byte[] { 0x19,0x48 } ),// ¨ Accent trema
	SymboleParagraphe( TypeToucheClavier.Caractere,    new byte[] { 0x19,0x27 } ),// § Symbole paragraphe
	Livre( TypeToucheClavier.Caractere,    new byte[] { 0x19,0x23 } ),// £ Symbole livre
	Cedille( TypeToucheClavier.Caractere,    new byte[] { 0x19,0x4b } ),// ç Cédille ( 'C' à cédille )
	oeMaj( TypeToucheClavier.Caractere,    new byte[] { 0x19,0x6a } ),// oe Œ ( E et O accolés )
	oeMin( TypeToucheClavier.Caractere,    new byte[] { 0x19,0x7a } ),// oe œ ( e et o accolés )
	bAllemand( TypeToucheClavier.Caractere,    new byte[] { 0x19,0x7b } ); //ß B allemand
	
	/**
	 * Not final, but assigned only in the constructor, so each key keeps its declared type.
	 */
	private TypeToucheClavier typeToucheClavier;
	private final byte[] byteArrayCode;

	private ToucheClavier( TypeToucheClavier typeToucheClavier, byte[] byteArrayCode){
		this.typeToucheClavier = typeToucheClavier;
		this.byteArrayCode = byteArrayCode;
	}
	/**
	 * Decodes the whole sequence with the platform default charset, giving one char per byte under
	 * an ASCII-compatible charset, e.g. three for ToucheHaut.
	 */
	public String toString() {
		return new String(byteArrayCode);
	}
	public TypeToucheClavier getTypeToucheClavier() {
		return typeToucheClavier;
	}
	/**
	 * Returns the constant's own array, shared by all callers; writing into it changes the key for
	 * the whole program.
	 */
	public byte[] toByteArray() {
		return byteArrayCode;
	}
}

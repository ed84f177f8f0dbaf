/*
 * Six piece types, each with a one-letter code that toString returns.
 */
package fr.nortezo.minitel.services.echecs;

public enum TypePieceJeu {

    Roi("R"), Dame("D"), Fou("F"), Cavalier("C"), Tour("T"), Pion("P");

    private String code;

    TypePieceJeu(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code;
    }
}

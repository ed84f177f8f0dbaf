/*
 * Holds a game piece's type, side and whether it has already moved; every field can be changed
 * through setters. The two-argument constructor starts a piece as unmoved, and the three-argument
 * one restores a given flag.
 */
package fr.nortezo.minitel.services.echecs;

public class PieceJeu {

    private TypePieceJeu typePieceJeu;
    private Camp camp;
    private boolean dejaDeplace;


    public PieceJeu(TypePieceJeu typePieceJeu, Camp camp) {
        this.typePieceJeu = typePieceJeu;
        this.camp = camp;
        this.dejaDeplace = false;
    }

    public PieceJeu(TypePieceJeu typePieceJeu, Camp camp, boolean dejaDeplace) {
        this.typePieceJeu = typePieceJeu;
        this.camp = camp;
        this.dejaDeplace = dejaDeplace;
    }

    @Override
    public PieceJeu clone(){
        // The copy gets the same three values; it shares no mutable state, since they are enums
        // and a boolean.
        return new PieceJeu(typePieceJeu,camp,dejaDeplace);
    }

    public TypePieceJeu getTypePieceJeu() {
        return typePieceJeu;
    }

    public void setTypePieceJeu(TypePieceJeu typePieceJeu) {
        this.typePieceJeu = typePieceJeu;
    }

    public boolean isDejaDeplace() {
        return dejaDeplace;
    }

    public void setDejaDeplace(boolean dejaDeplace) {
        this.dejaDeplace = dejaDeplace;
    }

    public Camp getCamp() {
        return camp;
    }

    public void setCamp(Camp camp) {
        this.camp = camp;
    }
}

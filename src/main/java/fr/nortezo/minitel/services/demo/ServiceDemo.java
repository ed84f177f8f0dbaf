/*
 * Plays a fixed, timed demo on the terminal through MinitelTools: 40-column mode, a caption, a
 * directory-style entry form, forty beeps, a screen of scattered noise and labels, then a two-line
 * closing message. run stores the tools object in a field so the three private drawing methods can
 * share it, so those methods can only be called after run has set it. Each screen starts by
 * writing a form feed and then positions text with locate. Any interrupt during a pause becomes a
 * TransmissionException, and run returns null on success.
 */
package fr.nortezo.minitel.services.demo;

import fr.nortezo.minitel.MinitelTools;
import fr.nortezo.minitel.enums.CodeSpecifique;
import fr.nortezo.minitel.enums.ModeEcran;
import fr.nortezo.minitel.exception.ReceptionException;
import fr.nortezo.minitel.exception.TransmissionException;
import fr.nortezo.minitel.services.ServiceMinitel;
import fr.nortezo.minitel.services.ServiceMinitelAbstract;

public class ServiceDemo extends ServiceMinitelAbstract implements ServiceMinitel {

    /**
     * Set by run and read by every drawing method; it stays null until run is called.
     */
    private MinitelTools minitelTools;

    @Override
    public String run(MinitelTools minitelTools) throws TransmissionException, ReceptionException {
        // Must be assigned before any affichage method runs, because they all write through the
        // field rather than a parameter.
        this.minitelTools = minitelTools;


        //Demo de présentation vue sur la vidéo teaser

        minitelTools.changerModeEcran(ModeEcran.colonnes40);
        // Clearing happens after the mode switch, so the caption starts on an empty 40-column
        // screen.
        minitelTools.clearAll();
        minitelTools.write("Démo utilisée lors de la vidéo Teaser");

        try {
            // Keeps the caption visible for 1.5 s before the form replaces it.
            Thread.sleep(1500);

            affichageAnnuaire();
            // The form stays on screen for 7 s before the beeps start.
            Thread.sleep(7000);
            // Blinking is turned off before the beeps, so the cursor that affichageAnnuaire
            // switched on ends up still.
            minitelTools.setCursorBlinking(false);
            // Forty beeps spaced 100 ms apart take at least 4 s, plus the time each write takes.
            for (int i = 0;i<40;i++) {
                minitelTools.faireUnBip();
                Thread.sleep(100);
            }
            affichageParasite();
            Thread.sleep(6000);
            affichageJeSuisDeRetour();
            Thread.sleep(6000);
        } catch (InterruptedException e) {
            throw new TransmissionException(e);
        }

        // The demo produces no result string; callers get null even after a full run.
        return null;
    }

    /**
     * Draws a directory-style entry form: a block drawn between SO and SI at the top, labels with
     * fill runs, a separator row and key hints at the bottom, ending with the cursor placed on the
     * first field.
     */
    private void affichageAnnuaire() throws TransmissionException {
        // A form feed is written first so the form is drawn on a fresh page.
        minitelTools.write("\f".getBytes());
        // The bytes from here up to the SI write form one sequence, and locate is only
        // called after it closes. Keep them together and in this order.
        minitelTools.write(CodeSpecifique.SO.toByteArray());
        minitelTools.write(String.valueOf('`').getBytes());
        minitelTools.write(String.valueOf('&').getBytes());
        minitelTools.write(String.valueOf('#').getBytes());
        minitelTools.write(String.valueOf('#').getBytes());
        minitelTools.write(String.valueOf('m').getBytes());
        minitelTools.write(String.valueOf('0').getBytes());
        minitelTools.write("\n\r".getBytes());
        minitelTools.write(String.valueOf('1').getBytes());
        minitelTools.write(String.valueOf(' ').getBytes());
        minitelTools.write(String.valueOf('8').getBytes());
        minitelTools.write(String.valueOf('8').getBytes());
        minitelTools.write(String.valueOf('8').getBytes());
        minitelTools.write(String.valueOf('8').getBytes());
        minitelTools.write("\n\r".getBytes());
        minitelTools.write(String.valueOf('`').getBytes());
        minitelTools.write(String.valueOf('f').getBytes());
        minitelTools.write(String.valueOf('f').getBytes());
        minitelTools.write(String.valueOf('f').getBytes());
        minitelTools.write(String.valueOf('&').getBytes());
        minitelTools.write(String.valueOf('`').getBytes());
        minitelTools.write("\n\r".getBytes());
        minitelTools.write(String.valueOf('a').getBytes());
        minitelTools.write(String.valueOf('1').getBytes());
        minitelTools.write(String.valueOf('!').getBytes());
        minitelTools.write(String.valueOf('!').getBytes());
        minitelTools.write(String.valueOf(' ').getBytes());
        minitelTools.write(String.valueOf('8').getBytes());
        minitelTools.write("\n\r".getBytes());
        minitelTools.write(String.valueOf(' ').getBytes());
        minitelTools.write(String.valueOf('+').getBytes());
        minitelTools.write(String.valueOf(',').getBytes());
        minitelTools.write(String.valueOf(',').getBytes());
        minitelTools.write(String.valueOf('&').getBytes());
        minitelTools.write(CodeSpecifique.SI.toByteArray());
        // Rows 1 to 4 each get 24 copies of byte 127 starting at position 15, written as runs of
        // 15 and 9.
        minitelTools.locate(15,1);
        minitelTools.writeRepeteByte((byte)127,15);
        minitelTools.writeRepeteByte((byte)127,9);
        minitelTools.locate(15,2);
        minitelTools.writeRepeteByte((byte)127,15);
        minitelTools.writeRepeteByte((byte)127,9);
        minitelTools.locate(15,3);
        minitelTools.writeRepeteByte((byte)127,15);
        minitelTools.writeRepeteByte((byte)127,9);
        minitelTools.locate(15,4);
        minitelTools.writeRepeteByte((byte)127,15);
        minitelTools.writeRepeteByte((byte)127,9);
        // Each label is placed so that it ends at position 15: "NOM:" at 11 is 4 characters,
        // "RUBRIQUE:" at 6 is 9, "DEPARTEMENT:" at 3 is 12, so every fill run and continuation row
        // starts at 15.
        minitelTools.locate(11,6);
        minitelTools.write("NOM:".getBytes());
        // Fill runs are 24 bytes on some rows and 23 on others, always split with a first run of
        // 15.
        minitelTools.writeRepeteByte((byte)46,15);
        minitelTools.writeRepeteByte((byte)46,9);
        minitelTools.locate(11,7);
        minitelTools.write("ou  ".getBytes());
        minitelTools.writeRepeteByte((byte)46,15);
        minitelTools.writeRepeteByte((byte)46,8);
        minitelTools.locate(6,8);
        minitelTools.write("RUBRIQUE:".getBytes());
        minitelTools.writeRepeteByte((byte)46,15);
        minitelTools.writeRepeteByte((byte)46,9);
        minitelTools.locate(15,9);
        minitelTools.writeRepeteByte((byte)46,15);
        minitelTools.writeRepeteByte((byte)46,9);
        minitelTools.locate(15,10);
        minitelTools.writeRepeteByte((byte)46,15);
        minitelTools.writeRepeteByte((byte)46,8);
        minitelTools.locate(6,11);
        minitelTools.write("LOCALITE:".getBytes());
        minitelTools.writeRepeteByte((byte)46,15);
        minitelTools.writeRepeteByte((byte)46,9);
        minitelTools.locate(15,12);
        minitelTools.writeRepeteByte((byte)46,15);
        minitelTools.writeRepeteByte((byte)46,8);
        minitelTools.locate(11,13);
        minitelTools.write("    vous pouvez preciser".getBytes());
        minitelTools.locate(3,14);
        minitelTools.write("DEPARTEMENT:".getBytes());
        minitelTools.writeRepeteByte((byte)46,15);
        minitelTools.writeRepeteByte((byte)46,8);
        minitelTools.locate(7,15);
        minitelTools.write("ADRESSE:".getBytes());
        minitelTools.writeRepeteByte((byte)46,15);
        minitelTools.writeRepeteByte((byte)46,8);
        minitelTools.locate(8,16);
        minitelTools.write("PRENOM:".getBytes());
        minitelTools.writeRepeteByte((byte)46,15);
        minitelTools.writeRepeteByte((byte)46,8);
        // Row 17 gets 37 copies of byte 95 from position 1, written as runs of 15, 15 and 7.
        minitelTools.locate(1,17);
        minitelTools.writeRepeteByte((byte)95,15);
        minitelTools.writeRepeteByte((byte)95,15);
        minitelTools.writeRepeteByte((byte)95,7);
        // Each hint is placed so it ends at position 32: "ligne suivante " is 15 characters from
        // 17 and "effacer " is 8 from 24, so the eight-byte runs after them all line up.
        minitelTools.locate(17,19);
        minitelTools.write("ligne suivante ".getBytes());
        minitelTools.writeRepeteByte((byte)127,8);
        minitelTools.locate(15,20);
        minitelTools.write("ligne precedente ".getBytes());
        minitelTools.writeRepeteByte((byte)127,8);
        minitelTools.locate(24,21);
        minitelTools.write("effacer ".getBytes());
        minitelTools.writeRepeteByte((byte)127,8);
        minitelTools.locate(10,22);
        minitelTools.write("choisir dans la liste ".getBytes());
        minitelTools.writeRepeteByte((byte)127,8);
        minitelTools.locate(13,23);
        minitelTools.write("obtenir la reponse ".getBytes());
        minitelTools.writeRepeteByte((byte)127,8);
        // Locate back to position 15 on row 6, the first fill byte after "NOM:", before writing
        // Con, so it is the last thing sent.
        minitelTools.locate(15,6);
        minitelTools.write(CodeSpecifique.Con.toByteArray());
    }

    /**
     * Draws a cluttered screen: runs of byte 127 and byte 46, two long strings of random-looking
     * text, letters stacked one per row and a few short labels at scattered positions.
     */
    private void affichageParasite() throws TransmissionException {
        minitelTools.write("\f".getBytes());
        minitelTools.writeRepeteByte((byte)127,15);
        minitelTools.locate(15,20);
        minitelTools.writeRepeteByte((byte)127,15);
        minitelTools.writeRepeteByte((byte)127,15);
        minitelTools.locate(20,24);
        minitelTools.writeRepeteByte((byte)127,15);
        minitelTools.locate(35,12);
        minitelTools.writeRepeteByte((byte)127,15);
        minitelTools.locate(25,5);
        // String.getBytes uses the platform default charset, so the bytes sent for §, £ and °
        // depend on the JVM settings.
        minitelTools.write("KJLHSF QMDKLHMQHIOPH ZIF /§QSDF A0834 PQOFJ20 03R 3RU 3U2R POJ A FPO%JA£Z9°PR2R".getBytes());
        minitelTools.locate(3,10);
        minitelTools.writeRepeteByte((byte)46,5);
        minitelTools.locate(3,10);
        minitelTools.writeRepeteByte((byte)46,15);
        minitelTools.writeRepeteByte((byte)46,15);
        minitelTools.writeRepeteByte((byte)46,15);
        minitelTools.writeRepeteByte((byte)46,15);
        minitelTools.locate(1,20);
        minitelTools.write("qhmlk HDFMGSDFM JKSMDHGFMO jhsjkdgh JOHKLOHF 153 4GS35D4F 352135FSDG4UHd PMUMOQSHIJF ".getBytes());
        // Each letter gets its own locate call, stepping the second argument by one, so the
        // letters read down a column instead of across.
        minitelTools.locate(13,2);
        minitelTools.write(String.valueOf('F').getBytes());
        minitelTools.locate(13,3);
        minitelTools.write(String.valueOf('R').getBytes());
        minitelTools.locate(13,4);
        minitelTools.write(String.valueOf('A').getBytes());
        minitelTools.locate(13,5);
        minitelTools.write(String.valueOf('N').getBytes());
        minitelTools.locate(13,6);
        minitelTools.write(String.valueOf('C').getBytes());
        minitelTools.locate(13,7);
        minitelTools.write(String.valueOf('E').getBytes());
        minitelTools.locate(15,9);
        minitelTools.write(String.valueOf('T').getBytes());
        minitelTools.locate(15,10);
        minitelTools.write(String.valueOf('E').getBytes());
        minitelTools.locate(15,11);
        minitelTools.write(String.valueOf('L').getBytes());
        minitelTools.locate(17,12);
        minitelTools.write(String.valueOf('E').getBytes());
        minitelTools.locate(17,13);
        minitelTools.write(String.valueOf('C').getBytes());
        minitelTools.locate(17,14);
        minitelTools.write(String.valueOf('O').getBytes());
        minitelTools.locate(19,15);
        minitelTools.write(String.valueOf('M').getBytes());
        minitelTools.locate(30,2);
        minitelTools.write("Meteo".getBytes());
        minitelTools.locate(2,17);
        minitelTools.write("Annuaire".getBytes());
        minitelTools.locate(7,4);
        minitelTools.write("Resultats du BAC".getBytes());
        minitelTools.locate(22,30);
        minitelTools.write("3 6 1 5".getBytes());
        minitelTools.locate(33,1);
        minitelTools.write("0,35F/mn".getBytes());
    }

    /**
     * Clears the page, shows one message, waits 1.5 s, then shows a second message lower on the
     * screen and ends with Con.
     */
    private void affichageJeSuisDeRetour() throws TransmissionException {
        minitelTools.write("\f".getBytes());
        minitelTools.locate(13,8);
        minitelTools.write("Je suis de retour".getBytes());
        // The pause between the two messages handles interrupts the same way run does, so the
        // second message is never sent after an interrupt.
        try {
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            throw new TransmissionException(e);
        }
        minitelTools.locate(15,13);
        minitelTools.write("CONNEXION FIN".getBytes());
        minitelTools.write(CodeSpecifique.Con.toByteArray());

    }


}

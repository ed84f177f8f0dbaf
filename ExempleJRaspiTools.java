import fr.nortezo.jraspitools.RasPiPin;
import fr.nortezo.jraspitools.display.GenericGraphicDisplay;
import fr.nortezo.jraspitools.display.GenericTextDisplay;

import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 * Exemple de la bibliothèque jraspitools : un afficheur texte HD44780 et un afficheur graphique KS0108.
 * Lancement : voir README.md
 */
public class ExempleJRaspiTools {

	public static void main(String[] args) throws Exception {

		// Afficheur texte de 2 lignes de 16 caractères, bus 4 bits, busy flag non relu
		GenericTextDisplay afficheurTexte = new GenericTextDisplay(2, 16, RasPiPin.GPIO04, RasPiPin.GPIO17,
				RasPiPin.GPIO27, RasPiPin.GPIO22, RasPiPin.GPIO23, RasPiPin.GPIO24, RasPiPin.GPIO25, true);
		afficheurTexte.print("Serveur Minitel");
		afficheurTexte.locate(1, 0);
		afficheurTexte.print("jraspitools");

		// Afficheur graphique de 128x64 pixels : effacé, puis une croix de 8x8 pixels au milieu
		GenericGraphicDisplay afficheurGraphique = new GenericGraphicDisplay(128, 64, RasPiPin.GPIO05,
				RasPiPin.GPIO06, RasPiPin.GPIO13, RasPiPin.GPIO12, RasPiPin.GPIO16, RasPiPin.GPIO19, RasPiPin.GPIO20,
				RasPiPin.GPIO21, RasPiPin.GPIO26, RasPiPin.GPIO14_UART0_TXD, RasPiPin.GPIO15_UART0_RXD,
				RasPiPin.GPIO18_PCM_CLK, RasPiPin.GPIO02_SDA1_I2C, RasPiPin.GPIO03_SCL1_I2C);
		afficheurGraphique.clear();
		BufferedImage croix = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 8; i++) {
			croix.setRGB(i, i, Color.WHITE.getRGB());
			croix.setRGB(7 - i, i, Color.WHITE.getRGB());
		}
		afficheurGraphique.drawImage(croix, 60, 28);

		System.out.println("Afficheurs prêts");
	}
}

/*
 * Drives a Minitel terminal over two serial ports: bytes go out on the transmission port and
 * keystrokes come back on the reception port. Text, cursor moves, colours, screen modes and
 * greyscale images are turned into control and escape sequences and sent through write(byte[]),
 * which paces each burst. Reading goes through readByte, which polls the reception port and
 * re-arms the shared inactivity countdown on every byte received. Two background threads started
 * by demarrerThreadsSurveillance watch that countdown and a GPIO detection pin, closing both ports
 * and lowering the line pins on timeout or lost link. arreterThreadsSurveillance asks them to
 * stop.
 */
package fr.nortezo.minitel;

import fr.nortezo.jraspitools.RasPiPin;
import fr.nortezo.jraspitools.gpio.GPIOException;
import fr.nortezo.jraspitools.gpio.GPIOTools;
import fr.nortezo.minitel.enums.CodeCaractereSemiGraphique;
import fr.nortezo.minitel.enums.CodeCouleurCaractere;
import fr.nortezo.minitel.enums.CodeCouleurDeFond;
import fr.nortezo.minitel.enums.CodeSpecifique;
import fr.nortezo.minitel.enums.ModeEcran;
import fr.nortezo.minitel.enums.TailleTexte;
import fr.nortezo.minitel.enums.ToucheClavier;
import fr.nortezo.minitel.exception.ConnexionException;
import fr.nortezo.minitel.exception.ReceptionException;
import fr.nortezo.minitel.exception.TransmissionException;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.Semaphore;

import javax.imageio.ImageIO;

import jssc.SerialPort;
import jssc.SerialPortException;

import org.apache.log4j.Logger;

public class MinitelTools {

	final static Logger logger = Logger.getLogger(MinitelTools.class);

	/**
	 * Outgoing port: every write passes through it, and both monitor threads treat the session as
	 * over once it or the reception port is closed.
	 */
	private SerialPort serialTransmission1200;

	/**
	 * Incoming port, polled one byte at a time by readByte and drained by viderCacheRead.
	 */
	private SerialPort serialReception75;

	/**
	 * Single-permit semaphore used as a mutex around continuerThreadSurveillance, shared by the
	 * caller and both monitor threads.
	 */
	private Semaphore mutexBooleanThreadSurveillance;

	private boolean continuerThreadSurveillance;

	private Semaphore mutexCompteurActivite;

	/**
	 * Inactivity countdown in 100 ms ticks. At -1 it is disarmed, so no timeout fires until the
	 * first received byte sets it to 6000; with no further reception it reaches 0 after at least
	 * 600 s.
	 */
	private int compteurActivite;

	private Thread threadSurveillanceActivite;

	private Thread threadSurveillanceConnexionMinitel;

	/**
	 * The countdown starts disarmed and both semaphores hold one permit. The activity thread
	 * returns at once if either port is not open when it starts, so the ports must be opened
	 * before demarrerThreadsSurveillance.
	 */
	public MinitelTools(SerialPort pSerialTransmission1200, SerialPort pSerialReception75) {
		this.serialTransmission1200 = pSerialTransmission1200;
		this.serialReception75 = pSerialReception75;
		this.compteurActivite = -1;
		this.mutexCompteurActivite = new Semaphore(1);
		this.mutexBooleanThreadSurveillance = new Semaphore(1);
	}

	/**
	 * Sets the run flag, then launches both threads; each polls every 100 ms. In modeDev the
	 * connection thread ends immediately and neither thread touches the GPIO pins.
	 */
	public void demarrerThreadsSurveillance(final RasPiPin pinDecrochageLigne, final RasPiPin pinActivationLiaisonDonnees,
			final RasPiPin pinDectectionConnexionMinitel, final boolean modeDev) throws InterruptedException {
		this.mutexBooleanThreadSurveillance.acquire();
		this.continuerThreadSurveillance = true;
		this.mutexBooleanThreadSurveillance.release();
		// Each tick with both ports open decrements the countdown. On reaching 0 it closes both
		// ports and drops the data-link and line pins; the next tick then sees closed ports and
		// returns.
		this.threadSurveillanceActivite = new Thread("ThreadSurveillanceActivite") {
			@Override
			public void run() {
				GPIOTools gpioTools = new GPIOTools();
				try {
					while (true) {
						MinitelTools.this.mutexBooleanThreadSurveillance.acquire();
						// Breaking out here leaves the permit held; it is released just after the
						// loop.
						if (!MinitelTools.this.continuerThreadSurveillance)
							break;
						MinitelTools.this.mutexBooleanThreadSurveillance.release();

						if (MinitelTools.this.serialTransmission1200.isOpened() && MinitelTools.this.serialReception75.isOpened()) {
							MinitelTools.this.mutexCompteurActivite.acquire();
							try {
								// Example: 6000 set by signalerActiviteReception reaches 0 after
								// 6000 ticks of 100 ms, the ten minutes of the log message; the
								// decrement below then leaves -1, disarming the countdown.
								if (MinitelTools.this.compteurActivite == 0) {
									MinitelTools.logger.info("Pas d'activitée depuis 10 minutes. Déconnexion.");
									MinitelTools.this.serialReception75.closePort();
									MinitelTools.this.serialTransmission1200.closePort();
									if (!modeDev) {
										gpioTools.setValue(pinActivationLiaisonDonnees, false);
										gpioTools.setValue(pinDecrochageLigne, false);
									}
								}
								if (MinitelTools.this.compteurActivite >= 0) {
									MinitelTools.this.compteurActivite--;
								}
							} finally {
								MinitelTools.this.mutexCompteurActivite.release();
							}
						} else {
							// A port closed elsewhere, by the other thread or by this timeout,
							// ends this thread for good; watching again needs a new call to
							// demarrerThreadsSurveillance.
							return;
						}
						Thread.sleep(100);
					}
					MinitelTools.this.mutexBooleanThreadSurveillance.release();
				} catch (InterruptedException e) {
					MinitelTools.logger.error(e);
				} catch (SerialPortException e) {
					MinitelTools.logger.error(e);
				} catch (GPIOException e) {
					MinitelTools.logger.error(e);
				}
			}
		};
		this.threadSurveillanceActivite.start();

		// Watches the detection pin. A low reading while both ports are open starts an inner
		// count, and 30 consecutive low readings 100 ms apart close the ports and drop the pins. A
		// high reading before then ends the inner loop, and the count restarts from 0 at the next
		// drop.
		this.threadSurveillanceConnexionMinitel = new Thread("ThreadSurveillanceConnexionMinitel") {
			@Override
			public void run() {
				GPIOTools gpioTools = new GPIOTools();
				int comptageVerificationConnexion = 0;
				try {
					while (!modeDev) {
						MinitelTools.this.mutexBooleanThreadSurveillance.acquire();
						if (!MinitelTools.this.continuerThreadSurveillance) {
							MinitelTools.this.mutexBooleanThreadSurveillance.release();
							return;
						} else {
							MinitelTools.this.mutexBooleanThreadSurveillance.release();
							if (MinitelTools.this.serialTransmission1200.isOpened() && MinitelTools.this.serialReception75.isOpened()) {
								if (!gpioTools.getValueBoolean(pinDectectionConnexionMinitel)) {
									comptageVerificationConnexion = 0;
									// Ends when a port closes, the pin reads high or the flag is
									// cleared; after the close at count 30 the port check ends it.
									while (MinitelTools.this.serialTransmission1200.isOpened()
											&& MinitelTools.this.serialReception75.isOpened()
											&& !gpioTools.getValueBoolean(pinDectectionConnexionMinitel)
											&& MinitelTools.this.continuerThreadSurveillance) {
										comptageVerificationConnexion++;
										if (comptageVerificationConnexion == 30) {
											MinitelTools.logger.info("Coupure liaison Minitel depuis 2 secondes. Déconnexion.");
											MinitelTools.this.serialReception75.closePort();
											MinitelTools.this.serialTransmission1200.closePort();
											if (!modeDev) {
												gpioTools.setValue(pinActivationLiaisonDonnees, false);
												gpioTools.setValue(pinDecrochageLigne, false);
											}
										}
										Thread.sleep(100);
									}
								}
							}
							// After a disconnection this thread keeps polling idle until
							// arreterThreadsSurveillance clears the flag.
							Thread.sleep(100);
						}
					}
				} catch (InterruptedException e) {
					MinitelTools.logger.error(e);
				} catch (SerialPortException e) {
					MinitelTools.logger.error(e);
				} catch (GPIOException e) {
					MinitelTools.logger.error(e);
				}
			}
		};
		this.threadSurveillanceConnexionMinitel.start();
	}

	/**
	 * Only clears the flag and does not wait. Each thread notices at its next check, within about
	 * 100 ms, and the activity thread may already have ended.
	 */
	public void arreterThreadsSurveillance() throws InterruptedException {
		this.mutexBooleanThreadSurveillance.acquire();
		this.continuerThreadSurveillance = false;
		this.mutexBooleanThreadSurveillance.release();
	}

	/**
	 * Re-arms the countdown to 12 * 500 = 6000 ticks of 100 ms; called for each received byte and
	 * each buffer flush.
	 */
	public void signalerActiviteReception() throws ReceptionException {
		try {
			this.mutexCompteurActivite.acquire();
			this.compteurActivite = 12 * 500;
			this.mutexCompteurActivite.release();
		} catch (InterruptedException e) {
			throw new ReceptionException(e);
		}
	}

	/**
	 * Pacing: sleeps 8 ms per byte after writing, e.g. a 3-byte cursor sequence blocks 24 ms, so
	 * successive calls never outpace that rate. A null or closed port, a serial error and an
	 * interruption all surface as TransmissionException.
	 */
	public void write(byte[] data) throws TransmissionException {
		try {
			if (this.serialTransmission1200 == null) {
				throw new ConnexionException("SerialPort null");
			}
			if (!this.serialTransmission1200.isOpened()) {
				throw new ConnexionException("SerialPort fermé");
			}
			this.serialTransmission1200.writeBytes(data);
			Thread.sleep(data.length * 8);
		} catch (SerialPortException e) {
			throw new TransmissionException(e);
		} catch (ConnexionException e) {
			throw new TransmissionException(e);
		} catch (InterruptedException e) {
			throw new TransmissionException(e);
		}
	}

	public byte readByte() throws ReceptionException {
		// Starts at -1 so the loop below keeps polling until a byte has been stored.
		byte byteReaded = -1;
		try {
			if (this.serialReception75 != null) {
				// Blocks, polling every 50 ms, until a byte arrives. The only other exit is the
				// port being closed, for instance by a monitor thread, which raises
				// ReceptionException.
				while (byteReaded == -1) {
					if (!this.serialReception75.isOpened()) {
						throw new ConnexionException("SerialPort fermé");
					}
					// One byte per read: the bytes that follow stay in the port's buffer for the next
					// calls.
					byte[] bytes = this.serialReception75.getInputBufferBytesCount() > 0 ? this.serialReception75.readBytes(1) : null;
					if (bytes != null && bytes.length > 0) {
						byteReaded = bytes[(bytes.length - 1)];
						signalerActiviteReception();
					}
					Thread.sleep(50);
				}
				return byteReaded;
			}
			throw new ConnexionException("SerialPort null");
		} catch (SerialPortException e) {
			throw new ReceptionException(e);
		} catch (ConnexionException e) {
			throw new ReceptionException(e);
		} catch (InterruptedException e) {
			throw new ReceptionException(e);
		}
	}

	/**
	 * Decodes one key from one to three bytes. A Sep or SS2 prefix reads one more byte, ESC reads
	 * two more, and anything else is a single-byte key. The bytes, as a default-charset string,
	 * are compared with each ToucheClavier's toString. Returns null when nothing matches; the
	 * bytes read are consumed anyway.
	 */
	public ToucheClavier readClavier() throws ReceptionException {
		byte byteLu = readByte();
		if ((byteLu == CodeSpecifique.Sep.toByte()) || (byteLu == CodeSpecifique.SS2.toByte())) {
			byte byteLu2 = readByte();
			for (ToucheClavier toucheClavier : ToucheClavier.values()) {
				if (new String(new byte[] { byteLu, byteLu2 }).equals(toucheClavier.toString())) {
					return toucheClavier;
				}
			}
		} else if (byteLu == CodeSpecifique.ESC.toByte()) {
			byte byteLu2 = readByte();
			byte byteLu3 = readByte();
			for (ToucheClavier toucheClavier : ToucheClavier.values()) {
				if (new String(new byte[] { byteLu, byteLu2, byteLu3 }).equals(toucheClavier.toString())) {
					return toucheClavier;
				}
			}
		} else {
			for (ToucheClavier toucheClavier : ToucheClavier.values()) {
				if (new String(new byte[] { byteLu }).equals(toucheClavier.toString())) {
					return toucheClavier;
				}
			}
		}
		return null;
	}

	/**
	 * Discards whatever is buffered on the reception port and re-arms the countdown, so stale
	 * keystrokes are not returned by later reads.
	 */
	public void viderCacheRead() throws ReceptionException {
		try {
			if (this.serialReception75 == null) {
				throw new ConnexionException("SerialPort null");
			}
			if (!this.serialReception75.isOpened()) {
				throw new ConnexionException("SerialPort fermé");
			}
			this.serialReception75.readBytes();
			signalerActiviteReception();
		} catch (SerialPortException e) {
			throw new ReceptionException(e);
		} catch (ConnexionException e) {
			throw new ReceptionException(e);
		}
	}

	/**
	 * Accented letters are rewritten first, then the string is encoded with the platform default
	 * charset.
	 */
	public void write(String data) throws TransmissionException {
		write(toStringMinitel(data).getBytes());
	}

	/**
	 * Lower-case accented letters become the accent key code followed by the plain letter, e.g.
	 * "é" becomes AccentAigu then "e". Upper-case accented letters simply lose the accent, e.g.
	 * "É" becomes "E". Characters not listed pass through unchanged.
	 */
	private String toStringMinitel(String data) {
		data = data.replace("â", ToucheClavier.AccentCirconflexe.toString() + "a");
		data = data.replace("á", ToucheClavier.AccentAigu.toString() + "a");
		data = data.replace("à", ToucheClavier.AccentGrave.toString() + "a");
		data = data.replace("ä", ToucheClavier.AccentTrema.toString() + "a");
		data = data.replace("ê", ToucheClavier.AccentCirconflexe.toString() + "e");
		data = data.replace("ë", ToucheClavier.AccentTrema.toString() + "e");
		data = data.replace("é", ToucheClavier.AccentAigu.toString() + "e");
		data = data.replace("è", ToucheClavier.AccentGrave.toString() + "e");
		data = data.replace("î", ToucheClavier.AccentCirconflexe.toString() + "i");
		data = data.replace("ï", ToucheClavier.AccentTrema.toString() + "i");
		data = data.replace("ì", ToucheClavier.AccentGrave.toString() + "i");
		data = data.replace("í", ToucheClavier.AccentAigu.toString() + "i");
		data = data.replace("ô", ToucheClavier.AccentCirconflexe.toString() + "o");
		data = data.replace("ö", ToucheClavier.AccentTrema.toString() + "o");
		data = data.replace("ò", ToucheClavier.AccentGrave.toString() + "o");
		data = data.replace("ó", ToucheClavier.AccentAigu.toString() + "o");
		data = data.replace("û", ToucheClavier.AccentCirconflexe.toString() + "u");
		data = data.replace("ü", ToucheClavier.AccentTrema.toString() + "u");
		data = data.replace("ù", ToucheClavier.AccentGrave.toString() + "u");
		data = data.replace("ú", ToucheClavier.AccentAigu.toString() + "u");
		data = data.replace("ç", ToucheClavier.Cedille.toString() + "c");

		data = data.replace("À", "A");
		data = data.replace("Á", "A");
		data = data.replace("Â", "A");
		data = data.replace("Ä", "A");
		data = data.replace("È", "E");
		data = data.replace("É", "E");
		data = data.replace("Ê", "E");
		data = data.replace("Ë", "E");
		data = data.replace("Ì", "I");
		data = data.replace("Í", "I");
		data = data.replace("Î", "I");
		data = data.replace("Ï", "I");
		data = data.replace("Ò", "O");
		data = data.replace("Ó", "O");
		data = data.replace("Ô", "O");
		data = data.replace("Ö", "O");
		data = data.replace("Ù", "U");
		data = data.replace("Ú", "U");
		data = data.replace("Û", "U");
		data = data.replace("Ü", "U");

		data = data.replace("Ç", "C");
		return data;
	}

	public void clearScreen() throws TransmissionException {
		// Form feed 0x0C clears the page.
		write("\f");
	}

	public void clearLigneEnCours() throws TransmissionException {
		// CSI 2 K erases the whole current line.
		write(CodeSpecifique.CSI.toByteArray());
		write("2K");
	}

	public void clearLigneDuCurseurALaFinDeLaLigne() throws TransmissionException {
		write(CodeSpecifique.CSI.toByteArray());
		// CSI K erases from the cursor to the end of the line.
		write("K");
	}

	/**
	 * Blanks row 0 from column 1: a space followed by a repeat count of 39, then a line feed to
	 * leave row 0.
	 */
	public void clearLigne00() throws TransmissionException {
		allerDansLigne00(1);
		writeRepeteByte((byte) 0x20, 39);
		write("\n");
	}

	/**
	 * Order: stop cursor blinking, clear row 0, then form feed for the page.
	 */
	public void clearAll() throws TransmissionException {
		setCursorBlinking(false);
		clearLigne00();
		clearScreen();
	}

	/**
	 * Sends 0x1F, row code 0x40 for row 0, then 0x40 + column; e.g. column 1 gives 0x1F 0x40 0x41.
	 */
	public void allerDansLigne00(int colonne) throws TransmissionException {
		byte colonneCode = (byte) (colonne + 0x40);
		write(new byte[] { 0x1f, 0x40, colonneCode });
	}

	/**
	 * Sends the byte, the repetition code 0x12, then 0x40 + count; e.g. 39 repetitions of 0x20
	 * give 0x20 0x12 0x67. optimiserTexte uses the same count as copies beyond the first.
	 */
	public void writeRepeteByte(byte byteRepetition, int nbRepetitions) throws TransmissionException {
		byte nbRepetitionsCode = (byte) (nbRepetitions + 0x40);
		write(new byte[] { byteRepetition, 0x12, nbRepetitionsCode });
	}

	/**
	 * Out-of-range positions are silently ignored. Emits CSI, then the row as two ASCII digits,
	 * ';', the column as two ASCII digits and 'H'; e.g. posX 7 and posY 15 send CSI then
	 * '1','5',';','0','7','H'.
	 */
	public void locate(int posX, int posY) throws TransmissionException {
		if ((posX < 1) || (posX > 40) || (posY < 1) || (posY > 24)) {
			return;
		}
		write(CodeSpecifique.CSI.toString());

		// posY / 10 is integer division, so this is the tens digit; the subtraction leaves the
		// units.
		byte dixaines = (byte) Math.round(posY / 10);
		byte unite = (byte) (posY - (Math.round(posY / 10) * 10));
		byte dixinesCode = (byte) (dixaines + 0x30);
		byte unitesCode = (byte) (unite + 0x30);

		write(new byte[] { dixinesCode, unitesCode, 0x3b });

		dixaines = (byte) Math.round(posX / 10);
		unite = (byte) (posX - (Math.round(posX / 10) * 10));
		dixinesCode = (byte) (dixaines + 0x30);
		unitesCode = (byte) (unite + 0x30);

		write(new byte[] { dixinesCode, unitesCode, 0x48 });
	}

	/**
	 * ESC followed by the colour enum's code; the attribute applies to characters written after
	 * it.
	 */
	public void setColorText(CodeCouleurCaractere colorText) throws TransmissionException {
		write(CodeSpecifique.ESC.toString());
		write(colorText.toString());
	}

	public void setColorBackground(CodeCouleurDeFond colorBackground) throws TransmissionException {
		write(CodeSpecifique.ESC.toString());
		write(colorBackground.toString());
	}

	/**
	 * ESC 0x48 turns blinking on; ESC 0x49 turns it back to steady.
	 */
	public void setTextClignotant(boolean texteClignotant) throws TransmissionException {
		write(CodeSpecifique.ESC.toString());
		if (texteClignotant) {
			write(new String(new byte[] { 0x48 }));
		} else {
			write(new String(new byte[] { 0x49 }));
		}
	}

	/**
	 * Run-length encodes a string for the terminal. Each run is written as its first character,
	 * then up to 3 further copies literally, or, for 4 or more further copies, 0x12 and 0x40 +
	 * that count. E.g. "aaaaaa" (5 extra) becomes "a", 0x12, 0x45, while "aaaa" stays as is. An
	 * empty string returns empty.
	 */
	public String optimiserTexte(String data) {
		String optimiseText = "";
		boolean stop = false;
		int i = 0;
		while (i < data.length()) {
			int nbRepetitions = 0;
			String carac = data.substring(i, i + 1);
			int posTemp = i + 1;
			stop = false;
			while (!stop) {
				if (posTemp < data.length()) {
					if (carac.equals(data.substring(posTemp, posTemp + 1))) {
						nbRepetitions++;
					} else {
						stop = true;
					}
				} else {
					stop = true;
				}
				posTemp++;
			}
			optimiseText = optimiseText + carac;
			if (nbRepetitions <= 3) {
				for (int repet = 0; repet < nbRepetitions; repet++) {
					optimiseText += carac;
				}
			} else {
				byte nbRepeatCode = (byte) (nbRepetitions + 0x40);
				optimiseText += new String(new byte[] { 0x12, nbRepeatCode });
			}
			// Skips the whole run just counted.
			i = i + nbRepetitions + 1;
		}
		return optimiseText;
	}

	public void setTailleTexte(TailleTexte textSize) throws TransmissionException {
		write(CodeSpecifique.ESC.toByteArray());
		write(textSize.toString());
		write(new byte[] { 0x20 });
	}

	/**
	 * Sends Con when true and Coff when false; clearAll passes false.
	 */
	public void setCursorBlinking(boolean blinkingStatut) throws TransmissionException {
		if (blinkingStatut) {
			write(CodeSpecifique.Con.toByteArray());
		} else {
			write(CodeSpecifique.Coff.toByteArray());
		}
	}

	/**
	 * Renders an image as greyscale mosaic characters, each cell covering a 2 × 3 pixel block,
	 * with the top-left cell at (posX, posY). The image is clipped to 78 − 2(posX − 1) pixels wide
	 * and 72 − 3(posY − 1) high; e.g. posX 1 and posY 1 allow 78 × 72 pixels, which is 39 × 24
	 * cells. Any read failure, including an unreadable format, becomes TransmissionException.
	 */
	public void writeImage(int posX, int posY, File input) throws TransmissionException {
		try {
			BufferedImage image = ImageIO.read(input);
			if (image == null) {
				throw new IOException("Format d'image non lisible : " + input);
			}
			int width = image.getWidth();
			if (width > 78 - ((posX - 1) * 2))
				width = 78 - ((posX - 1) * 2);
			int height = image.getHeight();
			if (height > 72 - ((posY - 1) * 3))
				height = 72 - ((posY - 1) * 3);

			// Integer division already truncates, so trailing pixels that do not fill a whole
			// block are dropped; e.g. a 50 × 40 image gives 25 × 13 cells.
			int nbCaracHeight = (int) Math.ceil(height / 3);
			int nbCaracWidth = (int) Math.ceil(width / 2);
			String codeCarac = "";
			int colorFondPreced = -1, colorTextPreced = -1;
			String tempCaracs = "";

			// SO switches to the semi-graphic set for the whole drawing; SI at the end switches
			// back.
			write(CodeSpecifique.SO.toString());
			for (int caracHeight = 0; caracHeight < nbCaracHeight; caracHeight++) {
				locate(posX, posY + caracHeight);
				for (int caracWidth = 0; caracWidth < nbCaracWidth; caracWidth++) {
					int colorMin = 7;
					int colorMax = 0;
					for (int y = 0; y < 3; y++)
						for (int x = 0; x < 2; x++) {
							Color colorCarac = new Color(image.getRGB(x + (caracWidth * 2), y + (caracHeight * 3)));
							// The channel sum divided by 96 gives grey levels 0 to 7; e.g. white
							// is 765 / 96 = 7 and black is 0.
							int colorNiveauxGris = (colorCarac.getRed() + colorCarac.getGreen() + colorCarac.getBlue()) / (32 * 3);
							if (colorNiveauxGris > colorMax)
								colorMax = colorNiveauxGris;
							if (colorNiveauxGris < colorMin)
								colorMin = colorNiveauxGris;
						}

					// A second pass builds a 6-bit pattern, row by row and left to right. Pixels
					// at or above min + (max − min) / 2 (integer division) give 1 (foreground) and
					// the others give 0; e.g. min 2 and max 7 put the threshold at 4. A uniform
					// block gives "111111".
					codeCarac = "";
					for (int y = 0; y < 3; y++)
						for (int x = 0; x < 2; x++) {
							Color colorCarac = new Color(image.getRGB(x + (caracWidth * 2), y + (caracHeight * 3)));
							int colorNiveauxGris = (colorCarac.getRed() + colorCarac.getGreen() + colorCarac.getBlue()) / (32 * 3);
							if (colorNiveauxGris == colorMin && colorNiveauxGris == colorMax) {
								codeCarac += "1";
							} else if (colorNiveauxGris == colorMin) {
								codeCarac += "0";
							} else if (colorNiveauxGris == colorMax) {
								codeCarac += "1";
							} else if (colorNiveauxGris - colorMin < (colorMax - colorMin) / 2) {
								codeCarac += "0";
							} else {
								codeCarac += "1";
							}
						}

					// Background takes the block's darkest level and foreground its lightest.
					// Pending cells are flushed, run-length encoded, before the colour escapes so
					// the new attributes apply only to later cells; only the colour that changed
					// is re-sent.
					if (colorMin != colorFondPreced || colorMax != colorTextPreced) {
						tempCaracs = optimiserTexte(tempCaracs);
						write(tempCaracs);
						tempCaracs = "";
						if (colorMin != colorFondPreced) {
							setColorBackground(CodeCouleurDeFond.valueOf("fondGris" + colorMin));
							colorFondPreced = colorMin;
						}
						if (colorMax != colorTextPreced) {
							setColorText(CodeCouleurCaractere.valueOf("caractereGris" + colorMax));
							colorTextPreced = colorMax;
						}
					}

					// Looks up the mosaic character named "code" plus the pattern, e.g.
					// "code101100".
					tempCaracs += CodeCaractereSemiGraphique.valueOf("code" + codeCarac).toString();
				}
				tempCaracs = optimiserTexte(tempCaracs);
				write(tempCaracs);
				tempCaracs = "";
				// The reset makes the next row send both colours again after its locate.
				colorFondPreced = -1;
				colorTextPreced = -1;
			}

			write(CodeSpecifique.SI.toString());
		} catch (IOException e) {
			throw new TransmissionException(e);
		}
	}

	public void faireUnBip() throws TransmissionException {
		// BEL 0x07 sounds the terminal's beep.
		write(new byte[] { 7 });
	}

	/**
	 * Sends the mode's codes in array order; a null mode sends nothing.
	 */
	public void changerModeEcran(ModeEcran modeEcran) throws TransmissionException, ReceptionException {
		if (modeEcran != null) {
			CodeSpecifique[] codesSpecifiques = modeEcran.getCodesSpecifiques();
			for (int i = 0; i < codesSpecifiques.length; i++) {
				write(codesSpecifiques[i].toByteArray());
			}
		}
	}

}

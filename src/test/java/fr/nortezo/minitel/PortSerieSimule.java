package fr.nortezo.minitel;

import static org.junit.Assert.fail;

import fr.nortezo.minitel.enums.ToucheClavier;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import jssc.SerialPort;

/**
 * Port série de test : garde ce que le serveur écrit et lui donne les touches tapées, toutes celles qui attendent
 * à chaque readBytes(), comme un vrai port.
 */
public class PortSerieSimule extends SerialPort {

	private boolean ouvert = true;
	private final ByteArrayOutputStream ecrit = new ByteArrayOutputStream();
	private final LinkedList<Byte> aLire = new LinkedList<Byte>();
	private long evenement = 0;
	private long derniereEcriture = 0;
	private long dernierAjout = 0;
	private long derniereAttente = 0;

	public PortSerieSimule() {
		super("simule");
	}

	/** MinitelTools sur ce port, en émission comme en réception */
	public MinitelTools minitelTools() {
		return new MinitelTools(this, this);
	}

	/** Lance le service dans un autre fil ; get() rend son retour */
	public static FutureTask<String> lancer(Callable<String> service) {
		FutureTask<String> tache = new FutureTask<String>(service);
		new Thread(tache).start();
		return tache;
	}

	@Override
	public synchronized boolean isOpened() {
		return ouvert;
	}

	@Override
	public synchronized boolean openPort() {
		ouvert = true;
		return true;
	}

	@Override
	public synchronized boolean closePort() {
		ouvert = false;
		return true;
	}

	@Override
	public boolean setParams(int baudRate, int dataBits, int stopBits, int parity) {
		return true;
	}

	@Override
	public synchronized boolean writeBytes(byte[] donnees) {
		ecrit.write(donnees, 0, donnees.length);
		derniereEcriture = ++evenement;
		return true;
	}

	@Override
	public synchronized int getInputBufferBytesCount() {
		if (aLire.isEmpty()) {
			derniereAttente = ++evenement;
		}
		return aLire.size();
	}

	@Override
	public synchronized byte[] readBytes(int nombre) {
		byte[] octets = new byte[nombre];
		for (int i = 0; i < nombre; i++) {
			octets[i] = aLire.removeFirst();
		}
		return octets;
	}

	@Override
	public synchronized byte[] readBytes() {
		return getInputBufferBytesCount() == 0 ? null : readBytes(aLire.size());
	}

	/** Tout ce qui a été écrit, un caractère par octet */
	public synchronized String ecrit() {
		return new String(ecrit.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	/** Nombre d'apparitions d'un texte dans ce qui a été écrit */
	public int compter(String texte) {
		String tout = ecrit();
		int nombre = 0;
		for (int i = tout.indexOf(texte); i >= 0; i = tout.indexOf(texte, i + 1)) {
			nombre++;
		}
		return nombre;
	}

	/** Attend que le service lise le clavier après sa dernière écriture, puis tape les touches */
	public void taper(ToucheClavier... touches) throws InterruptedException {
		ByteArrayOutputStream octets = new ByteArrayOutputStream();
		for (ToucheClavier touche : touches) {
			octets.write(touche.toByteArray(), 0, touche.toByteArray().length);
		}
		taper(octets.toByteArray());
	}

	/** Comme taper(ToucheClavier...), avec les caractères d'un texte */
	public void taper(String texte) throws InterruptedException {
		taper(texte.getBytes(StandardCharsets.ISO_8859_1));
	}

	private void taper(byte[] octets) throws InterruptedException {
		long limite = System.currentTimeMillis() + 120000;
		while (true) {
			synchronized (this) {
				if (aLire.isEmpty() && derniereAttente > Math.max(derniereEcriture, dernierAjout)) {
					for (byte octet : octets) {
						aLire.add(octet);
					}
					dernierAjout = ++evenement;
					return;
				}
			}
			if (System.currentTimeMillis() > limite) {
				fail("Le service n'attend pas de touche. Écrit : " + ecrit());
			}
			Thread.sleep(20);
		}
	}
}

package fr.nortezo.minitel.exception;

/**
 * Exception en rapport avec la réception de données depuis le Minitel
 *
 */
public class ReceptionException extends Exception {

	/**
	 * Fixed serial version, kept at 1 while the serialized form stays unchanged.
	 */
	private static final long serialVersionUID = 1L;

	public ReceptionException() {
	}

	public ReceptionException(final String message) {
		super(message);
	}

	public ReceptionException(final Throwable cause) {
		super(cause);
	}

	public ReceptionException(final String message, final Throwable cause) {
		super(message, cause);
	}
}

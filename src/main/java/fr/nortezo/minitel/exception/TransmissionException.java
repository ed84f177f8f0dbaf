package fr.nortezo.minitel.exception;

/**
 * Exception en rapport avec la transmission de données vers le Minitel
 *
 */
public class TransmissionException extends Exception {

	private static final long serialVersionUID = 1L;

	public TransmissionException() {
	}

	public TransmissionException(final String message) {
		super(message);
	}

	public TransmissionException(final Throwable cause) {
		super(cause);
	}

	public TransmissionException(final String message, final Throwable cause) {
		super(message, cause);
	}
}

package fr.nortezo.minitel.exception;

/**
 * Exception en rapport avec la connexion utilisée pour communiquer avec le Minitel (port série, socket, etc.)
 *
 */
public class ConnexionException extends Exception {

	/**
	 * Fixed serial version; change it only if the serialized form of this exception changes.
	 */
	private static final long serialVersionUID = 1L;

	public ConnexionException() {
	}

	public ConnexionException(final String message) {
		super(message);
	}

	public ConnexionException(final Throwable cause) {
		super(cause);
	}

	public ConnexionException(final String message, final Throwable cause) {
		super(message, cause);
	}

}

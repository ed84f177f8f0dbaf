/*
 * Checked exception for display errors, with the four usual constructors that hand message and
 * cause to Exception.
 */
package fr.nortezo.jraspitools.display;

/**
 * Exception Display
 *
 */
public class DisplayException extends Exception {

	private static final long serialVersionUID = 1L;

	public DisplayException() {
	    super();
    }

    public DisplayException(String message) {
	    super(message);
    }

    public DisplayException(Throwable cause) {
	    super(cause);
    }

    public DisplayException(String message, Throwable cause) {
	    super(message, cause);
    }

}

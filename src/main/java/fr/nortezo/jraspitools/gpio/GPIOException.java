/*
 * Checked exception that GPIO operations throw, with an optional message and cause, so callers
 * handle every failure through one declared type.
 */
package fr.nortezo.jraspitools.gpio;

/**
 * Exception GPIO
 *
 */
public class GPIOException extends Exception {

	private static final long serialVersionUID = 1L;

	public GPIOException() {
	    super();
    }

    public GPIOException(String message) {
	    super(message);
    }

    public GPIOException(Throwable cause) {
	    super(cause);
    }

    /**
     * GPIOTools uses this form to keep the underlying I/O failure as the cause.
     */
    public GPIOException(String message, Throwable cause) {
	    super(message, cause);
    }
    

}

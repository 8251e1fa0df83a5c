/*
 * Unchecked and carrying only the cause, so its message is the cause's text and callers need no
 * throws clause.
 */
package errors;

/**
 * Wraps whatever stopped a component from being initialized.
 */
public final class InitializationException extends RuntimeException {
    public InitializationException(Throwable cause) {
        super(cause);
    }
}

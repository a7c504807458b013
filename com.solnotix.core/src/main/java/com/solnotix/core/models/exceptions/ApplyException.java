package com.solnotix.core.models.exceptions;

/**
 * Thrown when settings entered on a preference page cannot be applied; the message is shown to the user.
 */
public class ApplyException extends Exception {
    /**
     * Fixed so that serialised forms stay compatible across changes to the class.
     */
    private static final long serialVersionUID = 1L;

    public ApplyException(String message) {
        super(message);
    }

    public ApplyException(String message, Throwable cause) {
        super(message, cause);
    }
}

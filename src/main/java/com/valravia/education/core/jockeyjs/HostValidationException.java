/*
 * Checked exception that carries no message or cause, so its type alone signals the failure.
 */
package com.valravia.education.core.jockeyjs;

public class HostValidationException extends Exception {
    private static final long serialVersionUID = -8710370824869565715L;

    public HostValidationException() {
        super();
    }
}

package com.common.lib.http.exception;

/**
 * A reply that could not be parsed.
 */
public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }
}

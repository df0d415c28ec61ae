/*
 * Checked exception that wraps a download or API failure together with its cause.
 */
package com.ixtazo.twpublishing.api;

public class TWApiException extends Exception {

    public TWApiException(String message, Throwable cause) {
        super(message, cause);
    }
}

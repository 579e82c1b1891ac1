/*
 * Stand-in for the Facebook SDK, a sign-in service that can't be had here (no Facebook app, account or server):
 * not the real SDK. An SDK error.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}

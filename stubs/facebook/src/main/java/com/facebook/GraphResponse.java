/*
 * Stand-in for the Facebook SDK, a sign-in service that can't be had here (no Facebook app, account or server):
 * not the real SDK. The answer of a Graph request: its error, if any.
 */
package com.facebook;

public final class GraphResponse {
    private final FacebookException mError;

    GraphResponse(FacebookException error) {
        mError = error;
    }

    public FacebookException getError() {
        return mError;
    }
}

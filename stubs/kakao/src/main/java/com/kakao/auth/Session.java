// Stand-in for the Kakao SDK (com.kakao), which the registry does not serve: not the real SDK; no Kakao account is signed in here, so no session ever opens.
package com.kakao.auth;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private static final Session current = new Session();
    private final List<ISessionCallback> callbacks = new ArrayList<ISessionCallback>();

    public static Session getCurrentSession() {
        return current;
    }

    public void addCallback(ISessionCallback callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    /** Opens a session from a stored token; there is none, so it returns false and tells no callback. */
    public boolean checkAndImplicitOpen() {
        return false;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}

/*
 * Stand-in for the Facebook SDK, a sign-in service that can't be had here (no Facebook app, account or server):
 * not the real SDK. Takes Activity results; there are none from Facebook here.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}

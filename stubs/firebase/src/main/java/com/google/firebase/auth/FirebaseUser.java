// Stand-in for firebase-auth, which the registry does not serve: not the real SDK; a signed-in user.
package com.google.firebase.auth;

public abstract class FirebaseUser {
}

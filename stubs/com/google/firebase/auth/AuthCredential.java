// Stand-in for the Firebase Authentication service: proof of a Google account, made by GoogleAuthProvider.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}

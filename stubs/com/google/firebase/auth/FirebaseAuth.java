// Stand-in for the Firebase Authentication service: accounts are kept in memory for the process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    /** Google account (its id token) to the user it is linked to. */
    final Map<String, FirebaseUser> linkedAccounts = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInAnonymously() {
        // Each call makes a new anonymous user here; Firebase returns the anonymous user already
        // signed in.
        currentUser = new FirebaseUser(this, UUID.randomUUID().toString(), true);
        return Tasks.forResult(new AuthResult());
    }

    /** Signs in the user the credential's account belongs to, making a new one for a new account. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = linkedAccounts.get(credential.idToken);
        if (user == null) {
            user = new FirebaseUser(this, UUID.randomUUID().toString(), false);
            linkedAccounts.put(credential.idToken, user);
        }
        currentUser = user;
        return Tasks.forResult(new AuthResult());
    }
}

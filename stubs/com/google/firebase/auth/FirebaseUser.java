// Stand-in for the Firebase Authentication service: one in-memory account.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid;
    private boolean anonymous;
    private String displayName;

    FirebaseUser(FirebaseAuth auth, String uid, boolean anonymous) {
        this.auth = auth;
        this.uid = uid;
        this.anonymous = anonymous;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUid() {
        return uid;
    }

    /** Fails when the credential's account already belongs to another user. */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        FirebaseUser owner = auth.linkedAccounts.get(credential.idToken);
        if (owner != null && owner != this) {
            return Tasks.forException(new FirebaseAuthUserCollisionException(
                    "This credential is already associated with a different user account."));
        }
        auth.linkedAccounts.put(credential.idToken, this);
        anonymous = false;
        return Tasks.forResult(new AuthResult());
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        // A request built without a display name clears the name here, whereas Firebase leaves
        // unchanged any field that the request does not set.
        displayName = request.displayName;
        return Tasks.forResult(null);
    }
}

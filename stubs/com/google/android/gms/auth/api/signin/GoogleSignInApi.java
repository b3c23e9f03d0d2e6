// Stand-in for play-services-auth (Google sign-in, which needs Google Play services on the device).
// The sign-in intent goes to the device's account picker; its result carries the account the person
// picked as the extras "idToken" and "displayName". A result without an account is a failed sign-in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {
    /**
     * The client's options are ignored here.
     */
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra("idToken");
        if (idToken == null) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(idToken, data.getStringExtra("displayName")));
    }
}

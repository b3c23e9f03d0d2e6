package ism.game.guessthekanji.services;

import android.content.Intent;

public interface SignInManager {
    interface SignInManagerListener {
        /**
         * FIRST_LOGIN follows linking a Google account, RELOGIN switching to an existing one, BACK
         * a returning user for whom isAnonymous() is false.
         */
        enum GOOGLE_SIGNIN_STATUS {FIRST_LOGIN, RELOGIN, BACK}

        void onStatusChanged(GOOGLE_SIGNIN_STATUS status);

        void onSignedIn(String userId);

        void onConnectionFailed();
    }

    boolean isSignedIn();
    String getDisplayName();
    boolean isAuthReady();
    void startSignIn();
    void signIn();
    void onActivityResult(int requestCode, int resultCode, Intent data);
}

/*
 * Signs the player into Firebase in two stages. signIn creates an anonymous user when there is
 * none, or reports the existing user. startSignIn opens Google's account picker with request code
 * 9001; the activity must forward its result to onActivityResult, which passes the chosen account
 * to firebaseAuthWithGoogle. That method links the Google credential to the current user, or, when
 * the account already belongs to another user, offers to switch to that user. Outcomes reach the
 * SignInManagerListener as onSignedIn(uid), onStatusChanged(status) or onConnectionFailed.
 */
package ism.game.guessthekanji.services;

import android.content.Intent;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserProfileChangeRequest;

import ism.game.guessthekanji.R;

public class GoogleSignInManager implements GoogleApiClient.OnConnectionFailedListener, SignInManager {
    private final FragmentActivity activity;
    private final FirebaseAuth auth;
    private final SignInManagerListener listener;
    private final GoogleApiClient apiClient;

    public GoogleSignInManager(FragmentActivity activity, SignInManagerListener listener) {
        this.activity = activity;
        this.auth = FirebaseAuth.getInstance();
        this.listener = listener;

        // Configure Google Sign In
        GoogleSignInOptions.Builder gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
                // An ID token is requested so that firebaseAuthWithGoogle can turn
                // account.getIdToken() into a Firebase credential.
                gso.requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com");
        GoogleSignInOptions options = gso.build();

        GoogleApiClient.Builder builder =
                new GoogleApiClient.Builder(activity);
        // With auto-manage the client connects and disconnects with the activity's lifecycle, and
        // connection failures are sent to this object's onConnectionFailed.
        builder.enableAutoManage(activity, this);
        builder.addApi(Auth.GOOGLE_SIGN_IN_API, options);
        this.apiClient = builder.build();
    }

    @Override
    public boolean isSignedIn() {
        // True only when a current user exists and isAnonymous() is true; both no user and a
        // non-anonymous user give false.
        return auth.getCurrentUser() != null && auth.getCurrentUser().isAnonymous();
    }

    @Override
    public String getDisplayName(){
        if(auth.getCurrentUser() != null)
            return auth.getCurrentUser().getDisplayName();
        return null;
    }

    @Override
    public boolean isAuthReady() {
        // True for any current user, anonymous or not.
        return this.auth != null && this.auth.getCurrentUser() != null;
    }

    @Override
    public void startSignIn(){
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
        // The request code 9001 must match the check in onActivityResult, or the picker's result
        // is ignored.
        activity.startActivityForResult(signInIntent, 9001);
        // Logged as a menu login when the picker opens, before it is known whether sign-in
        // succeeds.
        AppContainer.getInstance().getAnalytics().logLogin(true);
    }

    @Override
    public void signIn() {
        if (auth.getCurrentUser() == null) {
            Crashlytics.log(Log.VERBOSE, "GTK", "Starting loging process...");
            // The listener is bound to the activity, so it is dropped if the activity stops before
            // the task finishes.
            auth.signInAnonymously().addOnCompleteListener(activity, task -> {
                Crashlytics.log(Log.DEBUG, "GTK", "signInAnonymously:onComplete:" + task.isSuccessful());
                // If sign in fails, display a message to the user.
                if (!task.isSuccessful()) {
                    Crashlytics.log(Log.WARN, "GTK", "signInAnonymously::fail");
                    Crashlytics.logException(task.getException());

                    // On failure only a dialog is shown and the listener gets no callback, so the
                    // caller stays without a user id.
                    AlertDialog.Builder b = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
                    b.setMessage(R.string.error_signin);
                    b.setTitle("Connection error");
                    b.setPositiveButton(android.R.string.ok, (dialog, which) ->
                            dialog.dismiss());
                    b.create().show();
                }
                else if(auth.getCurrentUser() != null)
                    listener.onSignedIn(auth.getCurrentUser().getUid());
            });
        }
        else {
            Crashlytics.log(Log.VERBOSE, "GTK", "User already logged in");
            // A user for whom isAnonymous() is false is reported as BACK before onSignedIn.
            if (!auth.getCurrentUser().isAnonymous())
                listener.onStatusChanged(SignInManagerListener.GOOGLE_SIGNIN_STATUS.BACK);
            
            // Reached for every existing user, anonymous or not, so a returning player gets
            // onSignedIn without any network call.
            listener.onSignedIn(auth.getCurrentUser().getUid());
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Any connection failure of the Google API client is passed straight to the listener.
        listener.onConnectionFailed();
    }

    private void firebaseAuthWithGoogle(final GoogleSignInAccount acct) {
        // Only the ID token is passed; the access token argument is null.
        final AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        // Without a current user the credential is passed to signInWithCredential directly; no listener is
        // attached, so this branch sends no status callback.
        if (auth.getCurrentUser() == null){
            auth.signInWithCredential(credential);
        }
        else {
            // With a current user the credential goes through getCurrentUser().linkWithCredential, and both listeners below
            // watch the same task.
            Task<AuthResult> task = auth.getCurrentUser().linkWithCredential(credential);
            // On success the Google display name is copied onto the Firebase user before
            // FIRST_LOGIN is sent. updateProfile is not awaited, so the listener may run before
            // the new name is saved.
            task.addOnCompleteListener(activity, linkTask -> {
                if (linkTask.isSuccessful()) {
                    Crashlytics.log(Log.DEBUG, "GTK", "signInWithCredential:success");
                    //Set user's name
                    FirebaseUser user = auth.getCurrentUser();
                    UserProfileChangeRequest.Builder profileUpdates = new UserProfileChangeRequest.Builder();
                    profileUpdates.setDisplayName(acct.getDisplayName());
                    user.updateProfile(profileUpdates.build());

                    listener.onStatusChanged(SignInManagerListener.GOOGLE_SIGNIN_STATUS.FIRST_LOGIN);
                }
                else {
                    Crashlytics.log(Log.WARN, "GTK", "signInWithCredential:failure");
                    Crashlytics.logException(linkTask.getException());
                }
            });
            // The account is already linked to another user: offer to switch to it
            task.addOnFailureListener(activity, e -> {
                // This failure listener and the complete listener watch the same task. Only a user
                // collision opens the switch dialog; every other failure is just logged by the
                // complete listener.
                if (e instanceof FirebaseAuthUserCollisionException) {

                    AlertDialog.Builder b = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
                    b.setMessage("You have already played this game with this Google account. Do you want to load your progress?");
                    // Choosing yes signs in with the same credential, replacing the current user.
                    // onSignedIn is sent only if a user exists afterwards, but RELOGIN is sent
                    // even when that sign-in fails.
                    b.setPositiveButton(android.R.string.yes, (dialog, which) ->
                            auth.signInWithCredential(credential).addOnCompleteListener(activity, signInTask -> {
                                if (isAuthReady())
                                    listener.onSignedIn(auth.getCurrentUser().getUid());
                                listener.onStatusChanged(SignInManagerListener.GOOGLE_SIGNIN_STATUS.RELOGIN);
                            }));
                    b.setNegativeButton(android.R.string.no, (dialog, which) ->
                            dialog.dismiss());
                    b.show();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 9001) {
            // Only results for request code 9001 are handled; resultCode is not read.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = result.getSignInAccount();
                // A successful result without an account is dropped with no callback.
                if(account != null)
                    firebaseAuthWithGoogle(account);
            } else {
                // Google Sign In failed
                Crashlytics.log(Log.ERROR, "GTK", "Authentication failed:");
            }
        }
    }
}

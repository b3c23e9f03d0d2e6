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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserProfileChangeRequest;

import ism.game.guessthekanji.R;

/**
 * Bridges Google sign-in to Firebase Auth; requests started here come back through
 * onActivityResult with request code 9001.
 */
public class GoogleSignInManager implements GoogleApiClient.OnConnectionFailedListener, SignInManager2 {
    private final FragmentActivity activity;
    private final FirebaseAuth auth;
    private final SignInManagerListener listener;
    private final GoogleApiClient apiClient;

    public GoogleSignInManager(FragmentActivity activity, SignInManagerListener listener) {
        this.activity = activity;
        this.auth = FirebaseAuth.getInstance();
        this.listener = listener;

        // Configure Google Sign In
        GoogleSignInOptions.Builder gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.f);
                gso.a("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com");
        GoogleSignInOptions options = gso.a();

        GoogleApiClient.Builder builder =
                new GoogleApiClient.Builder(activity);
        // Auto-managing ties the API client's connection to the activity lifecycle and routes
        // connection failures to onConnectionFailed.
        builder.enableAutoManage(activity, this);
        builder.addApi(Auth.g, options);
        this.apiClient = builder.a();
    }

    @Override
    public boolean isSignedIn() {
        return auth.a() != null && auth.a().C();
    }

    @Override
    public String getUid(){
        if(auth.a() != null)
            return auth.a().p();
        return null;
    }

    @Override
    public boolean isAuthReady() {
        return this.auth != null && this.auth.a() != null;
    }

    @Override
    public void startSignIn(){
        Intent signInIntent = Auth.j.a(apiClient);
        // The request code 9001 must match the one checked in onActivityResult, or the result is
        // ignored.
        activity.startActivityForResult(signInIntent, 9001);
        AppContainer.getInstance().getAnalytics().logLogin(true);
    }

    @Override
    public void signIn() {
        // With no current user an anonymous account is created first; otherwise the existing user
        // is reused and reported straight away.
        if (auth.a() == null) {
            Crashlytics.log(Log.VERBOSE, "GTK", "Starting loging process...");
            auth.b().addOnCompleteListener(activity, (OnCompleteListener<AuthResult>) task -> {
                Crashlytics.log(Log.DEBUG, "GTK", "signInAnonymously:onComplete:" + task.e());
                // If sign in fails, display a message to the user.
                if (!task.e()) {
                    Crashlytics.log(Log.WARN, "GTK", "signInAnonymously::fail");
                    Crashlytics.logException(task.a());

                    AlertDialog.Builder b = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
                    b.a(R.string.error_signin);
                    b.b("Connection error");
                    b.b(android.R.string.ok, (dialog, which) ->
                            dialog.dismiss());
                    b.a().show();
                }
                else if(auth.a() != null)
                    listener.onSignedIn(auth.a().t());
            });
        }
        else {
            Crashlytics.log(Log.VERBOSE, "GTK", "User already logged in");
            // A user for whom C() is false is reported as BACK before onSignedIn.
            if (!auth.a().C())
                listener.onStatusChanged(SignInManagerListener.GOOGLE_SIGNIN_STATUS.BACK);
            
            listener.onSignedIn(auth.a().t());
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        listener.onConnectionFailed();
    }

    private void firebaseAuthWithGoogle(final GoogleSignInAccount acct) {
        final AuthCredential credential = GoogleAuthProvider.getCredential(acct.D(), null);
        // Without a current user the credential is passed to auth.a directly; no listener is
        // attached, so this branch sends no status callback.
        if (auth.a() == null){
            auth.a(credential);
        }
        else {
            // With a current user the credential goes through auth.a().a, and both listeners below
            // watch the same task.
            Task<AuthResult> task = auth.a().a(credential);
            task.addOnCompleteListener(activity, (OnCompleteListener<AuthResult>) task1 -> {
                if (task1.e()) {
                    Crashlytics.log(Log.DEBUG, "GTK", "signInWithCredential:success");
                    //Set user's name
                    FirebaseUser user = auth.a();
                    UserProfileChangeRequest.Builder profileUpdates = new UserProfileChangeRequest.Builder();
                    profileUpdates.setDisplayName(acct.q());
                    user.updateProfile(profileUpdates.a());

                    listener.onStatusChanged(SignInManagerListener.GOOGLE_SIGNIN_STATUS.FIRST_LOGIN);
                }
                else {
                    Crashlytics.log(Log.WARN, "GTK", "signInWithCredential:failure");
                    Crashlytics.logException(task1.a());
                }
            });
            // The account is already linked to another user: offer to switch to it
            task.addOnFailureListener(activity, e -> {
                if (e instanceof FirebaseAuthUserCollisionException) {

                    AlertDialog.Builder b = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
                    b.a("You have already played this game with this Google account. Do you want to load your progress?");
                    b.b(android.R.string.yes, (dialog, which) ->
                            auth.a(credential).addOnCompleteListener(activity, (OnCompleteListener<AuthResult>) task12 -> {
                                if (isAuthReady())
                                    listener.onSignedIn(auth.a().t());
                                // RELOGIN is sent even when isAuthReady is false after the switch.
                                listener.onStatusChanged(SignInManagerListener.GOOGLE_SIGNIN_STATUS.RELOGIN);
                            }));
                    b.a(android.R.string.no, (dialog, which) ->
                            dialog.dismiss());
                    b.c();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 9001) {
            GoogleSignInResult result = Auth.j.getSignInResultFromIntent(data);
            if (result.b()) {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = result.a();
                // A successful result with a null account is ignored silently.
                if(account != null)
                    firebaseAuthWithGoogle(account);
            } else {
                // Google Sign In failed
                Crashlytics.log(Log.ERROR, "GTK", "Authentication failed:");
            }
        }
    }
}

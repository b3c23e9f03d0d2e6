/*
 * Drives Google sign-in through the activity's menu and feeds the sign-in screen a chosen result.
 * It then checks the current Firebase user, the toasts, the menu and the stored progress. One test
 * links the anonymous player to an account and restarts. The other signs in a fresh player with an
 * account an earlier player already linked, accepts the dialog and expects that progress to load.
 */
package ism.game.guessthekanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import ism.game.guessthekanji.data.Repository;
import ism.game.guessthekanji.data.progress.UserStorage;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GoogleSignInTest extends AppTest {
    /** Starts Google sign-in from the menu and answers it with the account the player picks, if any. */
    private void signInWithGoogle(Intent pickedAccount) {
        selectMenu("Sign in with Google");
        // The menu item must start an activity for result with request code 9001. The picked
        // account comes back to it as a RESULT_OK intent, and idle lets the sign-in work finish.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9001, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, pickedAccount);
        idle(100);
    }

    /**
     * The extras carry an id token and a display name, and reusing a token reuses the account.
     */
    private static Intent account(String idToken, String name) {
        return new Intent().putExtra("idToken", idToken).putExtra("displayName", name);
    }

    @Test
    public void linkingKeepsThePlayerAndALaterStartWelcomesBack() {
        start();
        FirebaseUser player = FirebaseAuth.getInstance().getCurrentUser();

        // An empty result carries no account, so the player stays anonymous and no toast appears.
        signInWithGoogle(new Intent());
        assertTrue(player.isAnonymous());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Linking upgrades the same FirebaseUser object instead of replacing it, gives it the name
        // and hides the menu item.
        signInWithGoogle(account("token-kenji", "Kenji"));
        assertFalse(player.isAnonymous());
        assertEquals("Kenji", player.getDisplayName());
        assertEquals(player, FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("Signed in with Google", ShadowToast.getTextOfLatestToast());
        assertFalse(menuItem("Sign in with Google").isVisible());

        // After a restart the linked user is still the current user and is greeted.
        closeActivity();
        start();
        assertEquals("Welcome back", ShadowToast.getTextOfLatestToast());
        assertEquals(player, FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void anAccountOfAnotherPlayerOffersToLoadItsProgress() {
        start();
        signInWithGoogle(account("token-ana", "Ana"));
        // The first player's uid is kept so it can be compared once that account is loaded again
        // after sign-out.
        String ana = FirebaseAuth.getInstance().getCurrentUser().getUid();
        closeActivity();
        FirebaseAuth.getInstance().signOut();

        start();
        // Kept to show that accepting the dialog swaps in a different storage.
        UserStorage newPlayerStorage = Repository.INSTANCE.getStorage();
        signInWithGoogle(account("token-ana", "Ana"));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("You have already played this game with this Google account. Do you want to load your progress?",
                text(message));
        // Accepting switches the current user to the earlier uid, replaces the storage and marks
        // the repository data LOADED.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        idle(100);
        assertEquals(ana, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals("Your progress was loaded", ShadowToast.getTextOfLatestToast());
        assertTrue(Repository.INSTANCE.getStorage() != newPlayerStorage);
        assertEquals(Repository.DataStatus.LOADED, Repository.INSTANCE.getDataStatus().getValue());
    }
}

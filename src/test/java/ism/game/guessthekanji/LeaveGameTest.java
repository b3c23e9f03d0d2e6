/*
 * Checks that pressing back during a game asks for confirmation. Declining keeps the game screen
 * and a running game, while accepting returns to the level screen and removes the game's card.
 */
package ism.game.guessthekanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import ism.game.guessthekanji.data.Game;
import ism.game.guessthekanji.view.GameScreenFragment;
import ism.game.guessthekanji.view.LevelScreen;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LeaveGameTest extends AppTest {
    @Test
    public void backAsksBeforeStoppingTheGame() {
        start();
        playLevel(1, 0);

        activity.onBackPressed();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Do you want to stop this game?", text(message));
        // Declining must leave the game untouched and still PLAYING.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(topScreen() instanceof GameScreenFragment);
        assertEquals(Game.STATE.PLAYING, state().getStatus());

        activity.onBackPressed();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Accepting puts LevelScreen on top and leaves no card behind.
        assertTrue(topScreen() instanceof LevelScreen);
        assertNull(card());
    }
}

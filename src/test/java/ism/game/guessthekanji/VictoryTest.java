package ism.game.guessthekanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import ism.game.guessthekanji.data.Game;
import ism.game.guessthekanji.data.LevelIndex;
import ism.game.guessthekanji.data.Repository;
import ism.game.guessthekanji.data.db.QuestionRecord;
import ism.game.guessthekanji.view.CongratulationsScreen;
import ism.game.guessthekanji.view.KanjiDetails;
import ism.game.guessthekanji.view.LevelScreen;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the first level of world 1 to a win and checks what victory brings. The level is marked
 * completed and the next one enabled, and the congratulations card shows an answer grid, stats, a
 * tutorial and kanji details. The two ways on are also checked: Continue leads into the next level
 * with a fresh game state, and Back returns to the level map.
 */
public class VictoryTest extends AppTest {
    /** Level 1 of world 1 takes four right answers. */
    private void winFirstLevel() {
        start();
        // Index 0 is the first level: LevelIndex("1", 0) is the level checked as completed after
        // the win.
        playLevel(1, 0);
        for (int i = 0; i < 4; i++) {
            answerRightAndWait();
        }
        assertEquals(Game.STATE.VICTORY, state().getStatus());
        // The wait covers both the card being swapped in and its view being created, since the
        // checks read views from it. The idle then lets work posted after creation run.
        waitFor(() -> card() instanceof CongratulationsScreen && card().getView() != null);
        idle(500);
    }

    @Test
    public void victoryOpensTheNextLevelShowsTheAnswersAndContinues() {
        winFirstLevel();
        assertTrue(Repository.INSTANCE.getLevelStatus(new LevelIndex("1", 0)).getValue().getCompleted());
        assertTrue(Repository.INSTANCE.getLevelStatus(new LevelIndex("1", 1)).getValue().getEnabled());

        View congrats = card().getView();
        GridView grid = congrats.findViewById(R.id.kanji_grid);
        // Four right answers out of four give four grid cells, "4 answers" and "100% right"; the
        // time per answer varies, so only its suffix is checked.
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("4 answers", text(congrats.findViewById(R.id.lbl_stats_kanji_num)));
        assertEquals("100% right", text(congrats.findViewById(R.id.lbl_stats_kanji_pct)));
        assertTrue(text(congrats.findViewById(R.id.lbl_stats_kanji_time)).endsWith(" s per answer"));
        assertEquals(View.VISIBLE, view(R.id.but_continue).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.but_back).getVisibility());

        // A tutorial dialog shows over the card. Clicking anywhere on its layout closes it, and
        // this happens before a grid cell is clicked.
        Dialog tutorial = ShadowDialog.getLatestDialog();
        assertNotNull(tutorial.findViewById(R.id.tutorial_click_kanji));
        tutorial.findViewById(R.id.tutorial_layout).performClick();
        assertFalse(tutorial.isShowing());

        // A cell opens the details of its kanji.
        QuestionRecord first = (QuestionRecord) grid.getAdapter().getItem(0);
        grid.getChildAt(0).performClick();
        idle(500);
        Fragment details = activity.getSupportFragmentManager().findFragmentByTag("kanji_details_dialog");
        assertTrue(details instanceof KanjiDetails);
        assertEquals(first.kanji, text(details.getView().findViewById(R.id.kd_lbl_kanji)));
        details.getView().findViewById(R.id.frameLayout).performClick();
        idle(500);

        click(R.id.but_continue);
        idle(500);
        waitForQuestionCard();
        // Continue moves the game to the next level index and resets the state to the initial one.
        // The Continue button hides again once a question card is back.
        assertEquals(new LevelIndex("1", 1), game().getLevel().getValue());
        assertEquals(Game.GameState.Companion.getInitial(), state());
        assertEquals(View.GONE, view(R.id.but_continue).getVisibility());
    }

    @Test
    public void backAfterVictoryReturnsToTheLevelMap() {
        winFirstLevel();
        click(R.id.but_back);
        idle(500);
        // Back removes the card and shows the level map. There, level 2's button, which the win
        // just enabled, now carries a background tint.
        assertTrue(topScreen() instanceof LevelScreen);
        assertNull(card());
        assertNotNull(ViewCompat.getBackgroundTintList(view(R.id.level_btn_2)));
    }
}

/*
 * Checks that a running game survives recreation of the activity. The level, the game state, the
 * current question with its button order, the progress bar and the hearts must all come back, and
 * the restored card must still take answers. The second test saves the view model while the first
 * question is still loading and restores the bundle into a fresh view model, which must then
 * produce a question.
 */
package ism.game.guessthekanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.widget.ProgressBar;

import ism.game.guessthekanji.data.Game;
import ism.game.guessthekanji.data.LevelIndex;
import ism.game.guessthekanji.data.db.QuestionRecord;
import ism.game.guessthekanji.view.viewmodel.GameScreenViewModel;

import org.junit.Test;

public class RecreationTest extends AppTest {
    @Test
    public void recreatingTheActivityKeepsTheGame() {
        start();
        playLevel(1, 0);
        answerRightAndWait();
        answerWrongAndResume();
        // One right and one wrong answer give a state with progress and a lost heart to compare
        // after recreation.
        Game.GameState before = state();
        QuestionRecord question = question().toRecord();

        controller.recreate();
        // recreate replaces the activity, so the field is pointed at the new one before any view
        // is read.
        activity = controller.get();
        waitForQuestionCard();
        idle(1000);
        assertEquals(new LevelIndex("1", 0), game().getLevel().getValue());
        assertEquals(before, state());
        assertEquals(question.kanji, question().toRecord().kanji);
        // The same kanji and button order show the question was restored rather than drawn anew.
        assertEquals(question.button_order, question().toRecord().button_order);
        assertEquals(100, ((ProgressBar) view(R.id.pbar_exp)).getProgress());
        assertEquals(0.2f, view(R.id.img_heart_3).getAlpha(), 0.01);

        // The restored card still takes answers.
        answerRightAndWait();
        // The second right answer brings progress from 1 to 2.
        assertEquals(2, state().getProgress());
    }

    @Test
    public void aGameSavedWhileItsFirstQuestionLoadsGetsAQuestionWhenRestored() {
        start();
        click(R.id.sekai_btn_1);
        // Clicked without waiting, so no question exists yet when the state is saved.
        view(R.id.level_btn_1).performClick();
        assertNull(question());
        Bundle saved = new Bundle();
        game().saveState(saved);

        // A new process restores the screen into a new view model.
        GameScreenViewModel restored = new GameScreenViewModel();
        restored.restoreState(saved);
        assertEquals(new LevelIndex("1", 0), restored.getLevel().getValue());
        waitFor(() -> restored.getQuestion().getValue() != null);
    }
}

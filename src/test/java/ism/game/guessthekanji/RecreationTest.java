package ism.game.guessthekanji;

import static org.junit.Assert.assertEquals;

import android.widget.ProgressBar;

import ism.game.guessthekanji.data.Game;
import ism.game.guessthekanji.data.LevelIndex;
import ism.game.guessthekanji.data.db.QuestionRecord;

import org.junit.Test;

public class RecreationTest extends AppTest {
    @Test
    public void recreatingTheActivityKeepsTheGame() {
        start();
        playLevel(1, 0);
        answerRightAndWait();
        answerWrongAndResume();
        Game.GameState before = state();
        QuestionRecord question = question().toRecord();

        controller.recreate();
        activity = controller.get();
        waitForQuestionCard();
        idle(1000);
        assertEquals(new LevelIndex("1", 0), game().getLevel().getValue());
        assertEquals(before, state());
        assertEquals(question.kanji, question().toRecord().kanji);
        assertEquals(question.button_order, question().toRecord().button_order);
        assertEquals(100, ((ProgressBar) view(R.id.pbar_exp)).getProgress());
        assertEquals(0.2f, view(R.id.img_heart_3).getAlpha(), 0.01);

        // The restored card still takes answers.
        answerRightAndWait();
        assertEquals(2, state().getProgress());
    }
}

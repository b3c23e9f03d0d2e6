package ism.game.guessthekanji;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ProgressBar;

import ism.game.guessthekanji.data.Game;
import ism.game.guessthekanji.data.LevelIndex;

import org.junit.Test;

public class DefeatTest extends AppTest {
    @Test
    public void threeWrongAnswersEndTheGameAndNewGameRestartsIt() {
        start();
        playLevel(1, 0);
        answerRightAndWait();
        answerWrongAndResume();
        answerWrongAndResume();
        answer(false);
        assertEquals(Game.STATE.DEFEAT, state().getStatus());
        idle(2000);
        assertEquals(View.VISIBLE, view(R.id.lbl_game_over).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.but_new_game).getVisibility());
        assertEquals(0.2f, view(R.id.img_heart_1).getAlpha(), 0.01);

        click(R.id.but_new_game);
        idle(500);
        waitForQuestionCard();
        assertEquals(new LevelIndex("1", 0), game().getLevel().getValue());
        assertEquals(Game.GameState.Companion.getInitial(), state());
        assertEquals(View.GONE, view(R.id.lbl_game_over).getVisibility());
        assertEquals(0, ((ProgressBar) view(R.id.pbar_exp)).getProgress());
        assertEquals(1f, view(R.id.img_heart_1).getAlpha(), 0);
    }
}

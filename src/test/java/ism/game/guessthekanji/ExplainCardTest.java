package ism.game.guessthekanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ism.game.guessthekanji.data.question.Question;
import ism.game.guessthekanji.view.ExplainFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ExplainCardTest extends AppTest {
    @Test
    public void wrongAnswerExplainsAndATapResumes() {
        start();
        playLevel(1, 0);
        Question question = question();
        answer(false);
        waitFor(() -> card() instanceof ExplainFragment && card().getView() != null);
        idle(1000);

        View explain = card().getView();
        assertEquals(question.getLiterals()[0], text(explain.findViewById(R.id.but_alt_correct).findViewById(R.id.but_lbl_kanji)));
        assertEquals(question.getLiterals()[1], text(explain.findViewById(R.id.but_alt_1).findViewById(R.id.but_lbl_kanji)));
        assertEquals(question.getMeanings()[1].toUpperCase(), text(explain.findViewById(R.id.but_alt_1).findViewById(R.id.but_lbl_description)));
        RecyclerView examples = explain.findViewById(R.id.explain_examples_1);
        assertEquals(2, examples.getAdapter().getItemCount());

        // The tutorial shows the first time; any tap on it closes it.
        Dialog tutorial = ShadowDialog.getLatestDialog();
        assertNotNull(tutorial.findViewById(R.id.tutorial_layout));
        assertTrue(tutorial.isShowing());
        tutorial.findViewById(R.id.tutorial_button).performClick();
        assertFalse(tutorial.isShowing());

        tap(explain, 2, 2);
        waitForQuestionCard();
        assertTrue(question() != question);

        answer(false);
        waitFor(() -> card() instanceof ExplainFragment && card().getView() != null);
        idle(1000);
        assertSame(tutorial, ShadowDialog.getLatestDialog());
    }
}

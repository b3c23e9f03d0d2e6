/*
 * Opens the kanji details dialog from the explanation card that follows a wrong answer and checks
 * what it shows. One test taps the asked kanji inside an example word and checks its labels and
 * grid. It then taps 月 in the grid to switch the same dialog to that kanji and closes it. The
 * other empties the kanji's examples and opens the dialog directly, expecting empty lists.
 */
package ism.game.guessthekanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ism.game.guessthekanji.data.db.Kanji;
import ism.game.guessthekanji.view.ExplainFragment;
import ism.game.guessthekanji.view.KanjiDetails;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** Taps land on single characters, which takes real text measures. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KanjiDetailsTest extends AppTest {
    /**
     * The dialog is looked up by tag, so this gives null once it has been dismissed.
     */
    private Fragment details() {
        return activity.getSupportFragmentManager().findFragmentByTag("kanji_details_dialog");
    }

    /** The example's text view that shows the given character. */
    private static TextView exampleWith(RecyclerView examples, String character) {
        // Only rows the RecyclerView has laid out are its children, so an example beyond them is
        // not found, and the first matching row wins.
        for (int i = 0; i < examples.getChildCount(); i++) {
            TextView kanji = examples.getChildAt(i).findViewById(R.id.lbl_kanji);
            if (text(kanji).contains(character)) return kanji;
        }
        throw new AssertionError("no example shows " + character);
    }

    @Test
    public void exampleKanjiOpensDetailsThatSwitchAndClose() {
        start();
        playLevel(1, 0);
        Kanji kanji = question().getKanji();
        // A wrong answer is what brings up the ExplainFragment card with its example lists.
        answer(false);
        waitFor(() -> card() instanceof ExplainFragment && card().getView() != null);
        // Idle gives the card's lists time to lay out rows before they are searched.
        idle(1000);
        activity.getPreferences(0).edit().putBoolean("SHOW_EXPLAIN_TUTORIAL_2", false).apply();

        RecyclerView examples = card().getView().findViewById(R.id.explain_examples_1);
        TextView example = exampleWith(examples, kanji.getLiteral());
        tapCharacter(example, text(example).indexOf(kanji.getLiteral()));
        waitFor(() -> details() instanceof KanjiDetails && details().getView() != null);
        idle(500);

        // This view is held on to, because after the grid tap the same view must show 月, which
        // proves the dialog switches in place.
        TextView literal = details().getView().findViewById(R.id.kd_lbl_kanji);
        assertEquals(kanji.getLiteral(), text(literal));
        assertEquals("JLPT N5", text(details().getView().findViewById(R.id.kd_lbl_jlpt)));
        assertEquals("Grade 1", text(details().getView().findViewById(R.id.kd_lbl_grade)));
        assertEquals(kanji.getMeaning(), text(details().getView().findViewById(R.id.kd_lbl_meaning)));
        RecyclerView grid = details().getView().findViewById(R.id.kd_grid);
        // The asked kanji of level 1 shows three rows in its grid.
        assertEquals(3, grid.getAdapter().getItemCount());

        // Every number has a month among its words: 月 is a known kanji of world 2.
        TextView month = exampleWith(grid, "月");
        tapCharacter(month, text(month).indexOf("月"));
        assertEquals("月", text(literal));
        assertEquals("moon, month", text(details().getView().findViewById(R.id.kd_lbl_meaning)));

        // A click on frameLayout dismisses the dialog, and after idle the tag lookup finds
        // nothing.
        details().getView().findViewById(R.id.frameLayout).performClick();
        idle(500);
        assertNull(details());
    }

    @Test
    public void aKanjiWithoutExamplesIsExplainedAndDetailedWithAnEmptyGrid() {
        start();
        playLevel(1, 0);
        Kanji kanji = question().getKanji();
        // The lists are copied before being cleared, because the cleared Kanji is the same
        // instance the card and the dialog read.
        List<Kanji.KanjiExample> words = new ArrayList<>(kanji.getExamplesWords());
        List<Kanji.KanjiExample> sentences = new ArrayList<>(kanji.getExamplesSentences());
        kanji.getExamplesWords().clear();
        kanji.getExamplesSentences().clear();
        try {
            answer(false);
            waitFor(() -> card() instanceof ExplainFragment && card().getView() != null);
            idle(1000);
            RecyclerView examples = card().getView().findViewById(R.id.explain_examples_1);
            assertEquals(0, examples.getAdapter().getItemCount());

            ((ExplainFragment) card()).showKanjiDetails(kanji.getLiteral(), 0);
            waitFor(() -> details() instanceof KanjiDetails && details().getView() != null);
            assertEquals(kanji.getMeaning(), text(details().getView().findViewById(R.id.kd_lbl_meaning)));
            RecyclerView grid = details().getView().findViewById(R.id.kd_grid);
            assertEquals(0, grid.getAdapter().getItemCount());
        } finally {
            // The finally block puts the examples back even when an assertion fails, so the shared
            // Kanji is left as found.
            kanji.getExamplesWords().addAll(words);
            kanji.getExamplesSentences().addAll(sentences);
        }
    }
}

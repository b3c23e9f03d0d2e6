/*
 * Plays level 1 of world 1 and follows each answer into the screen and the repository: the
 * progress bar, the hearts, the kanji's counts and the group count on the map. The second test
 * watches the log to see which thread estimates ability after an answer.
 */
package ism.game.guessthekanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.DialogInterface;
import android.widget.ProgressBar;

import ism.game.guessthekanji.data.Repository;
import ism.game.guessthekanji.data.db.Kanji;
import ism.game.guessthekanji.data.question.Question;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicReference;

public class PlayLevelTest extends AppTest {
    @Test
    public void answersMoveProgressAndHeartsAndAreRecorded() {
        start();
        playLevel(1, 0);
        ProgressBar progress = view(R.id.pbar_exp);
        // A maximum of 400, with 100 added per right answer.
        assertEquals(400, progress.getMax());
        assertEquals(0, progress.getProgress());
        assertEquals(1f, view(R.id.img_heart_3).getAlpha(), 0);

        Question first = question();
        Kanji firstKanji = first.getKanji();
        answerRightAndWait();
        idle(1000);
        // The right answer brings a new question and is counted for the kanji and for its group in
        // world 1.
        assertEquals(100, progress.getProgress());
        assertNotSame(first, question());
        assertEquals(1, Repository.INSTANCE.getKanjiSeen(firstKanji.getLiteral()).getNum_correct());
        assertEquals(1, Repository.INSTANCE.getKanjiCount("1", firstKanji.getGroup()).getValue().getCorrect());

        Kanji secondKanji = question().getKanji();
        int seenBefore = Repository.INSTANCE.getKanjiSeen(secondKanji.getLiteral()).getNum_seen();
        answer(false);
        idle(1000);
        // A wrong answer dims the third heart to 0.2 and leaves the second full. It still adds to
        // the kanji's seen count but not to progress.
        assertEquals(2, state().getHp());
        assertEquals(0.2f, view(R.id.img_heart_3).getAlpha(), 0.01);
        assertEquals(1f, view(R.id.img_heart_2).getAlpha(), 0);
        assertEquals(seenBefore + 1, Repository.INSTANCE.getKanjiSeen(secondKanji.getLiteral()).getNum_seen());
        assertEquals(100, progress.getProgress());

        // The level map shows the group count the right answer earned.
        activity.onBackPressed();
        // Confirming the stop returns to the map, whose label counts the one right answer as 1/15.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1/15", text(view(R.id.txt_level_label_kanji_cnt)));
    }

    @Test
    public void theAbilityIsEstimatedOffTheMainThread() {
        start();
        playLevel(1, 0);
        AtomicReference<Thread> estimator = new AtomicReference<>();
        PrintStream log = ShadowLog.stream;
        // Swaps the log stream for one that records the thread printing the calculateAbility line.
        // Only println(String) is overridden, and the original stream is restored in finally.
        ShadowLog.stream = new PrintStream(new ByteArrayOutputStream()) {
            @Override
            public void println(String line) {
                if (line.contains("Repository::calculateAbility")) estimator.set(Thread.currentThread());
            }
        };
        try {
            answer(true);
            waitFor(() -> estimator.get() != null);
        } finally {
            ShadowLog.stream = log;
        }
        // The estimate must run on a thread other than the test's own.
        assertNotSame(Thread.currentThread(), estimator.get());
    }
}

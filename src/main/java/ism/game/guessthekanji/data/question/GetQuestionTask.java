/*
 * Picks one question for a level on a background thread, then hands it to the callback on the UI
 * thread. It builds several candidate questions. For each one it lowers the difficulty when the
 * kanji was seen or answered correctly recently, and scores it by Fisher information against the
 * stored ability for that kanji's world and group. Kanji already present in previousRecords are
 * penalized. The highest-scoring candidate wins.
 */
package ism.game.guessthekanji.data.question;

import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import ism.game.guessthekanji.data.Repository;
import ism.game.guessthekanji.data.db.KanjiSeen;
import ism.game.guessthekanji.data.db.Level;
import ism.game.guessthekanji.data.db.QuestionRecord;
import ism.game.guessthekanji.services.AppContainer;
import ism.game.guessthekanji.services.ProbabilityMath;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class GetQuestionTask extends AsyncTask<Void, Void, Question>
{
    public interface GetQuestionTaskResponse {
        void onQuestionReady(Question question);
    }

    private final Level level;
    private final List<QuestionRecord> previousRecords;
    private final GetQuestionTaskResponse callback;
    private Question result = null;

    public GetQuestionTask(Level level, List<QuestionRecord> previousRecords, GetQuestionTaskResponse callback) {
        this.level = level;
        this.previousRecords = previousRecords;
        this.callback = callback;
    }

    @Override
    protected Question doInBackground(Void... voids) {
        return pickQuestion(level);
    }

    @Override
    protected void onPostExecute(Question q) {
        // onPostExecute runs on the UI thread, so the callback may touch views; a null callback
        // just drops the result.
        this.result = q;
        if (callback != null) {
            callback.onQuestionReady(q);
        }
    }

    private Question pickQuestion(final Level level) {
        Question bestQuestion = null;
        // Sentinel below any expected score, so the first candidate normally wins at once. With
        // zero candidates, or every marginal at or below -999, bestQuestion stays null and null is
        // returned.
        double bestQuestionMarginal = -999;

        // Each pass draws an independent random question, so the same kanji can appear as several
        // candidates.
        for (int i = 0; i < level.getNumQuestions(); i++) {
            Question question = QuestionFactory.createQuestion(level, AppContainer.getInstance().getKanjis());

            // Retrieve how long ago the Kanji was seen or answered to adjust IRT attributes
            KanjiSeen seen = Repository.INSTANCE.getKanjiSeen(question.getKanji().getLiteral());
            long last_seen   = seen.getLast_seen();
            long last_correct = seen.getLast_correct();
            // Elapsed milliseconds over 86,400,000 ms per day; the floating divisor keeps
            // fractions, e.g. 12 hours gives 0.5 days.
            double days_seen = (Calendar.getInstance().getTimeInMillis() - last_seen)    / (24 * 60 * 60 * 1000.0);
            double days_correct = (Calendar.getInstance().getTimeInMillis() - last_correct) / (24 * 60 * 60 * 1000.0);

            double adjust_seen = 0;
            // A timestamp of 0 means the kanji was never seen, so it gets no adjustment.
            if (last_seen > 0) {
                // Decays from -3 right after being seen to -3/e ≈ -1.10 after 0.875 days,
                // approaching 0 later.
                adjust_seen = -3 * Math.exp(-days_seen / 0.875);
            }
            double adjust_correct = 0;
            if (last_correct > 0) {
                // Starts at -6.73 right after a correct answer and falls to about -2.48 after 8.65
                // days.
                adjust_correct = -6.73 * Math.exp(-days_correct / 8.65);
            }
            // Both terms are negative or zero, so recent exposure only ever lowers the effective
            // difficulty.
            question.setAdjustDifficulty(adjust_seen + adjust_correct);

            Crashlytics.log(Log.DEBUG, "IRT", String.format(Locale.US,
                                                            "Kanji seen: %1$s - seen: %2$.8f (%3$.2f) correct; %4$.8f (%5$.2f)",
                                                            question.getKanji().getLiteral(), days_seen, adjust_seen, days_correct, adjust_correct));

            // Choose the font for drawing the Kanji rotating in the 6 available fonts
            question.setFont((seen.getLast_font() + 1) % 6);

            // Calculate Fisher information marginal for question
            double questionMarginal =
                    ProbabilityMath.fisherInformation(question, Repository.INSTANCE.getAbility(question.getKanji().getWorld(), question.getKanji().getGroup()), true);

            if (previousRecords != null) {
                // Iterates an immutable snapshot of the list. Each matching record subtracts 1, so
                // a kanji recorded twice loses 2.
                for (QuestionRecord record : com.google.common.collect.ImmutableList.copyOf(previousRecords)) {
                    if (record.kanji.equals(question.getKanji().getLiteral())) {
                        questionMarginal -= 1;
                        Crashlytics.log(Log.VERBOSE, "GTK", "reducing marginal for kanji " + question.getKanji().getLiteral());
                    }
                }
            }

            Crashlytics.log(Log.VERBOSE, "IRT",
                            String.format(Locale.US,
                                          "Kanji %1$s - difficulty %2$2.4f - marginal %3$2.4f - ability %4$2.4f",
                                          question.getKanji().getLiteral(), question.getEffectiveDifficulty(true), questionMarginal, Repository.INSTANCE.getAbility(question.getKanji().getWorld(), question.getKanji().getGroup())));

            // Strict comparison keeps the earliest candidate when two scores tie.
            if (questionMarginal > bestQuestionMarginal) {
                bestQuestion = question;
                bestQuestionMarginal = questionMarginal;
            }
        }

        // Logs "null" when no candidate beat the sentinel.
        Crashlytics
                .log(Log.VERBOSE, "GTK", String.format(Locale.US, "Final chosen question: %1$s - marginal %2$2.4f", (bestQuestion != null) ? bestQuestion.toString() : null, bestQuestionMarginal));

        return bestQuestion;
    }
}

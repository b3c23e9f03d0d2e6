/*
 * Tracks how often one kanji has been shown and answered correctly, with first and last times for
 * each. It also stores the font index used the last time the kanji was shown. Times are
 * milliseconds from the Calendar clock, and -1 means the event has not happened yet.
 */
package ism.game.guessthekanji.data.db;

import ism.game.guessthekanji.data.question.QuestionFactory;

import java.util.Calendar;

public class KanjiSeen {
    private int num_seen = 0;
    private int num_correct = 0;
    private long first_seen = -1;
    private long first_correct = -1;
    private long last_seen = -1;
    private long last_correct = -1;
    /**
     * A new record starts with an index taken from QuestionFactory.nextRandomIndex() rather than a
     * fixed value.
     */
    private int last_font = QuestionFactory.nextRandomIndex();

    public long getFirst_correct() {
        return first_correct;
    }

    public long getFirst_seen() {
        return first_seen;
    }

    public long getLast_correct() {
        return last_correct;
    }

    public int getLast_font() {
        return last_font;
    }

    public long getLast_seen() {
        return last_seen;
    }

    public int getNum_correct() {
        return num_correct;
    }

    public int getNum_seen() {
        return num_seen;
    }

    /**
     * Records one showing of the kanji. The first call sets first_seen, and first_correct is set
     * only on the first correct answer. For example, calls (false), (true), (true) leave
     * num_seen=3 and num_correct=2, with first_correct set at the second call. This method stores
     * font without the range check that setLast_font applies.
     */
    public void seen(boolean correct, int font) {
        final long now = Calendar.getInstance().getTimeInMillis();

        last_seen = now;
        last_font = font;

        num_seen += 1;
        if (first_seen < 0) {
            first_seen = now;
        }
        if (correct) {
            last_correct = now;
            num_correct += 1;
            if (first_correct < 0) {
                first_correct = now;
            }
        }
    }

    /**
     * Accepts only 0 through 5 and throws InvalidFontException for anything else.
     */
    public void setLast_font(int font) {
        if (font < 0 || font >= 6) {
            throw new InvalidFontException();
        }
        this.last_font = font;
    }

    /**
     * This is a non-static inner class, so every instance is tied to the KanjiSeen that created
     * it.
     */
    public class InvalidFontException extends RuntimeException {
    }
}

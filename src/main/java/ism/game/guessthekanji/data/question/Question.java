package ism.game.guessthekanji.data.question;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import ism.game.guessthekanji.data.db.Kanji;
import ism.game.guessthekanji.data.db.QuestionRecord;
import ism.game.guessthekanji.services.KanjiRepository;

import com.google.common.primitives.Ints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;

public abstract class Question
{
    // Members
    /**
     * The base {@link #difficulty difficulty} of this question, taken from the {@link #kanji kanji} or from a stored
     * record.
     */
    private final double difficulty;
    /**
     * The question is about this Kanji. It is the correct answer.
     */
    Kanji kanji;
    /**
     * The alternatives are wrong answers to {@link #kanji}.
     */
    Kanji[] alternatives;
    /**
     * Time at which the question was started or last resumed; {@code 0} while paused.
     */
    private long startTime = Calendar.getInstance().getTimeInMillis();
    /**
     * Adjustment added to {@link #difficulty} when the effective difficulty is requested, e.g. depending on how recently
     * the {@link #kanji kanji} was seen.
     */
    private double adjustDifficulty = 0;
    private double discriminant = 1.0;
    /**
     * Accumulated time spent on this question until it's answered, excluding pauses.
     */
    private long duration = 0;
    /**
     * When a question is answered it has two outcomes, answering it correctly or failing to answer it.
     */
    private boolean answered = false;
    private boolean correct = false;
    private final int[] buttonOrder;
    private int answer;
    private int font = 0;

    // Constructors
    Question(final Object arguments, final Iterable<Kanji> kanjis) {
        // This call runs before subclass field initializers, so overrides cannot rely on fields
        // set in their own declarations; it must fill kanji and alternatives before difficulty is
        // read.
        this.chooseKanjiAndAlternatives(arguments, kanjis);
        this.difficulty = kanji.getDifficulty();
        // Entries are a permutation of 0..3, the display position mapping for the four options,
        // where option 0 is always the correct kanji.
        buttonOrder = shuffleButtonOrder();
    }

    Question(final Iterable<Kanji> kanjis) {
        this(null, kanjis);
    }

    /**
     * Restores a stored question; each literal is resolved through the repository, so the stored
     * literals must still exist there.
     */
    Question(final KanjiRepository repo, final QuestionRecord question) {
        // Kanji and alternatives
        this.kanji = repo.findKanji(question.kanji);
        alternatives = new Kanji[3];
        alternatives[0] = repo.findKanji(question.alt_1);
        alternatives[1] = repo.findKanji(question.alt_2);
        alternatives[2] = repo.findKanji(question.alt_3);

        // IRT parameters
        this.difficulty = question.difficulty;
        this.discriminant = question.discriminant;
        this.answered = question.answered;
        this.correct = question.correct;
        this.duration = question.duration;
        this.adjustDifficulty = question.adjust_difficulty;
        this.answer = question.answer;

        this.font = question.font;

        // Records without a stored order get a fresh shuffle, so the button layout differs from
        // the one originally shown.
        if (question.button_order != null) {
            buttonOrder = Ints.toArray(question.button_order);
        }
        else {
            buttonOrder = shuffleButtonOrder();
        }
    }

    // Methods
    private int[] shuffleButtonOrder() {
        final ArrayList<Integer> integers = new ArrayList<>();
        integers.add(0);
        integers.add(1);
        integers.add(2);
        integers.add(3);
        Collections.shuffle(integers);

        return new int[]{integers.get(0), integers.get(1), integers.get(2), integers.get(3)};
    }

    /**
     * Consumes the iterator in order: the first accepted kanji becomes the answer, then the next
     * three accepted kanji that clash with no chosen literal or meaning. Running out of kanji
     * throws NoSuchElementException.
     */
    void chooseKanjiAndAlternatives(final Object arguments, final Iterable<Kanji> kanjis) {
        this.alternatives = new Kanji[3];

        final Iterator<Kanji> iterator = kanjis.iterator();
        Kanji kanji = iterator.next();

        // Choose a suitable Kanji
        while (!this.accepts(kanji)) {
            kanji = iterator.next();
        }
        this.kanji = kanji;

        // Choose suitable alternatives
        for (int i = 0; i < 3; i++) {
            // Choose a suitable Kanji
            Kanji alternative = iterator.next();
            // getLiterals and getMeanings skip null slots, so the unfilled alternatives do not
            // block a candidate.
            while (!this.accepts(alternative)
                   || Arrays.asList(this.getLiterals()).contains(alternative.getLiteral())
                   || Arrays.asList(this.getMeanings()).contains(alternative.getMeaning())) {
                alternative = iterator.next();
            }

            this.alternatives[i] = alternative;
        }
    }

    /**
     * Check if this type of question accepts the candidate {@link Kanji} as its {@link #kanji kanji} or as one of its
     * alternatives.
     *
     * @return {@code true}, if this question type accepts the candidate {@link Kanji},
     * {@code false} otherwise
     */
    abstract boolean accepts(final Kanji candidate);

    /**
     * The {@link #kanji kanji} to which question refers to.
     */
    public Kanji getKanji() {
        return this.kanji;
    }

    /**
     * The {@link #kanji kanji} followed by the three {@link #alternatives alternatives}.
     */
    public Kanji[] getOptions() {
        final Kanji[] options = new Kanji[4];

        options[0] = this.kanji;
        options[1] = this.alternatives[0];
        options[2] = this.alternatives[1];
        options[3] = this.alternatives[2];

        return options;
    }

    public double getDiscriminant() {
        return discriminant;
    }

    public int[] getButtonOrder() {
        return buttonOrder;
    }

    /**
     * Slots whose option is still null stay null; this happens while alternatives are being
     * chosen.
     */
    public String[] getMeanings() {
        final Kanji[] options = this.getOptions();
        final String[] result = new String[4];
        for (int i = 0; i < 4; i++) {
            if (options[i] != null) {
                result[i] = options[i].getMeaning();
            }
        }

        return result;
    }

    public String[] getLiterals() {
        final Kanji[] options = this.getOptions();
        final String[] result = new String[4];
        for (int i = 0; i < 4; i++) {
            if (options[i] != null) {
                result[i] = options[i].getLiteral();
            }
        }

        return result;
    }

    public String toString() {
        return "Question{"
               + "kanji=" + this.kanji
               + ", type=" + getClass().getCanonicalName()
               + ", dificulty=" + difficulty
               + ", adjust=" + adjustDifficulty
               + ", alternatives=" + Arrays.toString(this.alternatives)
               + '}';
    }

    public abstract String getQuestionText();

    public int getFont() {
        return font;
    }

    public void setFont(final int font) {
        this.font = font;
    }

    /**
     * Whether the answer choices of this Question are Kanji.
     */
    public abstract boolean choicesAreKanji();

    /**
     * Whether the Question asks for a reading or a meaning of the Kanji.
     */
    public abstract boolean usesReadingOrMeaning();

    /**
     * @return the {@link #difficulty difficulty} of this Question, plus {@link #adjustDifficulty adjustment}, if set
     */
    public double getEffectiveDifficulty(boolean include_adjust) {
        if (include_adjust) {
            return this.difficulty + this.adjustDifficulty;
        } else {
            return this.difficulty;
        }
    }

    /**
     * Register the answer from the user and return if it was correct.
     *
     * @return true if the answer is correct, false otherwise
     */
    public boolean answer(int i) {
        if (this.isAnswered()) {
            throw new RuntimeException(String.format("Trying to answer question %1$s twice", this.getKanji()));
        }
        // startTime is 0 only after pause() and before resume().
        if (startTime == 0) {
            throw new RuntimeException("This question wasn't started!");
        }

        answered = true;
        correct = (i == 0);

        // Adds only the running stretch, so time spent paused is not counted.
        this.duration += Calendar.getInstance().getTimeInMillis() - startTime;
        this.answer = i;

        Crashlytics.log(Log.VERBOSE, "GTK", "*** QUESTION ANSWERED    Duration = " + this.duration);

        return correct;
    }

    public abstract int getType();

    public abstract int getLabelResId();

    public boolean isAnswered() {
        return answered;
    }

    public boolean isCorrect() {
        return correct;
    }

    /**
     * Calling pause twice in a row adds the current epoch millis to duration, since startTime is
     * already 0.
     */
    public void pause() {
        duration += Calendar.getInstance().getTimeInMillis() - startTime;
        startTime = 0;
        Crashlytics.log(Log.VERBOSE, "GTK-QUESTION", "Question::questionPaused duration = " + duration);
    }

    public void resume() {
        startTime = Calendar.getInstance().getTimeInMillis();
        Crashlytics.log(Log.VERBOSE, "GTK-QUESTION", "Question::questionResumed startTime = " + startTime + " duration = " + duration);
    }

    public abstract boolean isMultipleChoice();

    public abstract boolean isKanjiQuestion();

    public int getAnswer() {
        return answer;
    }

    /**
     * Requires all three alternatives to be set; the font and button order are stored so a
     * restored question looks the same.
     */
    public QuestionRecord toRecord() {
        final QuestionRecord record = new QuestionRecord();

        record.kanji = kanji.getLiteral();
        record.alt_1 = alternatives[0].getLiteral();
        record.alt_2 = alternatives[1].getLiteral();
        record.alt_3 = alternatives[2].getLiteral();
        record.type = this.getType();
        record.difficulty = this.difficulty;
        record.discriminant = this.discriminant;
        record.answered = this.answered;
        record.correct = this.correct;
        record.duration = this.duration;
        record.adjust_difficulty = this.adjustDifficulty;
        record.answer = this.answer;
        record.font = this.font;
        record.button_order = Ints.asList(buttonOrder);

        return record;
    }

    public abstract String getAnswerText();

    public void setAdjustDifficulty(final double adjustDifficulty) {
        this.adjustDifficulty = adjustDifficulty;
    }

    public double getAdjustDifficulty() {
        return adjustDifficulty;
    }

    /**
     * Compares every persisted field, so two questions with the same kanji but different timing
     * are unequal; startTime is not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Question question = (Question) o;

        if (Double.compare(question.difficulty, difficulty) != 0) {
            return false;
        }
        if (Double.compare(question.getAdjustDifficulty(), getAdjustDifficulty()) != 0) {
            return false;
        }
        if (Double.compare(question.getDiscriminant(), getDiscriminant()) != 0) {
            return false;
        }
        if (getDuration() != question.getDuration()) {
            return false;
        }
        if (isAnswered() != question.isAnswered()) {
            return false;
        }
        if (getAnswer() != question.getAnswer()) {
            return false;
        }
        if (isCorrect() != question.isCorrect()) {
            return false;
        }
        if (getFont() != question.getFont()) {
            return false;
        }
        if (!Objects.equals(getKanji(), question.getKanji())) {
            return false;
        }
        if (!Arrays.equals(getOptions(), question.getOptions())) {
            return false;
        }
        return Arrays.equals(buttonOrder, question.buttonOrder);
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(
                difficulty,
                getKanji(),
                getAdjustDifficulty(),
                getDiscriminant(),
                getDuration(),
                isAnswered(),
                getAnswer(),
                isCorrect(),
                getFont());
        // Arrays are mixed in separately because Objects.hash would hash array identity.
        result = 31 * result + Arrays.hashCode(getOptions());
        result = 31 * result + Arrays.hashCode(buttonOrder);
        return result;
    }

    // Annotation - definition
    public @interface LevelQuestionType
    {
        int MEANING = 0;
        int MEANING_KANJI = 1;
        int JAPANESE_ENGLISH = 2;
        int JAPANESE_EXAMPLE = 3;
        int READING = 4;
        int KANJI_EXAMPLE = 5;
    }
}

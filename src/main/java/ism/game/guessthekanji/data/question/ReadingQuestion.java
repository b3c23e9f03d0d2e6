/*
 * Question that shows a kanji and asks for one of its example readings; isMultipleChoice reports
 * false. One reading is fixed for each of the four options. The reading comes from a running seed,
 * which is reduced by each chosen kanji's reading count so that later options take different
 * offsets. The chosen indices live in readingIndices, are written to the record in option order,
 * and are read back when the question is restored. getMeanings is overridden to return readings,
 * so the base class's distinct-choice logic and any caller of getMeanings work on readings here.
 */
package ism.game.guessthekanji.data.question;

import ism.game.guessthekanji.R;
import ism.game.guessthekanji.data.db.Kanji;
import ism.game.guessthekanji.data.db.QuestionRecord;
import ism.game.guessthekanji.services.KanjiRepository;

import com.google.common.primitives.Ints;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

/**
 * This questions asks for the Reading {@link #getKanji() Kanji}.
 */
class ReadingQuestion extends Question
{
    // Members
    private HashMap<Kanji, Integer> readingIndices;
    /**
     * Running seed. It starts as the value passed to the constructor and is reduced after each
     * option is chosen.
     */
    private int seed;

    // Constructor
    ReadingQuestion(int random, final Iterable<Kanji> kanjis) {
        // The superclass constructor calls the overridden chooseKanjiAndAlternatives before this
        // body runs. The map created there survives because the field has no initializer, and the
        // check only covers the case where it was not created.
        super(random, kanjis);
        if (this.readingIndices == null) {
            this.readingIndices = new HashMap<>();
        }
    }

    ReadingQuestion(final KanjiRepository repo, final QuestionRecord question) {
        super(repo, question);

        // A record of this type must carry four reading indices, in the order kanji, then the
        // three alternatives.
        final int[] indices = Ints.toArray(Objects.requireNonNull(question.readings));
        if (this.readingIndices == null) {
            this.readingIndices = new HashMap<>();
        }

        // Intentionally requires the Kanji 'kanji' and 'alternatives[*] to be set
        this.readingIndices.put(this.getKanji(), indices[0]);
        this.readingIndices.put(this.alternatives[0], indices[1]);
        this.readingIndices.put(this.alternatives[1], indices[2]);
        this.readingIndices.put(this.alternatives[2], indices[3]);
    }

    /**
     * Resolves an index in order: a fixed index, then seed modulo the reading count, then -1 when
     * the kanji has no readings.
     */
    private Integer getReadingIndex(final Kanji kanji) {
        if (this.readingIndices.containsKey(kanji)) {
            return this.readingIndices.get(kanji);
        } else if (kanji.getExamplesReadings().size() > 0) {
            // Example: seed 10 with 4 readings gives 2.
            return this.seed % kanji.getExamplesReadings().size();
        } else {
            return -1;
        }
    }

    private String getReadingText(final Kanji kanji) {
        if (kanji == null) {
            return null;
        }

        // Returns null for a null kanji or an index of -1.
        final int index = this.getReadingIndex(kanji);
        if (index < 0) {
            return null;
        } else if (index >= kanji.getExamplesReadings().size()) {
            // A stored index beyond the kanji's reading list means the saved data and the kanji no
            // longer match.
            throw new RuntimeException("Couldn't get example readings for Kanji " + kanji + " and index " + index);
        } else {
            return kanji.getExamplesReadings().get(index).getJapanese();
        }
    }

    // Methods
    @Override
    void chooseKanjiAndAlternatives(final Object arguments, final Iterable<Kanji> kanjis) {
        // The seed arrives as the superclass's untyped argument, here a boxed Integer.
        if (arguments == null) {
            throw new RuntimeException("Trying to create RandomQuestion with null random seed");
        }

        if (this.readingIndices == null) {
            this.readingIndices = new HashMap<>();
        }
        // The (int) cast unboxes it.
        this.seed = (int) arguments;
        this.alternatives = new Kanji[3];

        final Iterator<Kanji> iterator = kanjis.iterator();
        Kanji kanji = iterator.next();

        // Choose a suitable Kanji
        while (!this.accepts(kanji)) {
            kanji = iterator.next();
        }
        this.kanji = kanji;
        int readingIndex = this.getReadingIndex(kanji);
        this.readingIndices.put(kanji, readingIndex);
        // Example: seed 10 and a kanji with 4 readings fix index 2, and the seed drops to 6 for
        // the next option.
        this.seed = this.seed - kanji.getExamplesReadings().size();

        // Choose suitable alternatives
        for (int i = 0; i < 3; i++) {
            // Choose a suitable Kanji
            Kanji alternative = iterator.next();
            // Rejects an alternative whose literal is already used, or whose reading equals one
            // already chosen. The seed has not changed yet, so the reading checked here is the one
            // fixed just below.
            while (!this.accepts(alternative)
                   || Arrays.asList(this.getLiterals()).contains(alternative.getLiteral())
                   || Arrays.asList(this.getMeanings()).contains(this.getReadingText(alternative))) {
                alternative = iterator.next();
            }
            readingIndex = this.getReadingIndex(alternative);

            this.alternatives[i] = alternative;
            this.readingIndices.put(alternative, readingIndex);
            this.seed = this.seed - alternative.getExamplesReadings().size();
        }
    }

    /**
     * Reports readings instead of meanings, so the choice buttons and the duplicate check use
     * reading text.
     */
    @Override
    public String[] getMeanings() {
        final Kanji[] options = this.getOptions();
        final String[] result = new String[4];
        for (int i = 0; i < 4; i++) {
            if (options[i] != null) {
                result[i] = this.getReadingText(options[i]);
            }
        }

        return result;
    }

    @Override
    public String getAnswerText() {
        // The English gloss of the answer kanji's fixed reading; null when no index was recorded.
        final Integer index = this.readingIndices.get(this.getKanji());
        if (index != null) {
            return this.getKanji().getExamplesReadings().get(index).getEnglish();
        } else {
            return null;
        }
    }

    @Override
    public String getQuestionText() {
        return this.getKanji().getLiteral();
    }

    @Override
    boolean accepts(final Kanji kanji) {
        // A kanji needs at least one example reading, which also keeps the modulo in
        // getReadingIndex from dividing by zero.
        return kanji.getExamplesReadings().size() > 0;
    }

    @Override
    public int getLabelResId() {
        return R.string.lbl_label_reading;
    }

    @Override
    public int getType() {
        return LevelQuestionType.READING;
    }

    @Override
    public boolean isKanjiQuestion() {
        return true;
    }

    @Override
    public boolean choicesAreKanji() {
        return false;
    }

    @Override
    public boolean usesReadingOrMeaning() {
        return true;
    }

    @Override
    public boolean isMultipleChoice() {
        // Reported as not multiple choice, unlike the other question types.
        return false;
    }

    /**
     * Writes indices in the same order the restoring constructor reads them, using -1 for any
     * option without a fixed index.
     */
    public QuestionRecord toRecord() {
        QuestionRecord record = super.toRecord();
        Integer[] idxs = new Integer[4];

        if (this.readingIndices.containsKey(this.getKanji())) {
            idxs[0] = this.readingIndices.get(this.getKanji());
        }
        else {
            idxs[0] = -1;
        }

        for (int i = 0; i < 3; i ++) {
            Kanji alt = this.alternatives[i];
            if (this.readingIndices.containsKey(alt)) {
                idxs[i+1] = this.readingIndices.get(alt);
            }
            else {
                idxs[i+1] = -1;
            }
        }

        record.readings = Arrays.asList(idxs);

        return record;
    }
}

/*
 * Base for questions that show one example word of the kanji with the kanji blanked out, and ask
 * which kanji fills the gap. Subclasses only decide how the chosen example is rendered as answer
 * text. The example index is fixed at construction and saved in the record.
 */
package ism.game.guessthekanji.data.question;

import ism.game.guessthekanji.R;
import ism.game.guessthekanji.data.db.Kanji;
import ism.game.guessthekanji.data.db.Kanji.KanjiExample;
import ism.game.guessthekanji.data.db.QuestionRecord;
import ism.game.guessthekanji.services.KanjiRepository;

import java.util.List;

abstract class KanjiExampleQuestion extends Question
{
    // Members
    private final int exampleIndex;

    // Constructor
    KanjiExampleQuestion(final int random, final Iterable<Kanji> kanjis) {
        super(kanjis);
        // The superclass constructor has already picked the kanji through accepts, so the list is
        // non-empty. Example: random 17 with 5 examples gives index 2. The factory passes
        // non-negative values, so the index stays in range.
        this.exampleIndex = random % this.getWordExamples(this.getKanji()).size();
    }

    KanjiExampleQuestion(final KanjiRepository repo, final QuestionRecord question) {
        super(repo, question);
        // A restored question reuses the saved index; a record whose example no longer exists
        // would fail later in get().
        this.exampleIndex = question.example;
    }

    // Methods
    @Override
    boolean accepts(final Kanji kanji) {
        return this.getWordExamples(kanji).size() > 0;
    }

    List<KanjiExample> getWordExamples(final Kanji kanji) {
        return kanji.getExamplesWords();
    }

    abstract String formatExample(final KanjiExample example);

    @Override
    public String getAnswerText() {
        return this.formatExample(this.getWordExamples(this.getKanji()).get(this.exampleIndex));
    }

    @Override
    public String getQuestionText() {
        // Every occurrence of the kanji's literal in the example word becomes a red underscore in
        // HTML.
        return this.getWordExamples(this.getKanji()).get(this.exampleIndex).getKanji().replace(this.getKanji().getLiteral(), "<FONT COLOR='RED'>_</FONT>");
    }

    @Override
    public int getLabelResId() {
        return R.string.lbl_label_example;
    }

    @Override
    public boolean isKanjiQuestion() {
        return true;
    }

    @Override
    public boolean choicesAreKanji() {
        return true;
    }

    @Override
    public boolean usesReadingOrMeaning() {
        return false;
    }

    @Override
    public boolean isMultipleChoice() {
        return true;
    }

    public QuestionRecord toRecord() {
        QuestionRecord record = super.toRecord();

        // Persisting the index lets fromRecord rebuild the same example.
        record.example = exampleIndex;

        return record;
    }
}

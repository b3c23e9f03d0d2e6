/*
 * Question that shows a kanji and asks the player to choose its meaning among four options taken
 * from the answer and its alternatives. The base class's duplicate check on meanings keeps the
 * four choices distinct.
 */
package ism.game.guessthekanji.data.question;

import ism.game.guessthekanji.R;
import ism.game.guessthekanji.data.db.Kanji;
import ism.game.guessthekanji.data.db.QuestionRecord;
import ism.game.guessthekanji.services.KanjiRepository;

class MeaningQuestion extends Question
{
    // Constructor
    MeaningQuestion(final Iterable<Kanji> kanjis) {
        super(kanjis);
    }

    MeaningQuestion(final KanjiRepository repo, final QuestionRecord question) {
        super(repo, question);
    }

    // Methods
    @Override
    boolean accepts(final Kanji kanji) {
        // Alternatives without a meaning would give an empty choice button, so they are skipped.
        return (kanji.getMeaning() != null) && !kanji.getMeaning().isEmpty();
    }

    @Override
    public String getAnswerText() {
        // Returns null because the chosen meaning is itself the answer; there is nothing extra to
        // show.
        return null;
    }

    @Override
    public String getQuestionText() {
        return this.getKanji().getLiteral();
    }

    @Override
    public int getLabelResId() {
        return R.string.lbl_question_meaning;
    }

    @Override
    public int getType() {
        return LevelQuestionType.MEANING;
    }

    @Override
    public boolean isKanjiQuestion() {
        return true;
    }

    @Override
    public boolean choicesAreKanji() {
        // The choices are the meaning strings, not kanji.
        return false;
    }

    @Override
    public boolean usesReadingOrMeaning() {
        return true;
    }

    @Override
    public boolean isMultipleChoice() {
        return true;
    }
}

/*
 * Question that shows a kanji's meaning and asks the player to choose the matching kanji among
 * four options. Only kanji with a non-empty meaning may be the answer or an alternative.
 */
package ism.game.guessthekanji.data.question;

import ism.game.guessthekanji.R;
import ism.game.guessthekanji.data.db.Kanji;
import ism.game.guessthekanji.data.db.QuestionRecord;
import ism.game.guessthekanji.services.KanjiRepository;

class KanjiFromMeaningQuestion extends Question
{
    // Constructor
    KanjiFromMeaningQuestion(final Iterable<Kanji> kanjis) {
        super(kanjis);
    }

    KanjiFromMeaningQuestion(final KanjiRepository repo, final QuestionRecord question) {
        super(repo, question);
    }

    // Methods
    @Override
    boolean accepts(final Kanji kanji) {
        // Applied to the answer and to every alternative, so each shown option has a meaning.
        return (kanji.getMeaning() != null) && !kanji.getMeaning().isEmpty();
    }

    @Override
    public String getAnswerText() {
        // No extra answer text is offered; the meaning shown as the prompt already identifies the
        // kanji.
        return null;
    }

    @Override
    public String getQuestionText() {
        return this.getKanji().getMeaning();
    }

    @Override
    public int getLabelResId() {
        return R.string.lbl_question_meaning_kanji;
    }

    @Override
    public int getType() {
        return LevelQuestionType.MEANING_KANJI;
    }

    @Override
    public boolean isKanjiQuestion() {
        // False because the prompt is text, not a kanji; choicesAreKanji is true instead.
        return false;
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
}

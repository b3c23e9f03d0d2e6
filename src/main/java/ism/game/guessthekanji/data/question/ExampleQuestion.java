/*
 * A variant of KanjiExampleQuestion that draws its examples from a kanji's sentence list and shows
 * each example's English text. One constructor builds a new question and the other rebuilds one
 * from a stored QuestionRecord.
 */
package ism.game.guessthekanji.data.question;

import ism.game.guessthekanji.data.db.Kanji;
import ism.game.guessthekanji.data.db.QuestionRecord;
import ism.game.guessthekanji.services.KanjiRepository;

import java.util.LinkedList;
import java.util.List;

class ExampleQuestion extends KanjiExampleQuestion {

    ExampleQuestion(int random, Iterable<Kanji> kanjis) {
        super(random, kanjis);
    }

    @Override
    String formatExample(Kanji.KanjiExample e) {
        return e.getEnglish();
    }

    @Override
    List<Kanji.KanjiExample> getWordExamples(Kanji kanji) {
        // A null kanji yields an empty list instead of a NullPointerException.
        if (kanji == null) {
            return new LinkedList<>();
        } else {
            return kanji.getExamplesSentences();
        }
    }

    // --- Firebase ---
    ExampleQuestion(KanjiRepository repo, QuestionRecord question) {
        super(repo, question);
    }

    /**
     * Reports KANJI_EXAMPLE as this question's type.
     */
    @Override
    public int getType() {
        return LevelQuestionType.KANJI_EXAMPLE;
    }
}

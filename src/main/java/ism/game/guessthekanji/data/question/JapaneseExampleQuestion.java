/*
 * Example-word question whose answer text shows only the Japanese form of the chosen example.
 */
package ism.game.guessthekanji.data.question;

import ism.game.guessthekanji.data.db.Kanji;
import ism.game.guessthekanji.data.db.Kanji.KanjiExample;
import ism.game.guessthekanji.data.db.QuestionRecord;
import ism.game.guessthekanji.services.KanjiRepository;

class JapaneseExampleQuestion extends KanjiExampleQuestion
{
    // Constructor
    JapaneseExampleQuestion(final int random, final Iterable<Kanji> kanjis) {
        super(random, kanjis);
    }

    JapaneseExampleQuestion(final KanjiRepository repo, final QuestionRecord question) {
        super(repo, question);
    }

    // Methods
    @Override
    String formatExample(final KanjiExample example) {
        // The English gloss is left out, unlike the Japanese–English variant.
        return example.getJapanese();
    }

    @Override
    public int getType() {
        return LevelQuestionType.JAPANESE_EXAMPLE;
    }
}

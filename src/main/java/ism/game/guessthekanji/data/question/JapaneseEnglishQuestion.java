/*
 * Example-word question whose answer text shows the Japanese form and the English gloss on two
 * HTML lines.
 */
package ism.game.guessthekanji.data.question;

import ism.game.guessthekanji.data.db.Kanji;
import ism.game.guessthekanji.data.db.Kanji.KanjiExample;
import ism.game.guessthekanji.data.db.QuestionRecord;
import ism.game.guessthekanji.services.KanjiRepository;

class JapaneseEnglishQuestion extends KanjiExampleQuestion
{
    // Constructor
    JapaneseEnglishQuestion(final int random, final Iterable<Kanji> kanjis) {
        super(random, kanjis);
    }

    JapaneseEnglishQuestion(final KanjiRepository repo, final QuestionRecord question) {
        super(repo, question);
    }

    // Methods
    @Override
    String formatExample(final KanjiExample example) {
        // The "<BR>" is an HTML line break, so this text is meant for an HTML-aware view.
        return example.getJapanese() + "<BR>" + example.getEnglish();
    }

    @Override
    public int getType() {
        return LevelQuestionType.JAPANESE_ENGLISH;
    }
}

/*
 * Builds questions in two ways. createQuestion picks a question type for a level by weighted
 * random draw, shuffles the level's kanji, and constructs a fresh question of that type.
 * fromRecord rebuilds a stored question from its type code through each subclass's restoring
 * constructor. All randomness comes from one shared Random.
 */
package ism.game.guessthekanji.data.question;

import ism.game.guessthekanji.data.db.Kanji;
import ism.game.guessthekanji.data.db.Level;
import ism.game.guessthekanji.data.db.QuestionRecord;
import ism.game.guessthekanji.services.KanjiRepository;

import java.util.Collections;
import java.util.List;
import java.util.Random;

public class QuestionFactory
{
    /**
     * One generator for type draws, kanji shuffles and per-question seeds.
     */
    private static final Random random = new Random();

    public static Question fromRecord(final KanjiRepository repo, final QuestionRecord question) {
        // An unknown type code yields null rather than an exception, so callers must handle null.
        switch (question.type) {
            case Question.LevelQuestionType.MEANING:
                return new MeaningQuestion(repo, question);
            case Question.LevelQuestionType.MEANING_KANJI:
                return new KanjiFromMeaningQuestion(repo, question);
            case Question.LevelQuestionType.JAPANESE_ENGLISH:
                return new JapaneseEnglishQuestion(repo, question);
            case Question.LevelQuestionType.JAPANESE_EXAMPLE:
                return new JapaneseExampleQuestion(repo, question);
            case Question.LevelQuestionType.READING:
                return new ReadingQuestion(repo, question);
            case Question.LevelQuestionType.KANJI_EXAMPLE:
                return new ExampleQuestion(repo, question);
            default:
                return null;
        }
    }

    // Auxiliar methods

    public static int nextRandomIndex() {
        // Uniform in 0..5.
        return random.nextInt(6);
    }

    /**
     * Create a question for a {@link Level level}.
     * The question type is chosen at random, weighted by the probability given to each question of the level.
     *
     * @param level the level the question is created for
     * @param repo  the repository the Kanjis are taken from
     * @return the question created
     */
    public static Question createQuestion(Level level, KanjiRepository repo) {
        int idx, probability = 0;

        // The weights are relative and need not add up to 100.
        for (Level.LevelQuestion question : level.getQuestions()) {
            probability += question.probability;
        }

        // nextInt throws IllegalArgumentException when the weights sum to zero, for example when
        // the level has no questions.
        idx = random.nextInt(probability);
        Level.LevelQuestion chosen = null;
        // Walks the cumulative weights. Example: weights 3, 1, 2 and idx 4: 4 ≥ 3 leaves 1, 1 ≥ 1
        // leaves 0, and 0 < 2 picks the third type.
        for (Level.LevelQuestion question : level.getQuestions()) {
            if (idx < question.probability) {
                chosen = question;
                break;
            } else {
                idx = idx - question.probability;
            }
        }

        if (chosen == null) {
            throw new RuntimeException("Couldn't find a question -> prob: " + idx);
        }

        final List<Kanji> kanjis = repo.listKanjis(level.getWorld(), level.getGroups());
        // Shuffles the returned list in place, so each constructor's "first acceptable kanji" is a
        // random one.
        Collections.shuffle(kanjis, random);

        switch (chosen.questionType) {
            case Question.LevelQuestionType.MEANING:
                return new MeaningQuestion(kanjis);
            case Question.LevelQuestionType.MEANING_KANJI:
                return new KanjiFromMeaningQuestion(kanjis);
            case Question.LevelQuestionType.READING:
                // nextInt(Integer.MAX_VALUE) gives a non-negative seed, which keeps the
                // modulo-based example and reading indices non-negative.
                return new ReadingQuestion(random.nextInt(Integer.MAX_VALUE), kanjis);
            case Question.LevelQuestionType.JAPANESE_ENGLISH:
                return new JapaneseEnglishQuestion(random.nextInt(Integer.MAX_VALUE), kanjis);
            case Question.LevelQuestionType.JAPANESE_EXAMPLE:
                return new JapaneseExampleQuestion(random.nextInt(Integer.MAX_VALUE), kanjis);
            case Question.LevelQuestionType.KANJI_EXAMPLE:
                return new ExampleQuestion(random.nextInt(Integer.MAX_VALUE), kanjis);
            default:
                throw new RuntimeException("Unrecognized Question type: " + chosen);
        }
    }
}

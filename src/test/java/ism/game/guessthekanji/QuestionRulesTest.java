/*
 * Tests question building on the real level and kanji resources. It covers which types a level's
 * weights allow, and that every type gives four distinct options and survives its record. It also
 * checks reading options, level data, and how the probability maths moves the difficulty estimate.
 * The level helper takes a world's last level and replaces its weights, so each test controls
 * which types can be drawn.
 */
package ism.game.guessthekanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import ism.game.guessthekanji.data.db.Level;
import ism.game.guessthekanji.data.db.QuestionRecord;
import ism.game.guessthekanji.data.question.Question;
import ism.game.guessthekanji.data.question.QuestionFactory;
import ism.game.guessthekanji.services.KanjiRepository;
import ism.game.guessthekanji.services.LevelRepository;
import ism.game.guessthekanji.services.ProbabilityMath;
import ism.game.guessthekanji.data.LevelIndex;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Question choice and types, the level data they come from, and the item response maths. */
@RunWith(RobolectricTestRunner.class)
public class QuestionRulesTest {
    /**
     * Loaded fresh from the application resources before each test.
     */
    private KanjiRepository kanjis;
    private LevelRepository levels;

    @Before
    public void loadData() {
        kanjis = new KanjiRepository(RuntimeEnvironment.getApplication().getResources());
        levels = new LevelRepository(RuntimeEnvironment.getApplication().getResources());
    }

    /** The groups of a world's last level, asked only with the given weights (type, weight, ...). */
    private Level level(int world, int... weights) {
        // Level 9 is the last index a LevelIndex accepts. Numbers are read in pairs, so an odd
        // count fails on weights[i + 1].
        Level level = levels.getLevel(new LevelIndex(String.valueOf(world), 9));
        List<Level.LevelQuestion> questions = new ArrayList<>();
        for (int i = 0; i < weights.length; i += 2) {
            Level.LevelQuestion question = new Level.LevelQuestion();
            question.questionType = weights[i];
            question.probability = weights[i + 1];
            questions.add(question);
        }
        level.setQuestions(questions);
        return level;
    }

    private Question copy(Question question) {
        return QuestionFactory.fromRecord(kanjis, question.toRecord());
    }

    @Test
    public void onlyTypesWithWeightAreAsked() {
        // The pairs (0,0), (5,1) and (1,0) give weight only to type 5, so all 30 draws are
        // KANJI_EXAMPLE.
        Level level = level(1, 0, 0, 5, 1, 1, 0);
        for (int i = 0; i < 30; i++) {
            assertEquals(Question.LevelQuestionType.KANJI_EXAMPLE, QuestionFactory.createQuestion(level, kanjis).getType());
        }
        // A level whose only type has weight 0 leaves nothing to draw and throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> QuestionFactory.createQuestion(level(1, 0, 0), kanjis));
    }

    @Test
    public void everyTypeOffersFourDistinctOptionsAndSurvivesItsRecord() {
        // Five worlds times types 0 to 5 make 30 questions, each from its own single-type level.
        for (int world = 1; world <= 5; world++) {
            for (int type = 0; type <= 5; type++) {
                Question question = QuestionFactory.createQuestion(level(world, type, 1), kanjis);
                String what = "world " + world + " type " + type;
                assertEquals(what, type, question.getType());
                // The sets keep four entries only if no literal or meaning repeats.
                assertEquals(what, 4, new HashSet<>(Arrays.asList(question.getLiterals())).size());
                assertEquals(what, 4, new HashSet<>(Arrays.asList(question.getMeanings())).size());
                assertTrue(what, question.getQuestionText().length() > 0);
                // A record round trip must give an equal question with its meanings in the same
                // order.
                assertEquals(what, question, copy(question));
                assertEquals(what, Arrays.asList(question.getMeanings()), Arrays.asList(copy(question).getMeanings()));

                // answer(2) is asserted false, the answered question must still round-trip, and
                // answering again throws.
                assertFalse(question.answer(2));
                assertEquals(what, question, copy(question));
                assertThrows(RuntimeException.class, () -> question.answer(0));
            }
        }
    }

    @Test
    public void readingQuestionsShowTheRecordedReadingOfEachOption() {
        Question question = QuestionFactory.createQuestion(level(2, Question.LevelQuestionType.READING, 1), kanjis);
        QuestionRecord record = question.toRecord();
        for (int i = 0; i < 4; i++) {
            String literal = question.getLiterals()[i];
            // record.readings holds, for each option, an index into that kanji's example readings,
            // and that reading's Japanese text is what the option shows.
            String reading = kanjis.findKanji(literal).getExamplesReadings().get(record.readings.get(i)).getJapanese();
            assertEquals(reading, question.getMeanings()[i]);
        }
        // A record with type 9 gives null instead of a question.
        assertNull(QuestionFactory.fromRecord(kanjis, withType(record, 9)));
    }

    /**
     * Changes the given record in place and returns it.
     */
    private static QuestionRecord withType(QuestionRecord record, int type) {
        record.type = type;
        return record;
    }

    @Test
    public void levelDataGivesGroupsInLevelOrderAndTheirIcons() {
        // Groups come in level order, level 2 gets the star icon, and an unknown group falls back
        // to ic_tori_icon.
        assertEquals(Arrays.asList("Numbers", "Nature", "Directions"), levels.getGroupsInWorld("1"));
        assertEquals(R.drawable.ic_math, levels.iconForLevel(new LevelIndex("1", 0)));
        assertEquals(R.drawable.ic_star, levels.iconForLevel(new LevelIndex("1", 2)));
        assertEquals(R.drawable.ic_tori_icon, levels.iconForGroup("Unknown"));
        assertEquals(5, kanjis.listKanjis("1", Arrays.asList("Numbers")).size());
        // World 1 has 15 kanji with five in Numbers, and a null group list takes every group.
        assertEquals(15, kanjis.listKanjis("1", null).size());
    }

    /** Answers of one question, oldest first; true for right. */
    private List<Question> answers(QuestionRecord record, boolean... right) {
        List<Question> answers = new ArrayList<>();
        for (boolean correct : right) {
            // Each answer sets answered and correct on the one record before a question is built
            // from it.
            record.answered = true;
            record.correct = correct;
            answers.add(QuestionFactory.fromRecord(kanjis, record));
        }
        return answers;
    }

    @Test
    public void abilityFollowsTheAnswersAndTheNewestWeighsMost() {
        // Equal first and third arguments give 0.625, halfway between 0.25 and 1, and at -50 the
        // value approaches 0.25.
        assertEquals(0.625, ProbabilityMath.sigmoid(1.5, 1.0, 1.5), 1e-9);
        assertEquals(0.25, ProbabilityMath.sigmoid(-50, 1.0, 0), 1e-6);
        // Information at 0.5 is higher than at 4 or at -4, for the same other arguments.
        assertTrue(ProbabilityMath.informationAt(0.5, 1.0, 0) > ProbabilityMath.informationAt(4, 1.0, 0));
        assertTrue(ProbabilityMath.informationAt(0.5, 1.0, 0) > ProbabilityMath.informationAt(-4, 1.0, 0));

        QuestionRecord question = QuestionFactory.createQuestion(level(1, 0, 1), kanjis).toRecord();
        // Three right answers starting from 1.5 leave the estimate exactly at 1.5.
        assertEquals(1.5, ProbabilityMath.optimalDifficulty(answers(question, true, true, true), 1.5, false), 0);
        // Four right answers and one wrong, starting from 0, give a value above the question's
        // difficulty.
        assertTrue(ProbabilityMath.optimalDifficulty(answers(question, true, true, true, true, false), 0, false) > question.difficulty);
        // The same two rights and two wrongs in opposite orders are compared. The order ending
        // with rights must beat the other by more than 0.05.
        double newestRight = ProbabilityMath.optimalDifficulty(answers(question, false, false, true, true), 0, false);
        double newestWrong = ProbabilityMath.optimalDifficulty(answers(question, true, true, false, false), 0, false);
        assertTrue(newestRight > newestWrong + 0.05);
    }
}

/*
 * Defines how the game reads and records a player's progress. That covers kanji-seen records,
 * asked questions and their ability values, level completion, per-world abilities, and per-group
 * counts of kanji.
 */
package ism.game.guessthekanji.data.progress;

import ism.game.guessthekanji.data.LevelIndex;
import ism.game.guessthekanji.data.db.Kanji;
import ism.game.guessthekanji.data.db.KanjiSeen;
import ism.game.guessthekanji.data.question.Question;

import java.util.List;

public interface UserStorage {
    KanjiSeen getKanjiSeen(String kanji);
    /**
     * The returned id identifies the stored question and is what setAbilityAfter expects later.
     */
    String pushQuestion(Question question, LevelIndex levelIndex);
    List<Question> getQuestions(String world_id, String step_id);
    boolean isLevelComplete(LevelIndex levelIndex);

    void setLevelComplete(LevelIndex levelIndex, boolean isCompleted);

    void saveKanjiSeen(Kanji kanji, KanjiSeen status);
    void setAbilityAfter(String questionId, double abilityAfter);

    void setAbility(String world_id, String exercise_id, double ability);
    /**
     * In FirebaseUserStorage, a null group_id returns the total over all groups of the world.
     */
    int getKanjiCount(String world_id, String group_id);
    double getAbility(String world_id, String exercise_id);
}

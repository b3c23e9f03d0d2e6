/*
 * Describes one level of a world. It holds the level number, the points needed, the number of
 * questions, the groups it draws kanji from, and a weighted list of question types. The class only
 * holds values set from outside and computes nothing.
 */
package ism.game.guessthekanji.data.db;

import java.util.LinkedList;
import java.util.List;

public class Level {
    private int level;
    private String world;
    private int necessaryPoints;
    private int numQuestions;
    private List<LevelQuestion> questions;
    private List<String> groups;

    public List<String> getGroups() {
        return groups;
    }

    /**
     * Exposes the field level under the name levelId, and setLevelId writes the same field.
     */
    public int getLevelId() {
        return level;
    }

    /**
     * Starts both lists empty so a level read without questions or groups never yields null lists.
     * The setters can still replace them.
     */
    public Level() {
        this.questions = new LinkedList<>();
        this.groups = new LinkedList<>();
    }

    public int getNecessaryPoints() {
        return necessaryPoints;
    }

    public int getNumQuestions() {
        return numQuestions;
    }

    public List<LevelQuestion> getQuestions() {
        return questions;
    }

    public String getWorld() {
        return world;
    }

    public void setGroups(List<String> groups) {
        this.groups = groups;
    }

    public void setLevelId(int level) {
        this.level = level;
    }

    public void setNecessaryPoints(int necessaryPoints) {
        this.necessaryPoints = necessaryPoints;
    }

    public void setNumQuestions(int numQuestions) {
        this.numQuestions = numQuestions;
    }

    public void setQuestions(List<LevelQuestion> questions) {
        this.questions = questions;
    }

    public void setWorld(String world) {
        this.world = world;
    }

    /**
     * Pairs a question type with its probability weight. Both fields are public and default to 0
     * until they are assigned.
     */
    public static class LevelQuestion {
        public int questionType;
        public int probability;

        @Override
        public String toString() {
            return "LevelQuestion{" +
                    "questionType=" + questionType +
                    ", probability=" + probability +
                    '}';
        }
    }
}

/*
 * Holds one kanji's data record: its literal, meaning, grade, JLPT level, difficulty, the world
 * and group it belongs to, and three lists of usage examples. The literal is the kanji's identity,
 * because equality, hashing and the text form use only that field. The nested example type is a
 * plain holder with three strings that fills each of the three lists.
 */
package ism.game.guessthekanji.data.db;

import java.util.LinkedList;
import java.util.List;

public class Kanji {
    private float difficulty;
    private int jlpt;
    private List<KanjiExample> examplesWords;
    private List<KanjiExample> examplesReadings;
    private List<KanjiExample> examplesSentences;
    private String meaning;
    private String literal;
    private String grade;

    private String world;
    private String group;

    /**
     * The constructor is package-private. It starts all three example lists empty rather than
     * null, so callers can iterate them on a freshly built object. The setters may still replace
     * them, including with null.
     */
    Kanji() {
        examplesWords = new LinkedList<>();
        examplesReadings = new LinkedList<>();
        examplesSentences = new LinkedList<>();
    }

    /**
     * Two kanji are equal when their literals match, even if meaning, group or world differ.
     * getLiteral() must be non-null on this side, or the comparison throws a NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Kanji kanji = (Kanji) o;
        return getLiteral().equals(kanji.getLiteral());
    }

    public float getDifficulty() {
        return difficulty;
    }

    public List<KanjiExample> getExamplesReadings() {
        return examplesReadings;
    }

    public List<KanjiExample> getExamplesSentences() {
        return examplesSentences;
    }

    public List<KanjiExample> getExamplesWords() {
        return examplesWords;
    }

    public String getGrade() {
        return grade;
    }

    public String getGroup() {
        return group;
    }

    public int getJlpt() {
        return jlpt;
    }

    public String getLiteral() {
        return literal;
    }

    public String getMeaning() {
        return meaning;
    }

    public String getWorld() {
        return world;
    }

    /**
     * Hashes only the literal, so it stays consistent with equals. A kanji whose literal is still
     * null throws here, which matters when it is used as a key in a hash set or map.
     */
    @Override
    public int hashCode() {
        return getLiteral().hashCode();
    }

    public void setDifficulty(float difficulty) {
        this.difficulty = difficulty;
    }

    public void setExamplesReadings(List<KanjiExample> examplesReadings) {
        this.examplesReadings = examplesReadings;
    }

    public void setExamplesSentences(List<KanjiExample> examplesSentences) {
        this.examplesSentences = examplesSentences;
    }

    public void setExamplesWords(List<KanjiExample> examplesWords) {
        this.examplesWords = examplesWords;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setJlpt(int jlpt) {
        this.jlpt = jlpt;
    }

    public void setLiteral(String literal) {
        this.literal = literal;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public void setWorld(String world) {
        this.world = world;
    }

    /**
     * Returns the bare literal, which can be null before setLiteral has been called.
     */
    @Override
    public String toString() {
        return literal;
    }

    /**
     * Defines no equals or hashCode, so two examples with the same three strings still compare by
     * identity.
     */
    public static class KanjiExample {
        private String english;
        private String japanese;
        private String kanji;

        public String getEnglish() {
            return english;
        }

        public String getJapanese() {
            return japanese;
        }

        public String getKanji() {
            return kanji;
        }

        public void setEnglish(String english) {
            this.english = english;
        }

        public void setJapanese(String japanese) {
            this.japanese = japanese;
        }

        public void setKanji(String kanji) {
            this.kanji = kanji;
        }
    }
}

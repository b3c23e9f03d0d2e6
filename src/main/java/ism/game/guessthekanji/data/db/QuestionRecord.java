/*
 * Serializable snapshot of one asked question, written to and read back from the questions store.
 * It names the target kanji and three alternatives by string. It records the type and scoring
 * parameters, and captures the answer state: the chosen answer, correctness, font, button order,
 * and ability before and after. Equality and hashing cover every field.
 */
package ism.game.guessthekanji.data.db;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class QuestionRecord implements Serializable {
    // kanji ids
    public String kanji;
    public String alt_1;
    public String alt_2;
    public String alt_3;

    // params
    public int type;
    public double difficulty;
    public double discriminant;
    public double adjust_difficulty;

    // state
    public boolean answered;
    public boolean correct;
    /**
     * -1 marks that no example has been picked yet, and both lists stay null until they are
     * assigned.
     */
    public int example = -1;
    public List<Integer> readings = null;
    public int font = 0;
    public List<Integer> button_order = null;
    public int answer;
    public Object time_answered; // server timestamp placeholder when written
    public double ability_after;
    public double ability_before;

    public long duration;
    public int level;

    /**
     * Compares all twenty fields. The doubles go through Double.compare, so two NaN values count
     * as equal while 0.0 and -0.0 do not. That matches the bit-based hashing of the boxed doubles
     * in hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QuestionRecord question = (QuestionRecord) o;

        return type == question.type
                && Double.compare(question.difficulty, difficulty) == 0
                && Double.compare(question.discriminant, discriminant) == 0
                && Double.compare(question.ability_before, ability_before) == 0
                && Double.compare(question.ability_after, ability_after) == 0
                && Double.compare(question.adjust_difficulty, adjust_difficulty) == 0
                && level == question.level
                && duration == question.duration
                && answer == question.answer
                && answered == question.answered
                && correct == question.correct
                && example == question.example
                && font == question.font
                && Objects.equals(kanji, question.kanji)
                && Objects.equals(alt_1, question.alt_1)
                && Objects.equals(alt_2, question.alt_2)
                && Objects.equals(alt_3, question.alt_3)
                && Objects.equals(time_answered, question.time_answered)
                && Objects.equals(readings, question.readings)
                && Objects.equals(button_order, question.button_order);
    }

    /**
     * Hashes the same twenty fields that equals compares, so equal records always produce equal
     * hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(kanji, alt_1, alt_2, alt_3, type, difficulty, discriminant, ability_before, ability_after, adjust_difficulty, level, duration, answer, answered, correct, time_answered, example, readings, font, button_order);
    }

    /**
     * Prints only the kanji, the alternatives, the type, the difficulty and the font. Two records
     * that differ elsewhere can print the same text.
     */
    @Override
    public String toString() {
        return "QuestionRecord{" +
                "kanji='" + kanji + '\'' +
                ", alt_1='" + alt_1 + '\'' +
                ", alt_2='" + alt_2 + '\'' +
                ", alt_3='" + alt_3 + '\'' +
                ", type=" + type +
                ", difficulty=" + difficulty +
                ", font=" + font +
                '}';
    }
}

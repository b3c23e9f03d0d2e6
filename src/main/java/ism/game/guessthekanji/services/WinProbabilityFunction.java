/*
 * Adapts ProbabilityMath.combinedProbability into a function of one variable, the ability offset
 * x, so a univariate optimizer can search for the x that maximizes the joint probability of the
 * recorded answers. The questions and won flag are fixed at construction.
 */
package ism.game.guessthekanji.services;

import ism.game.guessthekanji.data.question.Question;

import java.util.List;

import org.apache.commons.math3.analysis.UnivariateFunction;

class WinProbabilityFunction implements UnivariateFunction {
    final List<Question> questions;
    final boolean won;

    WinProbabilityFunction(List<Question> questions, boolean won) {
        this.questions = questions;
        this.won = won;
    }

    @Override
    public double value(double x) {
        return ProbabilityMath.combinedProbability(questions, x, won);
    }
}

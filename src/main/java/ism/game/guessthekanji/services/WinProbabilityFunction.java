package ism.game.guessthekanji.services;

import java.util.List;

import org.apache.commons.math3.analysis.UnivariateFunction;

/**
 * Wraps the combined answer likelihood as a function of ability so Brent's optimizer can maximise
 * it.
 */
class WinProbabilityFunction implements UnivariateFunction {
    final List games;
    final boolean won;

    WinProbabilityFunction(List games, boolean won) {
        this.games = games;
        this.won = won;
    }

    @Override
    public double value(double x) {
        return ProbabilityMath.combinedProbability(games, x, won);
    }
}

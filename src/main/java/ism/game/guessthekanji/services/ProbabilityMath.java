package ism.game.guessthekanji.services;

import ism.game.guessthekanji.data.question.Question;

import java.util.List;

import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.univariate.BrentOptimizer;
import org.apache.commons.math3.optim.univariate.SearchInterval;
import org.apache.commons.math3.optim.univariate.UnivariateObjectiveFunction;

// This class contains some math functions to calculate probabilities.
// It uses the Item Response Theory.
public class ProbabilityMath {

    // The result of the sigmoid function will be ranged in 0.25 and 1.
    // With an user with the same ability as the question and a discriminant of 1,
    // the probability of answering correctly is 0.62
    public static double scaledProbability(Question q, double ability, boolean won, double scale) {
        double d = q.getEffectiveDifficulty(won);
        double a = q.getDiscriminant() * scale;
        return sigmoid(ability, a, d);
    }

    // This will return a sigmoid function scaled to the range 0.25 to 1.
    // This is based on the Three parameter logistic method.
    public static double sigmoid(double x, double a, double d) {
        double c = 0.25;
        double L = 1 - c;
        // Logistic curve lifted by the 0.25 floor: at x equal to d it gives 0.75*0.5+0.25 = 0.625.
        return L*Math.exp(a*(x-d))/(Math.exp(a*(x-d)) + 1) + c;
    }


    public static double combinedProbability(List<Question> answeredQuestions, double thetaDelta, boolean won) {
        double probability = 1.0;
        double scale = 1.0;
        // Iterates over the list produced by Lists.reverse, with each question scaled 2% less than the one
        // before it: the first at 1.0, the second at 0.98, the third at 0.9604.
        for (Question question : com.google.common.collect.Lists.reverse(answeredQuestions)) {
            double d = scaledProbability(question, thetaDelta, won, scale);
            scale *= 0.98;//Each following question weighs less

            if (question.isCorrect())
                probability *= d;
            else
                probability *= 1-d;
        }
        // Product of per-question probabilities; with many questions it can underflow towards
        // zero, but the maximum's position stays meaningful.
        return probability;
    }

    public static double fisherInformation(Question q, double thetaDelta, boolean won) {
        double d = q.getEffectiveDifficulty(won);
        double a = q.getDiscriminant();

        return informationAt(thetaDelta, a, d);
    }

    public static double informationAt(double theta, double a, double d) {
        double P = sigmoid(theta, a, d);
        double Q = 1.0 - P;

        // Item information of the three parameter logistic model
        return (a*a)*Q/P*Math.pow((P - 0.25)/0.75, 2.0);
    }

    public static double optimalDifficulty(final List<Question> questions, double currentDifficulty, boolean addWin) {
        // With three or fewer answers there is too little data, so the current difficulty is kept.
        if(questions.size() <= 3)
            return currentDifficulty;
        WinProbabilityFunction myGoal = new WinProbabilityFunction(questions, addWin);
        UnivariateObjectiveFunction function = new UnivariateObjectiveFunction(myGoal);

        // The search stays within -7 to 7, starting from the current difficulty, so the result is
        // clamped to that range.
        SearchInterval start = new SearchInterval(-7.0, 7.0, currentDifficulty);

        final BrentOptimizer optimizer = new BrentOptimizer(1e-6, 1e-4);
        return optimizer.optimize(function,
                new MaxEval(100),
                GoalType.MAXIMIZE,
                start).getPoint();
    }
}

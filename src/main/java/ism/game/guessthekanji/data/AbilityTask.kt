/*
 * Runs on a thread started by Repository: it passes the past questions and current ability for a
 * world and group to ProbabilityMath.optimalDifficulty and saves the result back to storage.
 */
package ism.game.guessthekanji.data

import android.util.Log
import com.crashlytics.android.Crashlytics
import ism.game.guessthekanji.data.question.Question
import ism.game.guessthekanji.services.ProbabilityMath

class AbilityTask(val questions: List<Question>, val world: String, val group: String, val extraGroup: String?): Runnable {
    override fun run() {
        val ability = ProbabilityMath.optimalDifficulty(questions, Repository.getAbility(world, group), false)
        Repository.storage!!.setAbility(world, group, ability)
        // A non-null extraGroup gets the same ability through setAbilityAfter.
        if(extraGroup != null){
            Repository.storage!!.setAbilityAfter(extraGroup, ability)
        }
        Crashlytics.log(Log.VERBOSE, "GTK", "Repository::calculateAbility -> $world - $group = $ability")
    }
}

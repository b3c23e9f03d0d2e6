/*
 * A tap on the explain card resumes the game through the GameScreenViewModel scoped to the
 * activity.
 */
package ism.game.guessthekanji.view

import androidx.lifecycle.ViewModelProviders
import ism.game.guessthekanji.util.TapGestureListener
import ism.game.guessthekanji.view.viewmodel.GameScreenViewModel

class ExplainGestureListener(private val explainFragment: ExplainFragment) : TapGestureListener() {
    override fun onTap() {
        ViewModelProviders.of(explainFragment.activity!!).get(GameScreenViewModel::class.java).resumeGame()
    }
}

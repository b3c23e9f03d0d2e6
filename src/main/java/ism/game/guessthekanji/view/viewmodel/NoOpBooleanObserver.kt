package ism.game.guessthekanji.view.viewmodel

import androidx.lifecycle.Observer

/**
 * Observer that ignores every update; it only keeps the mapped world completion data observed.
 */
internal object NoOpBooleanObserver : Observer<Boolean> {
    /**
     * Receiving updates is the only purpose; the value is ignored.
     */
    override fun onChanged(aBoolean: Boolean?) {
        //NoOp
    }
}

package ism.game.guessthekanji.view.viewmodel

import androidx.lifecycle.MutableLiveData
import ism.game.guessthekanji.data.question.Question

/**
 * Keep track of the current question, ensure active state is correctly set.
 */
class QuestionLiveData internal constructor() : MutableLiveData<Question?>() {

    /**
     * The question is paused when no observer remains and resumed when one becomes active.
     */
    override fun onInactive() {
        super.onInactive()
        this.value?.pause()
    }

    override fun onActive() {
        super.onActive()
        this.value?.resume()
    }
}

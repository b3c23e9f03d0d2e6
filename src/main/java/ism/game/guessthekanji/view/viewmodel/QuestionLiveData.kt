package ism.game.guessthekanji.view.viewmodel

import androidx.lifecycle.MutableLiveData
import ism.game.guessthekanji.data.question.Question

/**
 * Keep track of the current question, ensure active state is correctly set.
 */
class QuestionLiveData internal constructor() : MutableLiveData<Question?>() {

    /**
     * The question is resumed when no observer remains and paused when one becomes active.
     */
    override fun onInactive() {
        super.onInactive()
        this.value?.resume()
    }

    override fun onActive() {
        super.onActive()
        this.value?.pause()
    }
}

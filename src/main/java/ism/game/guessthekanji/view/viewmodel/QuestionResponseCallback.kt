package ism.game.guessthekanji.view.viewmodel

import ism.game.guessthekanji.data.question.GetQuestionTask
import ism.game.guessthekanji.data.question.Question

/**
 * Receives a freshly generated question and updates the {@link GameScreenViewModel#getQuestionStore}
 * {@link MutableLiveData}.
 */
internal class QuestionResponseCallback(private val targetViewModel: GameScreenViewModel) : GetQuestionTask.GetQuestionTaskResponse {

    /**
     * Replaces the view model's current question, notifying its observers.
     */
    override fun onQuestionReady(question: Question) {
        targetViewModel.questionStore.value = question
    }
}

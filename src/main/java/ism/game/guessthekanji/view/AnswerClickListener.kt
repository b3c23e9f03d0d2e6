/*
 * When clicked, opens the details dialog for the option at alternatives[i] of the question, drawn
 * in the question's font.
 */
package ism.game.guessthekanji.view

import android.view.View
import ism.game.guessthekanji.data.question.Question

internal class AnswerClickListener(private val fragment: ExplainFragment, private val question: Question, private val alternatives: Array<Int>, private val i: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        val kanji = question.options[alternatives[i]]
        fragment.showKanjiDetails(kanji.literal, question.font)
    }

}

/*
 * Sets the span size of each cell in the explain card's example grid. Word examples take one span
 * and every other example type takes two.
 */
package ism.game.guessthekanji.view

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.cardview.widget.CardView
import ism.game.guessthekanji.data.db.Kanji
import ism.game.guessthekanji.data.question.Question
import ism.game.guessthekanji.view.adapter.ExampleProvider

internal class ExampleSpanLookup(private val fragment: ExplainFragment, private val question: Question, private val kanji: Kanji, private val seed: Long, private val parent: CardView, private val examples: RecyclerView) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        // The adapter reports each position's type. With two spans, two words share a row, while
        // any other example fills a row alone.
        val exType = (examples.adapter as ExampleProvider).getExampleType(position)
        return when(exType) {
            ExampleProvider.EXAMPLETYPE.WORD -> 1
            else -> 2
        }
    }
}

/*
 * Tells the examples grid how many columns each item takes, so that word examples fill one column
 * and sentence examples fill two, reading each item's kind from the list's adapter.
 */
package ism.game.guessthekanji.view

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ism.game.guessthekanji.data.db.Kanji
import ism.game.guessthekanji.view.adapter.ExampleProvider

class ExampleSpanSizeLookup(private val details: KanjiDetails, private val showHiragana: String?, private val kanjiRecord: Kanji,
                            private val seed: Long, private val rootView: View, private val examplesList: RecyclerView) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        // The adapter must implement ExampleProvider or this cast fails. A one-span grid only
        // arises from one word and no sentence, so the 2 case never meets a one-span grid.
        return when((examplesList.adapter as ExampleProvider).getExampleType(position)) {
            ExampleProvider.EXAMPLETYPE.WORD -> 1
            else -> 2
        }
    }
}

/*
 * Reacts to a tap on an example kanji by opening its details dialog in the explain fragment.
 */
package ism.game.guessthekanji.view

import androidx.recyclerview.widget.RecyclerView
import androidx.cardview.widget.CardView
import ism.game.guessthekanji.data.db.Kanji
import ism.game.guessthekanji.data.question.Question
import ism.game.guessthekanji.services.AppContainer
import ism.game.guessthekanji.view.adapter.KanjiTapListener

internal class ExampleClickCallback(
    private val explainFragment: ExplainFragment,
    private val question: Question,
    private val kanji: Kanji,
    private val seed: Long,
    private val parent: CardView,
    private val examples: RecyclerView
) : KanjiTapListener {
    /**
     * A tap is ignored when findKanji returns null for the literal. Details are therefore shown
     * only for kanji that AppContainer's kanjis can find.
     */
    override fun onKanjiTapped(kanjiID: String, fontID: Int) {
        if (AppContainer.getInstance().kanjis.findKanji(kanjiID) != null) {
            explainFragment.showKanjiDetails(kanjiID, fontID)
        }
    }
}

/*
 * Handles a character tapped inside an example by switching the open dialog to that kanji. It
 * writes the character and its font index into the dialog's arguments and rebinds the dialog's
 * current view.
 */
package ism.game.guessthekanji.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ism.game.guessthekanji.data.db.Kanji
import ism.game.guessthekanji.services.AppContainer
import ism.game.guessthekanji.view.adapter.KanjiTapListener

class KanjiTapHandler(private val details: KanjiDetails, private val showHiragana: String?, private val kanjiRecord: Kanji,
                      private val seed: Long, private val rootView: View, private val examplesList: RecyclerView) : KanjiTapListener {

    override fun onKanjiTapped(kanji: String, fontId: Int) {
        if (kanji == details.arguments!!.getString("KANJI")) {
            // same kanji as currently shown.. ignore...
            return
        }

        val kanjis = AppContainer.getInstance().kanjis
        // Characters that have no kanji record are ignored, so bindViews is only ever asked to
        // show a known kanji.
        if (kanjis.findKanji(kanji) != null) {
            details.arguments!!.putString("KANJI", kanji)
            details.arguments!!.putInt("FONT_ID", fontId)
            // details.view is only non-null after onCreateView has run; that holds here because
            // taps come from views inside it.
            KanjiDetails.refreshViews(details, details.view!!)
        }
    }

}

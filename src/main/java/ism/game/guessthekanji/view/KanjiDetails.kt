/*
 * Shows one kanji in a dialog with its literal, JLPT level, grade, meaning and a grid of example
 * words and sentences. The argument Bundle holds the kanji, font id, seed and optional hiragana,
 * and bindViews reads it afresh on every bind. When an example character is tapped,
 * KanjiTapHandler rewrites KANJI and FONT_ID in that same Bundle and calls refreshViews, which
 * rebinds the existing view, so the dialog moves to the new kanji in place. The seed is kept in
 * the Bundle so each rebuilt adapter shuffles with the same seed.
 */
package ism.game.guessthekanji.view

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ism.game.guessthekanji.R
import ism.game.guessthekanji.data.db.Kanji
import ism.game.guessthekanji.services.AppContainer
import ism.game.guessthekanji.view.adapter.ExampleAdapter
import ism.game.guessthekanji.view.adapter.ExampleProvider
import kotlin.math.max
import kotlin.math.min

class KanjiDetails : DialogFragment() {
    companion object {
        /**
         * Arguments must be set through here, because bindViews reads every key back from the
         * Bundle.
         */
        fun newInstance(kanji: String, fontId: Int, seed: Long, showHiragana: String?): KanjiDetails {
            val args = Bundle()
            args.putString("KANJI", kanji)
            args.putInt("FONT_ID", fontId)
            args.putLong("SEED", seed)
            // When showHiragana is null the key is left out, and bindViews then reads
            // SHOW_HIRAGANA back as null.
            if (showHiragana != null) {
                args.putString("SHOW_HIRAGANA", showHiragana)
            }
            val frag = KanjiDetails()
            frag.arguments = args
            return frag
        }

        /**
         * Gives KanjiTapHandler a way to rebind the current view after it changes the arguments,
         * since bindViews is private.
         */
        fun refreshViews(details: KanjiDetails, view: View) {
            details.bindViews(view)
        }
    }

    private fun bindViews(view: View) {
        val lblKanji = view.findViewById<TextView>(R.id.kd_lbl_kanji)
        val lblJLPT = view.findViewById<TextView>(R.id.kd_lbl_jlpt)
        val lblGrade = view.findViewById<TextView>(R.id.kd_lbl_grade)
        val lblMeaning = view.findViewById<TextView>(R.id.kd_lbl_meaning)

        // A fragment created without newInstance has no arguments and fails here.
        if (arguments == null) {
            throw NullPointerException("null arguments")
        }
        val args = arguments!!

        // The kanji is looked up by its literal each time, so a changed KANJI argument shows a
        // different record on the next bind.
        val kanji: Kanji? = AppContainer.getInstance().kanjis.findKanji(args.getString("KANJI"))
        val seed: Long = args.getLong("SEED")
        val showHiragana: String? = args.getString("SHOW_HIRAGANA")
        val fontId = args.getInt("FONT_ID")
        // An unknown font id yields null and falls back to the default typeface below.
        val currentFont: Typeface? = AppContainer.getInstance().typefaces.get(fontId)

        if (kanji == null) {
            throw InvalidKanjiException("kanji -> " + kanji)
        }

        lblKanji.text = kanji.literal
        if (currentFont == null) {
            lblKanji.typeface = Typeface.DEFAULT
        } else {
            lblKanji.typeface = currentFont
        }
        lblJLPT.text = resources.getString(R.string.jlpt, kanji.jlpt)
        lblGrade.text = resources.getString(R.string.grade, kanji.grade)
        lblMeaning.text = kanji.meaning

        val examplesList = view.findViewById<RecyclerView>(R.id.kd_grid)
        // A new adapter is built on each bind, taking at most 4 words and 1 sentence; the same
        // seed with the same kanji lists gives the same selection again.
        examplesList.adapter = ExampleAdapter(showHiragana, kanji, seed, 4, 1)
        (examplesList.adapter as ExampleAdapter).randomFonts = true
        (examplesList.adapter as ExampleProvider).setTapListener(KanjiTapHandler(this@KanjiDetails, showHiragana, kanji, seed, view, examplesList))
        val orientation = examplesList.resources.configuration.orientation
        // Uses two columns, or one when only a single word and no sentence exists (display count
        // 1). Zero examples still give one column.
        val spanCount = max(1, min(2, (examplesList.adapter as ExampleProvider).getDisplayCount()))
        examplesList.layoutManager = GridLayoutManager(view.context, spanCount)

        // If the number of items in a row exceeds the span count we must tell the GridLayoutManager how many columns
        // each item will span. Sentences will span 2, words will span 1.
        (examplesList.layoutManager as GridLayoutManager).spanSizeLookup = ExampleSpanSizeLookup(this@KanjiDetails, showHiragana, kanji, seed, view, examplesList)

        // Clicks on the outer frame are handed to DismissClickListener with this fragment, and
        // touches outside the dialog cancel it.
        view.findViewById<View>(R.id.frameLayout).setOnClickListener(DismissClickListener(this@KanjiDetails))
        requireDialog().setCanceledOnTouchOutside(true)
    }

    override fun onResume() {
        super.onResume()
        // Logs the screen view only while the fragment is attached to an activity.
        activity?.also { AppContainer.getInstance().analytics.logScreenView(it, "kanji_details") }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.KanjiDetailsDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val inflaterView = inflater.inflate(R.layout.kanji_details, container, false)
        // Binding happens straight after inflation, so the labels and grid are filled before the
        // view is returned.
        bindViews(inflaterView)
        return inflaterView
    }

    class InvalidKanjiException(msg: String) : Exception(msg)
}

/*
 * Chooses and shows a kanji's examples in the details grid. It makes a seeded shuffle of the
 * example words and sentences, cuts them to wordCount and sentenceCount, and keeps a word found in
 * the hint text. Words take the first positions and sentences come after them. Each bound item
 * highlights the kanji in colour, can draw it in a random font, and reports taps on its characters
 * to the listener that was set.
 */
package ism.game.guessthekanji.view.adapter

import android.graphics.Typeface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.crashlytics.android.Crashlytics
import ism.game.guessthekanji.R
import ism.game.guessthekanji.data.db.Kanji
import ism.game.guessthekanji.data.db.Kanji.KanjiExample
import ism.game.guessthekanji.services.AppContainer
import ism.game.guessthekanji.util.HtmlUtils
import java.util.LinkedList
import java.util.Random

class ExampleAdapter(showHiragana: String?, private val kanji: Kanji, seed: Long, wordCount: Int, sentenceCount: Int)
    : RecyclerView.Adapter<ExampleAdapter.ViewHolder>(), ExampleProvider {
    /**
     * Must be set before items are bound; when it is null, no touch listener is attached.
     */
    private var tapListener: KanjiTapListener? = null
    /**
     * When true, each bind draws a font index from the same Random, so the fonts depend on the
     * order of binding and change on rebinds.
     */
    var randomFonts = false

    override fun setTapListener(listener: KanjiTapListener) {
        tapListener = listener
    }

    class ViewHolder(val layout : ViewGroup) : RecyclerView.ViewHolder(layout)

    private val exampleWords = LinkedList<KanjiExample>()
    private val exampleSentences = LinkedList<KanjiExample>()
    /**
     * One seeded Random serves both the shuffles in init and the font choice in onBindViewHolder.
     */
    private val random = Random(seed).also { Crashlytics.log(Log.VERBOSE, "SEED", "Seed = ${seed}") }

    init {
        var mustIncludeExample: KanjiExample? = null
        for (example in kanji.examplesWords) {
            // If several words appear in showHiragana, the last match in kanji.examplesWords wins.
            if (showHiragana != null && showHiragana.contains(example.japanese)) {
                mustIncludeExample = example
            }
        }

        exampleWords.addAll(kanji.examplesWords)
        exampleSentences.addAll(kanji.examplesSentences)
        exampleWords.shuffle(random)
        exampleSentences.shuffle(random)

        // Trimming from the end keeps the first wordCount entries of the shuffled order.
        while(exampleWords.size > wordCount) {
            exampleWords.removeLast()
        }
        while(exampleSentences.size > sentenceCount) {
            exampleSentences.removeLast()
        }

        // If the required word was cut, it is put first and the last kept word is dropped to keep
        // the size. For example, with 6 words and wordCount 4 the list is cut to 4, rises to 5,
        // then drops back to 4.
        if (mustIncludeExample != null && !exampleWords.contains(mustIncludeExample)) {
            exampleWords.addFirst(mustIncludeExample)
            exampleWords.removeLast()
        }
    }

    /**
     * Each sentence counts twice because it fills two grid columns; 4 words and 1 sentence give 6,
     * which KanjiDetails caps at 2 spans.
     */
    override fun getDisplayCount() = exampleWords.size + exampleSentences.size*2

    /**
     * Positions below exampleWords.size are words; the positions after them index into the
     * sentences.
     */
    fun getExample(position: Int):KanjiExample {
        if (position < exampleWords.size) {
            return exampleWords[position]
        } else {
            return exampleSentences[position - exampleWords.size]
        }
    }

    override fun getExampleType(position: Int): ExampleProvider.EXAMPLETYPE {
        if (position < exampleWords.size) {
            return ExampleProvider.EXAMPLETYPE.WORD
        } else {
            return ExampleProvider.EXAMPLETYPE.SENTENCE
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val example = getExample(position)
        val lblKanji = holder.layout.findViewById<TextView>(R.id.lbl_kanji)
        // Every occurrence of the kanji literal is wrapped in a coloured FONT tag before the HTML
        // is parsed.
        lblKanji.setText(HtmlUtils.fromHtml(example.kanji.replace(kanji.literal, "<FONT COLOR='#673AB7'>${kanji.literal}</FONT>")))
        holder.layout.findViewById<TextView>(R.id.lbl_japanese).text = example.japanese
        holder.layout.findViewById<TextView>(R.id.lbl_english).text = example.english
        // An empty or missing reading hides its label, and VISIBLE is set again because recycled
        // views may carry GONE from an earlier item.
        if (example.japanese == null || example.japanese == "") {
            holder.layout.findViewById<TextView>(R.id.lbl_japanese).visibility = View.GONE
        } else {
            holder.layout.findViewById<TextView>(R.id.lbl_japanese).visibility = View.VISIBLE
        }

        val font = if (randomFonts) {
            // nextInt(6) gives 0 to 5. A result of 0 keeps the default typeface, 1 to 5 index
            // AppContainer typefaces, and index 3 is drawn bold.
            random.nextInt(6)
        } else {
            0
        }

        if (font > 0) {
            when (font) {
                3 -> lblKanji.setTypeface(AppContainer.getInstance().typefaces[font], Typeface.BOLD)
                else -> lblKanji.setTypeface(AppContainer.getInstance().typefaces[font], Typeface.NORMAL)
            }
        } else {
            lblKanji.setTypeface(null, Typeface.NORMAL)
        }

        tapListener?.also { lblKanji.setOnTouchListener(KanjiTouchListener(it)) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.explain_view, parent, false) as ViewGroup)

    /**
     * Each sentence is one item here even though getDisplayCount counts it twice.
     */
    override fun getItemCount() = exampleWords.size + exampleSentences.size
}

/*
 * Selects a seed-shuffled subset of one kanji's word and reading examples that contain a given
 * reading, then shows each one in an inflated explain_view row with the kanji's literal
 * highlighted. All selection happens once in init, and the binding and counting methods only read
 * the resulting list by position. A tap listener given through setTapListener is attached only to
 * rows bound after that call.
 */
package ism.game.guessthekanji.view.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.crashlytics.android.Crashlytics
import ism.game.guessthekanji.R
import ism.game.guessthekanji.data.db.Kanji
import ism.game.guessthekanji.util.fromHtml
import java.util.LinkedList
import java.util.Random

/**
 * {@link RecyclerView.Adapter} that can display a list of examples from the db.
 */
class ExamplesAdapter(private val kanji: Kanji, seed: Long, reading: String, count: Int)
    : RecyclerView.Adapter<ExamplesAdapter.ViewHolder>(), ExampleProvider {

    private var listener: KanjiTapListener? = null
    /**
     * Filled only in init; a LinkedList so that trimming can drop entries from the tail with
     * removeLast.
     */
    private val examplesWords = LinkedList<Kanji.KanjiExample>()

    /**
     * Builds the list of examples to use in this adapter.
     * Adds all examples containing the specified reading.
     * Shuffles the list and removes all of the examples over count.
     */
    init {
        Crashlytics.log(Log.VERBOSE, "SEED", "Seed = $seed")
        // The same seed over the same source lists gives the same shuffle, so the same examples
        // are kept each time.
        val random = Random(seed)
        examplesWords.addAll(kanji.examplesWords.filter {
            Crashlytics.log(Log.VERBOSE, "GTK", "Looking for $reading in ${it.japanese}")
            it.japanese.contains(reading)})
        // Reading examples are appended after the word examples, and nothing removes duplicates,
        // so an example present in both lists and matching the reading can appear twice.
        examplesWords.addAll(kanji.examplesReadings.filter {
            Crashlytics.log(Log.VERBOSE, "GTK", "Looking for $reading in ${it.japanese}")
            it.japanese.contains(reading)})
        // Keep only <count> examples.
        examplesWords.shuffle(random)
        // Trimming after the shuffle keeps a random sample; with 7 matches and count 3 the first 3
        // shuffled entries stay, with fewer matches than count all stay, and a count of 0 or less
        // empties the list.
        while (examplesWords.size > count) {
            examplesWords.removeLast()
        }
    }

    private fun getExample(position: Int): Kanji.KanjiExample {
        return examplesWords[position]
    }

    override fun setTapListener(listener: KanjiTapListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val example = getExample(position)
        val lblKanji = holder.layout.findViewById<TextView>(R.id.lbl_kanji)
        // Every occurrence of the literal is wrapped in a purple font tag, and fromHtml turns that
        // markup into styled text.
        lblKanji.text = example.kanji.replace(kanji.literal, "<FONT COLOR='#673AB7'>${kanji.literal}</FONT>").fromHtml()
        holder.layout.findViewById<TextView>(R.id.lbl_japanese).text = example.japanese
        holder.layout.findViewById<TextView>(R.id.lbl_english).text = example.english
        // The japanese line is hidden when its text is null or empty, so rows without a reading
        // collapse.
        example.japanese?.let {
            holder.layout.findViewById<TextView>(R.id.lbl_japanese).visibility =
                if (it.isEmpty()) View.GONE else View.VISIBLE
        } ?: run {
            holder.layout.findViewById<TextView>(R.id.lbl_japanese).visibility = View.GONE
        }

        // With no listener set, no touch listener is attached here.
        listener?.let {
            lblKanji.setOnTouchListener(KanjiTouchListener(it))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layout = LayoutInflater.from(parent.context).inflate(R.layout.explain_view, parent, false) as ViewGroup
        return ViewHolder(layout)
    }

    override fun getItemCount(): Int {
        return examplesWords.size
    }

    /**
     * Every position reports WORD, including entries taken from examplesReadings.
     */
    override fun getExampleType(position: Int): ExampleProvider.EXAMPLETYPE {
        return ExampleProvider.EXAMPLETYPE.WORD
    }

    override fun getDisplayCount(): Int {
        return examplesWords.size
    }

    /**
     * {@link ViewHolder} for this adapter.
     */
    class ViewHolder(val layout: ViewGroup) : RecyclerView.ViewHolder(layout)
}

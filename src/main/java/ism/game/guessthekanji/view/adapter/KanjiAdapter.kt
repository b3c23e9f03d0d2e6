package ism.game.guessthekanji.view.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import ism.game.guessthekanji.R
import ism.game.guessthekanji.data.db.QuestionRecord

/**
 * One grid cell per answered question: its kanji in the question's font, coloured by the result.
 */
class KanjiAdapter(private val context: Context, private val answers: List<QuestionRecord>, private val fonts: Array<Typeface?>)
    : BaseAdapter() {

    interface KanjiAdapterListener {
        fun showKanjiDetails(details: QuestionRecord)
    }

    private var listener: KanjiAdapterListener? = null

    fun setListener(listener: KanjiAdapterListener) {
        this.listener = listener
    }

    override fun getCount() = answers.size

    override fun getItem(position: Int) = answers[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val record = answers[position]
        val cell = convertView as? TextView ?: TextView(context).apply {
            gravity = Gravity.CENTER
            textSize = 32f
        }
        cell.text = record.kanji
        cell.typeface = fonts[record.font % fonts.size]
        cell.setTextColor(ContextCompat.getColor(context, if (record.correct) R.color.correct else R.color.wrong))
        cell.setOnClickListener { listener?.showKanjiDetails(record) }
        return cell
    }
}

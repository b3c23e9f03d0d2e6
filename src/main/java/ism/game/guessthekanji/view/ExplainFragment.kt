/*
 * Shows the explanation card for an answered question. The question is stored in the fragment
 * arguments as a serialized record along with a seed, and it is rebuilt through QuestionFactory
 * whenever it is needed. The card binds two answer tiles and a grid of examples. Taps on tiles or
 * example kanji open a KanjiDetails dialog. Taps on the card itself go through the gesture
 * detector and resume the game. A tutorial dialog appears on resume for as long as a preference
 * flag is unset.
 */
package ism.game.guessthekanji.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.TintableBackgroundView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.cardview.widget.CardView
import com.crashlytics.android.Crashlytics
import ism.game.guessthekanji.MainScreen
import ism.game.guessthekanji.R
import ism.game.guessthekanji.data.db.QuestionRecord
import ism.game.guessthekanji.data.question.Question
import ism.game.guessthekanji.data.question.Question.LevelQuestionType
import ism.game.guessthekanji.data.question.QuestionFactory
import ism.game.guessthekanji.services.AppContainer
import ism.game.guessthekanji.view.adapter.ExampleAdapter
import ism.game.guessthekanji.view.adapter.ExampleProvider
import ism.game.guessthekanji.view.adapter.ExamplesAdapter
import kotlin.math.max
import kotlin.math.min

class ExplainFragment : Fragment() {

    /**
     * This is set in onCreateView before the card is returned. ExplainCardLayout reads it on every
     * touch, so the card must not receive touches before then.
     */
    lateinit var gestureDetector: GestureDetector

    companion object {
        /**
         * The arguments hold the question record and the seed, so both survive fragment
         * re-creation. onCreateView and showKanjiDetails rebuild the question from them.
         */
        fun newInstance(q: Question, seed: Long): ExplainFragment {
            val fragment = ExplainFragment()
            val args = Bundle()
            args.putSerializable("question_db", q.toRecord())
            args.putLong("seed", seed)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Shows a full-screen dialog on a transparent background. Clicking any of its five views
     * closes it, and so does a touch outside it.
     */
    private fun showTutorialDialog() {
        val tutorialDialog = Dialog(context!!)

        tutorialDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        tutorialDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        tutorialDialog.setContentView(R.layout.explain_tutorial)
        tutorialDialog.setCanceledOnTouchOutside(true)

        tutorialDialog.findViewById<View>(R.id.tutorial_layout).setOnClickListener(DismissClickListener(tutorialDialog))
        tutorialDialog.findViewById<View>(R.id.tutorial_label).setOnClickListener(DismissClickListener(tutorialDialog))
        tutorialDialog.findViewById<View>(R.id.tutorial_icon).setOnClickListener(DismissClickListener(tutorialDialog))
        tutorialDialog.findViewById<View>(R.id.tutorial_click_kanji).setOnClickListener(DismissClickListener(tutorialDialog))
        tutorialDialog.findViewById<View>(R.id.tutorial_button).setOnClickListener(DismissClickListener(tutorialDialog))

        tutorialDialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        tutorialDialog.show()

        // The flag is cleared as soon as the dialog is shown, so the tutorial appears only once,
        // however it is closed.
        this.activity!!.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("SHOW_EXPLAIN_TUTORIAL_2", false).apply()
    }

    override fun onResume() {
        super.onResume()
        // The flag defaults to true, so the tutorial shows on the first resume, when no value is
        // stored yet.
        if (this.activity!!.getPreferences(Context.MODE_PRIVATE).getBoolean("SHOW_EXPLAIN_TUTORIAL_2", true))
            showTutorialDialog()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        gestureDetector = GestureDetector(this.context, ExplainGestureListener(this))

        val cardLayout = ExplainCardLayout(this, this.context!!)
        // The card content is inflated into the custom card, so touches on it reach
        // gestureDetector.
        inflater.inflate(R.layout.card_explain, cardLayout)
        val args = arguments
        // With missing or empty arguments, the error is logged and no view is returned, so the
        // fragment shows nothing.
        if (args == null || args.size() == 0)
        {
            Crashlytics.logException(RuntimeException("ARGUMENTS FOR EXPLAIN SCREEN ARE NULL"))
            return null
        }

        val kanjis = AppContainer.getInstance().kanjis
        val questionDB = args.getSerializable("question_db") as QuestionRecord
        val question = QuestionFactory.fromRecord(kanjis, questionDB)

        bindQuestion(cardLayout, question, args.getLong("seed"))
        return cardLayout
    }

    /**
     * Any details dialog already open is removed in the same transaction that shows the new one.
     * That transaction is added to the back stack, so a back press reverses it.
     */
    fun showKanjiDetails(literal: String, font: Int) {
        val ft: FragmentTransaction = fragmentManager!!.beginTransaction()
        val prev: Fragment? = fragmentManager!!.findFragmentByTag("kanji_details_dialog")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)

        val kanjis = AppContainer.getInstance().kanjis
        val questionDB = arguments!!.getSerializable("question_db") as QuestionRecord
        val q = QuestionFactory.fromRecord(kanjis, questionDB)

        // Only these three question types pass the answer text to the details dialog. Every other
        // type passes null.
        val answerString = if (q.type in listOf(LevelQuestionType.JAPANESE_ENGLISH, LevelQuestionType.JAPANESE_EXAMPLE, LevelQuestionType.KANJI_EXAMPLE)) q.answerText else null

        KanjiDetails.newInstance(literal, font, arguments!!.getLong("seed"), answerString)
            .show(ft, "kanji_details_dialog")
    }

    private fun bindQuestion(parent: CardView, question: Question, seed:Long) {

        val fonts = (activity as MainScreen).fonts

        // The font index wraps around with modulo. For example, font 5 with 3 loaded fonts uses
        // fonts[2].
        val tf = fonts[question.font % fonts.size]
        val buttonIDs = arrayOf(R.id.but_alt_correct, R.id.but_alt_1)

        // Tile 0 shows option 0 and is tinted with R.color.correct. Tile 1 shows option
        // question.answer and is tinted with R.color.wrong.
        val alternatives = arrayOf(0, question.answer)

        val kanji = question.kanji
        for (i in 0..(alternatives.size-1)) {
            val img_layout = parent.findViewById<ViewGroup>(buttonIDs[i])

            // Reading questions get no click listener, so tapping their tiles opens no details.
            if (question.type != LevelQuestionType.READING)
                img_layout.setOnClickListener(
                    AnswerClickListener(
                        this,
                        question,
                        alternatives,
                        i
                    )
                )

            val resID = when (i) {
                0 -> R.color.correct
                else -> R.color.wrong
            }
            // On API 21 and 22 the tint goes through TintableBackgroundView when the view
            // implements it. All other cases use ViewCompat.
            if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) && img_layout is TintableBackgroundView) {
                img_layout.setSupportBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this.context!!, resID)))
            } else {
                ViewCompat.setBackgroundTintList(img_layout, ColorStateList.valueOf(ContextCompat.getColor(this.context!!, resID)))
            }
            // Each tile gets its own transition name, ending in _0 or _1, so shared element
            // transitions can match each tile.
            img_layout.transitionName = "EXPLAIN_CARD_TRANSITION_" + i.toString()

            // Multiple choice tiles show the literal and the uppercased meaning. Other types show
            // only the meaning and hide the literal label.
            if (question.isMultipleChoice) {
                val lbl_kanji = img_layout.findViewById<TextView>(R.id.but_lbl_kanji)
                lbl_kanji.text = question.literals[alternatives[i]]

                val lbl_description = img_layout.findViewById<TextView>(
                    R.id.but_lbl_description
                )
                lbl_description.text = question.meanings[alternatives[i]].toUpperCase()
            } else {
                val lbl_description = img_layout.findViewById<TextView>(
                    R.id.but_lbl_description
                )
                lbl_description.text = question.meanings[alternatives[i]].toUpperCase()

                val lbl_kanji = img_layout.findViewById<TextView>(R.id.but_lbl_kanji)
                lbl_kanji.visibility = View.GONE
            }

            // The typeface is set on the literal label even when that label is hidden.
            if (tf != null) {
                val lbl_kanji = img_layout.findViewById<TextView>(R.id.but_lbl_kanji)
                lbl_kanji.typeface = tf
            }
        }

        val examples = parent.findViewById<RecyclerView>(R.id.explain_examples_1)

        val adapter: RecyclerView.Adapter<*>
        // Reading questions use ExamplesAdapter with the first meaning. Other types use
        // ExampleAdapter with sentenceCount 0 and the same answer text rule as showKanjiDetails.
        if (question.type == LevelQuestionType.READING) {
            adapter = ExamplesAdapter(kanji, seed, question.meanings[0], 2)
        } else {
            val answerString = if (question.type in listOf(LevelQuestionType.JAPANESE_ENGLISH, LevelQuestionType.JAPANESE_EXAMPLE, LevelQuestionType.KANJI_EXAMPLE)) question.answerText else null
            adapter = ExampleAdapter(answerString, kanji, seed, 2, sentenceCount = 0)
        }

        examples.adapter = adapter
        (examples.adapter as? ExampleProvider)?.setTapListener(ExampleClickCallback(this, question, kanji, seed, parent, examples))

        val maxSpans = if (examples.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            4
        } else {
            2
        }
        // Columns are capped by the number of examples. Landscape with 3 examples gives 3 spans,
        // and portrait with 1 or no example gives 1.
        val spanCount = max(1, min(maxSpans, (examples.adapter as ExampleProvider).getDisplayCount()))
        // ExampleSpanLookup then sets the per-cell widths: words take one span and other examples
        // take two.
        examples.layoutManager = GridLayoutManager(parent.context, spanCount)

        (examples.layoutManager as GridLayoutManager).spanSizeLookup = ExampleSpanLookup(this, question, kanji, seed, parent, examples)
    }
}

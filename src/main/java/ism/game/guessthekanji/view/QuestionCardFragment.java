/*
 * Builds one quiz card. newInstance stores the question as a serializable record in the fragment
 * arguments, and onCreateView rebuilds a Question from that record and the app's kanji collection,
 * then binds it into a freshly made CardView. bindQuestionCard fills the question text, the
 * explanation and the four answer buttons. A button click reports that button's choice index to
 * the activity's GameScreenViewModel, disables all four buttons and calls highlightAnswer, which
 * tints, hides and relabels buttons. Binding casts the host activity to MainScreen for its fonts.
 */
package ism.game.guessthekanji.view;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.TintableBackgroundView;
import androidx.core.view.ViewCompat;

import com.crashlytics.android.Crashlytics;

import ism.game.guessthekanji.MainScreen;
import ism.game.guessthekanji.R;
import ism.game.guessthekanji.services.AppContainer;
import ism.game.guessthekanji.data.question.Question;
import ism.game.guessthekanji.data.question.QuestionFactory;
import ism.game.guessthekanji.data.db.QuestionRecord;
import ism.game.guessthekanji.view.viewmodel.GameScreenViewModel;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import static android.text.Html.FROM_HTML_MODE_LEGACY;

public class QuestionCardFragment extends Fragment {
    /**
     * The question travels as the record from toRecord under the "QUESTION" key, so the fragment
     * can be recreated from its arguments alone; onCreateView reads the same key back.
     */
    static QuestionCardFragment newInstance(Question question) {
        Bundle b = new Bundle();
        b.putSerializable("QUESTION", question.toRecord());
        QuestionCardFragment ret = new QuestionCardFragment();
        ret.setArguments(b);
        return ret;
    }

    /**
     * Runs right after an answer so later taps cannot reach the view model; it does nothing when
     * the fragment has no view.
     */
    private void disableAnswerButtons() {
        int[] buts = {R.id.but_alt_1, R.id.but_alt_2, R.id.but_alt_3, R.id.but_alt_4};
        if (getView() == null) {
            return;
        }
        for (final int id : buts) {
            getView().findViewById(id).setEnabled(false);
        }
    }

    /**
     * Choice i of the question's literals and meanings goes to the button chosen by
     * buttonOrder[i], and that button's tag becomes i.
     */
    private void bindQuestionCard(final CardView vw, final Question q) {
        final List<String> literals = new LinkedList<>();
        final List<String> meanings = new LinkedList<>();

        if (getActivity() == null) {
            return;
        }
        // Indexes 0 to 3 are read from both lists below, so each array needs at least four
        // entries.
        Collections.addAll(literals, q.getLiterals());
        Collections.addAll(meanings, q.getMeanings());
        final Typeface[] fonts = ((MainScreen) getActivity()).getFonts();
        // The font index wraps around the available fonts, e.g. getFont() 5 with 3 fonts picks
        // fonts[2]; a null entry leaves the default typeface.
        Typeface selectedFont = fonts[q.getFont() % fonts.length];

        TextView txtAns = vw.findViewById(R.id.lbl_explanation);
        TextView txtQuestion = vw.findViewById(R.id.lbl_question);
        // A kanji question shows its text in the large kanji label and hides the meaning label;
        // any other question does the reverse and keeps the default typeface.
        if (q.isKanjiQuestion()) {
            TextView kanjiQuestion = vw.findViewById(R.id.lbl_kanji);
            // The two-argument Html.fromHtml overload exists only from API 24 (N), so older
            // devices use the deprecated one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                kanjiQuestion.setText(Html.fromHtml(q.getQuestionText(), FROM_HTML_MODE_LEGACY));
            } else {
                kanjiQuestion.setText(Html.fromHtml(q.getQuestionText()));
            }

            vw.findViewById(R.id.lbl_meaning).setVisibility(View.GONE);
            vw.findViewById(R.id.lbl_kanji).setVisibility(View.VISIBLE);
            if (selectedFont != null) {
                kanjiQuestion.setTypeface(selectedFont);
            }

        } else {
            TextView txtMeaning = vw.findViewById(R.id.lbl_meaning);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                txtMeaning.setText(Html.fromHtml(q.getQuestionText(), FROM_HTML_MODE_LEGACY));
            } else {
                txtMeaning.setText(Html.fromHtml(q.getQuestionText()));
            }
            vw.findViewById(R.id.lbl_meaning).setVisibility(View.VISIBLE);
            vw.findViewById(R.id.lbl_kanji).setVisibility(View.GONE);
        }

        txtQuestion.setText(q.getLabelResId());
        String answerText = q.getAnswerText();
        // With no answer text the explanation is cleared; in landscape it is also removed from the
        // layout, while in portrait its visibility is left as it was.
        if (answerText != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                txtAns.setText(Html.fromHtml(answerText, FROM_HTML_MODE_LEGACY));
            } else {
                //noinspection deprecation
                txtAns.setText(Html.fromHtml(answerText));
            }
            txtAns.setVisibility(View.VISIBLE);
        } else {
            txtAns.setText("");
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                txtAns.setVisibility(View.GONE);
            }
        }

        final int[] buttonIds = {R.id.but_alt_1, R.id.but_alt_2, R.id.but_alt_3, R.id.but_alt_4};
        List<ViewGroup> orderedButtons = new LinkedList<>();
        // buttonOrder maps each choice index to a button slot, e.g. {2,0,3,1} puts choice 0 on
        // but_alt_3 and choice 1 on but_alt_1; every entry must be 0 to 3.
        int[] buttonOrder = q.getButtonOrder();
        orderedButtons.add(vw.findViewById(buttonIds[buttonOrder[0]]));
        orderedButtons.add(vw.findViewById(buttonIds[buttonOrder[1]]));
        orderedButtons.add(vw.findViewById(buttonIds[buttonOrder[2]]));
        orderedButtons.add(vw.findViewById(buttonIds[buttonOrder[3]]));

        for (int i = 0; i < 4; i++) {
            ((TextView) (orderedButtons.get(i)).findViewById(R.id.but_lbl_kanji)).setText(literals.get(i));
            ((TextView) (orderedButtons.get(i)).findViewById(R.id.but_lbl_description)).setText(meanings.get(i).toUpperCase());
            if (selectedFont != null) {
                ((TextView) (orderedButtons.get(i)).findViewById(R.id.but_lbl_kanji)).setTypeface(selectedFont);
            }

            // Kanji labels are shown only when the choices are kanji, and description labels only
            // when the question uses readings or meanings; highlightAnswer may reveal both later.
            if (q.choicesAreKanji()) {
                (orderedButtons.get(i)).findViewById(R.id.but_lbl_kanji).setVisibility(View.VISIBLE);
            } else {
                (orderedButtons.get(i)).findViewById(R.id.but_lbl_kanji).setVisibility(View.GONE);
            }

            if (q.usesReadingOrMeaning()) {
                (orderedButtons.get(i)).findViewById(R.id.but_lbl_description).setVisibility(View.VISIBLE);
            } else {
                (orderedButtons.get(i)).findViewById(R.id.but_lbl_description).setVisibility(View.GONE);
            }

            (orderedButtons.get(i)).setTag(i);
            (orderedButtons.get(i)).setOnClickListener(vw1 -> {
                // The tag read here is the choice index set in the loop above; the isAnswered
                // check together with disableAnswerButtons keeps one question from being answered
                // twice.
                ViewGroup vg = (ViewGroup) vw1;
                if (!q.isAnswered()) {
                    boolean correct = ViewModelProviders.of(getActivity())
                            .get(GameScreenViewModel.class).answer((Integer) vg.getTag());
                    disableAnswerButtons();
                    highlightAnswer(q, vg, correct);
                }
            });
        }
    }

    /**
     * Tints the right answer green and the selected answer red (if wrong).
     *
     * @param q         The question
     * @param clickedVw The answer button that was clicked
     */
    private void highlightAnswer(final Question q, ViewGroup clickedVw, boolean correct) {
        // The click can arrive after the fragment lost its view or context, in which case nothing
        // is highlighted.
        if (getView() == null || getContext() == null) {
            return;
        }
        final ViewGroup[] allVgs = {(ViewGroup) getView().findViewById(R.id.but_alt_1),
                (ViewGroup) getView().findViewById(R.id.but_alt_2),
                (ViewGroup) getView().findViewById(R.id.but_alt_3),
                (ViewGroup) getView().findViewById(R.id.but_alt_4),};
        // On a correct click the clicked button is the right one; otherwise the button tagged 0 is
        // taken as the right answer, since choice 0 is treated as correct here.
        int correctId = -1;

        if (correct) {
            correctId = clickedVw.getId();
        } else {
            for (ViewGroup btn : allVgs) {
                if ((int) btn.getTag() == 0) {
                    correctId = btn.getId();
                }
            }
        }

        // beginDelayedTransition animates every change made to the card layout after this call, so
        // the tinting and hiding below run as one animated step.
        Transition trans = TransitionInflater.from(getContext()).inflateTransition(R.transition
                .button_click_transition);
        ConstraintLayout vw = getView().findViewById(R.id.layout_card);
        TransitionManager.beginDelayedTransition(vw, trans);
        int sdk = Build.VERSION.SDK_INT;
        // On API 21 and 22 views that are instances of TintableBackgroundView get the tint through their own setter.
        // Every other case uses ViewCompat.setBackgroundTintList.
        if ((sdk == Build.VERSION_CODES.LOLLIPOP || sdk == Build.VERSION_CODES.LOLLIPOP_MR1) &&
                getView().findViewById(correctId) instanceof TintableBackgroundView) {
            ((TintableBackgroundView) getView().findViewById(correctId)).
                    setSupportBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(),
                            R.color.correct)));
            if (!correct) {
                ((TintableBackgroundView) getView().findViewById(clickedVw.getId())).
                        setSupportBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(),
                                R.color.wrong)));
            }
        } else {
            ViewCompat.setBackgroundTintList(getView().findViewById(correctId), ColorStateList.valueOf(ContextCompat.getColor(getContext(), R
                    .color.correct)));
            if (!correct) {
                ViewCompat.setBackgroundTintList(getView().findViewById(clickedVw.getId()),
                        ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.wrong)));
            }
        }

        // The big margin spaces the "correct" label from its button: half of it in portrait, all
        // of it in landscape.
        int spacing = (int) getResources().getDimension(R.dimen.big_margin);
        // Only the correct and the clicked buttons stay; INVISIBLE rather than GONE keeps their
        // space so the remaining buttons do not move.
        for (ViewGroup btn : allVgs) {
            if (btn.getId() != correctId && btn.getId() != clickedVw.getId()) {
                btn.setVisibility(View.INVISIBLE);
            }
        }

        Transition labelTransition = TransitionInflater.from(getContext()).inflateTransition(R.transition
                .button_text_transition);
        TransitionManager.beginDelayedTransition(clickedVw, labelTransition);

        // For multiple choice both labels of the right and the clicked answer are revealed so the
        // player sees what each choice meant.
        if (q.isMultipleChoice()) {
            // Show translations of both the right and wrong answer
            getView().findViewById(correctId).findViewById(R.id.but_lbl_kanji).setVisibility(View.VISIBLE);
            getView().findViewById(correctId).findViewById(R.id.but_lbl_description).setVisibility(View.VISIBLE);
            (clickedVw).findViewById(R.id.but_lbl_kanji).setVisibility(View.VISIBLE);
            (clickedVw).findViewById(R.id.but_lbl_description).setVisibility(View.VISIBLE);
        }

        // Show the correct answer text
        if (correct) {

            // Put correct directly next to the correct answer
            if (getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_PORTRAIT) {

                // In portrait the label's left and right sides are tied to the correct button's
                // left and right (constants 1 and 2), centring it over the button, and its bottom
                // (4) to the button's top (3) with half the spacing.
                ConstraintSet constraintSet =
                        new ConstraintSet();
                constraintSet.clone(vw);
                constraintSet.connect(R.id.lbl_correct, 1,
                        correctId, 1, 0);
                constraintSet.connect(R.id.lbl_correct, 2,
                        correctId, 2, 0);
                constraintSet.connect(R.id.lbl_correct, 4,
                        correctId, 3, spacing / 2);
                constraintSet.applyTo(vw);

            } else {
                // In landscape the constraints live in the horizontal button layout: for but_alt_1
                // or but_alt_2 the label's left is tied to the button's right, otherwise the
                // label's right is tied to the button's left, so it sits to the side.
                ConstraintSet constraintSet =
                        new ConstraintSet();
                constraintSet.clone((ConstraintLayout) getView().findViewById(R.id.horiz_but_layout));
                if (correctId == R.id.but_alt_1 || correctId == R.id.but_alt_2) {
                    constraintSet.connect(R.id.lbl_correct, 1,
                            correctId, 2, spacing);
                } else {
                    constraintSet.connect(R.id.lbl_correct, 2,
                            correctId, 1, spacing);
                }
                constraintSet.applyTo((ConstraintLayout) getView().findViewById(R.id.horiz_but_layout));
            }
            // The "correct" label appears only when the tap was right; a wrong tap shows only the
            // tints.
            getView().findViewById(R.id.lbl_correct).setVisibility(View.VISIBLE);
        }
    }

    /////////////////// Fragment

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments are logged to Crashlytics instead of thrown, and the fragment gets no
        // view.
        if (getArguments() == null) {
            RuntimeException ex = new RuntimeException("GameQuestionCard::onCreateView called with" +
                    " null arguments");
            Crashlytics.logException(ex);
            return null;
        }
        // requireNonNull throws when the arguments exist but lack the "QUESTION" record.
        QuestionRecord qr = (QuestionRecord) Objects.requireNonNull(getArguments().getSerializable("QUESTION"));
        Question q = QuestionFactory.fromRecord(AppContainer.getInstance().getKanjis(), qr);
        // When the record cannot be turned into a question, or the fragment has no context, no
        // view is returned.
        if (q == null || getContext() == null) {
            return null;
        }
        // The card is created in code with a fixed id, and card_question is inflated into it so
        // bindQuestionCard can look up every label and button inside it.
        CardView ret = new CardView(getContext());
        ret.setId(R.id.question_card_view);
        inflater.inflate(R.layout.card_question, ret);
        bindQuestionCard(ret, q);
        return ret;
    }
}

/*
 * Shows the results of a finished round: the answered kanji in a grid, their count, the share
 * answered correctly and the mean duration. newInstance flattens the answer list into the fragment
 * arguments, and onCreateView rebuilds it from them, so the list survives fragment recreation.
 * onStart shows a one-time tutorial dialog, gated by an activity preference that showTutorial
 * clears. The KanjiAdapter listener callback showKanjiDetails opens a details dialog for one
 * record.
 */
package ism.game.guessthekanji.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import androidx.cardview.widget.CardView;

import com.crashlytics.android.Crashlytics;

import ism.game.guessthekanji.R;
import ism.game.guessthekanji.data.db.QuestionRecord;
import ism.game.guessthekanji.services.AppContainer;
import ism.game.guessthekanji.view.adapter.KanjiAdapter;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class CongratulationsScreen extends Fragment implements KanjiAdapter.KanjiAdapterListener {

    /**
     * Set only by newInstance and not stored in the arguments, so an instance rebuilt through the
     * default constructor shows the grid without the entry animation.
     */
    private boolean animateGrid = false;

    static CongratulationsScreen newInstance(List<QuestionRecord> answers) {
        Bundle args = new Bundle();
        // Each record goes under its own LIST_QUESTION_<index> key next to LIST_SIZE, and
        // onCreateView reads them back in the same order.
        args.putInt("LIST_SIZE", answers.size());
        for (int i = 0; i < answers.size(); i++) {
            args.putSerializable("LIST_QUESTION_" + i, answers.get(i));
        }

        CongratulationsScreen screen = new CongratulationsScreen();
        screen.animateGrid = true;
        screen.setArguments(args);
        return screen;
    }

    private void showTutorial() {
        if (getContext() == null) return;
        if (getActivity() == null) return;

        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.congratulations_tutorial);
        dialog.setCanceledOnTouchOutside(true);

        // Clicking any of these three views dismisses the dialog, as does a touch outside it.
        final int [] viewIds = { R.id.tutorial_layout, R.id.tutorial_click_kanji, R.id.tutorial_button };
        for (int viewId : viewIds) {
            dialog.findViewById(viewId).setOnClickListener((view) -> dialog.cancel());
        }

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();

        // The flag is cleared right after the dialog shows, so onStart, which runs every time the
        // fragment starts, shows the tutorial only once per activity preferences.
        getActivity().getPreferences(Context.MODE_PRIVATE).edit()
                .putBoolean("SHOW_CONGRATULATIONS_TUTORIAL", false)
                .apply();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null) return;
        AppContainer.getInstance().getAnalytics().logScreenView(getActivity(), "game_congratulations");
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() == null) return;
        boolean shouldShow = getActivity().getPreferences(Context.MODE_PRIVATE).getBoolean("SHOW_CONGRATULATIONS_TUTORIAL", true);
        if (shouldShow) showTutorial();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Crashlytics.log(Log.DEBUG, "GTK", "CongratulationsScreen::onCreateView called");
        if (getContext() == null) return null;
        // The card is the root itself, and with a non-null root, inflate attaches the layout to
        // it.
        FrameLayout root = new CardView(getContext());
        inflater.inflate(R.layout.card_congrats, root);

        GridView grid = root.findViewById(R.id.kanji_grid);
        if (animateGrid) {
            Animation appear = AnimationUtils.loadAnimation(getContext(), R.anim.kanji_appear);
            appear.setDuration(150);

            // Cells run the appear animation one after another, ordered by row first, each taking
            // 150 ms.
            GridLayoutAnimationController controller = new GridLayoutAnimationController(appear);
            controller.setDirectionPriority(GridLayoutAnimationController.PRIORITY_ROW);
            grid.setLayoutAnimation(controller);
        }


        Bundle args = getArguments();
        // A bundle from newInstance always holds LIST_SIZE, so it is never empty; a null or empty
        // one is logged and no view is returned.
        if (args == null || args.size() == 0) {
            Crashlytics.logException(new EmptyCongratulationsScreenException());
            return null;
        }
        List<QuestionRecord> answers = new LinkedList<>();
        for (int i = 0; i < args.getInt("LIST_SIZE"); i++) {
            // A missing entry below LIST_SIZE throws here instead of leaving a gap in the list.
            QuestionRecord answer = (QuestionRecord) Objects.requireNonNull(args.getSerializable("LIST_QUESTION_" + i));
            answers.add(answer);
        }

        // With no answers the card is shown without grid or stats, which also keeps the divisions
        // below from dividing by zero.
        if (answers.size() == 0) {
            return root;
        }
        KanjiAdapter adapter = new KanjiAdapter(getContext(), answers, AppContainer.getInstance().getTypefaces());
        adapter.setListener(this);
        grid.setAdapter(adapter);

        ((TextView)root.findViewById(R.id.lbl_stats_kanji_num)).setText(getResources().getString(R.string.kanji_stats_cnt, answers.size()));
        TextView pctTv = root.findViewById(R.id.lbl_stats_kanji_pct);
        double avg = 0;
        int correct = 0;
        for (QuestionRecord records : answers) {
            if (records.correct) correct++;
            avg += records.duration;
        }
        avg /= answers.size();
        // Integer division truncates: 7 correct out of 9 gives 700 / 9 = 77.
        pctTv.setText(getResources().getString(R.string.kanji_stats_pct, (correct * 100) / answers.size()));
        TextView timeTv = root.findViewById(R.id.lbl_stats_kanji_time);
        // The mean duration is divided by 1000 before formatting; for example, durations 1500 and
        // 2500 give 2000 and then 2.0.
        timeTv.setText(getResources().getString(R.string.kanji_stats_time, avg / 1000));

        return root;
    }

    @Override
    public void showKanjiDetails(QuestionRecord details) {
        // Any open details dialog is removed in the same transaction that shows the new one, so at
        // most one stays open, and the back-stack entry lets back reverse the whole transaction.
        if (getFragmentManager() == null) return;
        androidx.fragment.app.FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Fragment previous = getFragmentManager().findFragmentByTag("kanji_details_dialog");
        if (previous != null) {
            fragmentTransaction.remove(previous);
        }
        fragmentTransaction.addToBackStack(null);
        KanjiDetails newFragment = KanjiDetails.Companion.newInstance(details.kanji, details.font, details.hashCode(), null);
        newFragment.show(fragmentTransaction, "kanji_details_dialog");
    }

    /**
     * Only created to be logged in onCreateView when the arguments are empty; never thrown.
     */
    class EmptyCongratulationsScreenException extends Exception {}
}

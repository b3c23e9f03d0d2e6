/*
 * Shows the ten levels of one world, the kanji groups of that world with their progress, and a
 * header with the world icon and name. onCreateView wires the buttons and subscribes to
 * activity-scoped WorldViewModel data with the view lifecycle, and each update redraws one button,
 * one group image or the count label. The first time a level is seen unlocked, its button fades
 * from grey to the world colour, and while that fade runs, later updates for the same button wait
 * for it to end. Start delays grow with each fade so the buttons light up in turn, and a chosen
 * unlocked level goes to the NavigationListener.
 */
package ism.game.guessthekanji.view;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.crashlytics.android.Crashlytics;

import ism.game.guessthekanji.NavigationListener;
import ism.game.guessthekanji.R;
import ism.game.guessthekanji.data.LevelIndex;
import ism.game.guessthekanji.data.Repository;
import ism.game.guessthekanji.services.AppContainer;
import ism.game.guessthekanji.util.ButtonTinter;
import ism.game.guessthekanji.view.viewmodel.WorldViewModel;

import java.util.List;
import java.util.Objects;

public class LevelScreen extends Fragment {

    /**
     * One slot per level button; a non-null slot means a colour fade is running, and
     * updateLevelButton then defers instead of redrawing.
     */
    final ValueAnimator[] levelAnimators = new ValueAnimator[10];

    /**
     * Preference keys take the form LEVEL_ANIMATED_<world>_<level>; shouldAnimate reads them and
     * markAnimated writes them.
     */
    private final String animatedPrefix = "LEVEL_ANIMATED_";
    /**
     * Position i is the button for level index i, matching the observation loop in onCreateView
     * and the slots of levelAnimators.
     */
    private final int[] levelButtonIds = {
            R.id.level_btn_1, R.id.level_btn_2, R.id.level_btn_3,
            R.id.level_btn_4, R.id.level_btn_5, R.id.level_btn_6,
            R.id.level_btn_7, R.id.level_btn_8, R.id.level_btn_9,
            R.id.level_btn_10};
    /**
     * Only six group slots exist, so a world returning more than six groups would overrun this
     * array in loadKanjiImages.
     */
    private final int[] levelImageIds = {
            R.id.img_kl_1, R.id.img_kl_2, R.id.img_kl_3, R.id.img_kl_4, R.id.img_kl_5, R.id.img_kl_6
    };
    /**
     * Paired by position with levelImageIds: slot i shows the progress of group i.
     */
    private final int[] progressIds = {
            R.id.pbar_kl_1, R.id.pbar_kl_2, R.id.pbar_kl_3, R.id.pbar_kl_4, R.id.pbar_kl_5, R.id.pbar_kl_6
    };
    /**
     * Indexed by world number minus one; used for finished levels, while darkColors tints unlocked
     * levels that are not finished.
     */
    static final int[] lightColors = new int[]{
            R.color.world_1_light,
            R.color.world_2_light,
            R.color.world_3_light,
            R.color.world_4_light,
            R.color.world_5_light
    };
    public static final int[] darkColors = new int[]{
            R.color.world_1_dark,
            R.color.world_2_dark,
            R.color.world_3_dark,
            R.color.world_4_dark,
            R.color.world_5_dark
    };
    /**
     * Start delay in ms for the next fade; each fade adds 300, so three fades in a row start after
     * 500, 800 and 1100 ms.
     */
    private int animDelay = 500;
    /**
     * Stays null when the host activity does not implement NavigationListener.
     */
    NavigationListener listener;
    /**
     * World number as text; updateHeader and updateLevelButton parse it and subtract one to index
     * the five-entry icon, label and colour tables.
     */
    private String worldId = null;

    public LevelScreen() {
        // Required empty public constructor
    }

    public static LevelScreen newInstance(String world) {
        Bundle args = new Bundle();
        args.putString("WORLD", world);
        LevelScreen levelScreen = new LevelScreen();
        levelScreen.setArguments(args);
        return levelScreen;
    }

    private void updateHeader(View rootView) {
        final Integer[] icons = new Integer[] {
                R.drawable.ic_level_1, R.drawable.ic_level_2, R.drawable.ic_level_3,
                R.drawable.ic_level_4, R.drawable.ic_level_5
        };
        if (getContext() == null) return;
        // World "3" gives index 2, selecting ic_level_3 and sekai_3_txt; the label's line breaks
        // become " - " for the single-line header.
        int world = Integer.valueOf(worldId) - 1;
        ((ImageView)rootView.findViewById(R.id.img_selected_world)).setImageDrawable(ContextCompat.getDrawable(getContext(), icons[world]));
        final int[] levelLabelIds = new int[] {
                R.string.sekai_1_txt, R.string.sekai_2_txt, R.string.sekai_3_txt, R.string.sekai_4_txt, R.string.sekai_5_txt
        };
        ((TextView)rootView.findViewById(R.id.txt_level_label)).setText(getResources().getString(levelLabelIds[world]).replace("\n", " - "));
    }

    @Override
    public void onStart() {
        super.onStart();

        // reset animation
        animDelay = 500;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without a world argument, the failure is logged and world 1 is used, so the number
        // parsing elsewhere still succeeds.
        if (args != null && args.getString("WORLD") != null) {
            worldId = args.getString("WORLD");
        } else {
            Crashlytics.logException(new RuntimeException("LevelScreen was crated with null world!"));
            worldId = "1";
        }

        if (getActivity() instanceof NavigationListener) {
            listener = (NavigationListener) getActivity();
        }
    }

    /**
     * Once this flag is written, shouldAnimate returns false for that level, so its fade plays
     * only once; the flag lives in the activity's private preferences.
     */
    void markAnimated(LevelIndex levelIndex) {
        if (getActivity() == null) return;
        getActivity().getPreferences(Context.MODE_PRIVATE).edit()
                .putBoolean(animatedPrefix + levelIndex.getWorld() + "_" + levelIndex.getLevelId(), true)
                .apply();
    }

    /**
     * True until markAnimated has stored the level's flag; false when no activity is attached.
     */
    private boolean shouldAnimate(LevelIndex levelIndex) {
        if (getActivity() == null) return false;
        return !getActivity().getPreferences(Context.MODE_PRIVATE).getBoolean(animatedPrefix + levelIndex.getWorld() + "_" + levelIndex.getLevelId(), false);
    }

    private void updateKanjiProgress(int kanjiIdx, @NonNull Repository.KanjiCount kanjiCount) {
        if (getView() == null) return;
        if (getContext() == null) return;

        ImageView progress = getView().findViewById(progressIds[kanjiIdx]);
        ImageView kanji = getView().findViewById(levelImageIds[kanjiIdx]);

        // Compared by identity with the shared EMPTY instance; a group with no data hides both its
        // image and its progress.
        if (kanjiCount == Repository.KanjiCount.Companion.getEMPTY()) {
            progress.setVisibility(View.GONE);
            kanji.setVisibility(View.GONE);
            return;
        }

        // A fully guessed group gets a check-mark background instead of an arc; this also holds
        // when total and correct are both zero.
        if (kanjiCount.getCorrect() == kanjiCount.getTotal()) {
            ViewCompat.setBackground(progress, ContextCompat.getDrawable(getContext(),R.drawable.ic_check_black_24dp));
            progress.setImageDrawable(null);
        } else {
            // The arc starts at 270 degrees, the top of the circle, and sweeps the guessed share
            // clockwise: 3 of 4 correct gives 360 * 3 / 4 = 270 degrees.
            ArcShape arcShape = new ArcShape(270f, 360f * kanjiCount.getCorrect() / kanjiCount.getTotal());
            ShapeDrawable shapeDrawable = new ShapeDrawable(arcShape);
            shapeDrawable.setIntrinsicHeight(40);
            shapeDrawable.setIntrinsicWidth(40);
            shapeDrawable.getPaint().setColor(ContextCompat.getColor(getContext(), R.color.secondary_text));
            ViewCompat.setBackground(progress,ContextCompat.getDrawable(getContext(),R.drawable.progress_circle));
            progress.setImageDrawable(shapeDrawable);
        }

        // The views become visible only once something is guessed; with zero correct, their
        // visibility is left as it was.
        if (kanjiCount.getCorrect() > 0) {
            kanji.setVisibility(View.VISIBLE);
            progress.setVisibility(View.VISIBLE);
        }
    }

    private void loadKanjiImages(View rootView) {
        List<String> groups = AppContainer.getInstance().getLevels().getGroupsInWorld(worldId);
        if (groups == null) return;
        if (getActivity() == null) return;

        // Scoped to the activity, so the same instance is kept across this fragment's view
        // recreations.
        WorldViewModel worldViewModel = ViewModelProviders.of(getActivity()).get(WorldViewModel.class);
        for (int i = 0; i < groups.size(); i++) {
            ImageView imageView = rootView.findViewById(levelImageIds[i]);
            String group = groups.get(i);
            ViewCompat.setBackground(imageView, ContextCompat.getDrawable(getActivity(), AppContainer.getInstance().getLevels().iconForGroup(group)));
            // Copied to a final local so each observer updates its own slot.
            final int idx = i;
            worldViewModel.getKanjiCount(worldId, group).observe(getViewLifecycleOwner(), (Repository.KanjiCount k) -> updateKanjiProgress(idx, k));
        }
    }

    public void onLevelClick(View view) {
        if (getActivity() == null) return;
        // The button tag holds the level number as text.
        final int number = Integer.valueOf(view.getTag().toString());
        LevelIndex levelIndex = new LevelIndex(worldId, number);

        WorldViewModel worldViewModel = ViewModelProviders.of(getActivity()).get(WorldViewModel.class);
        // Reads the current value without observing; while the status has not loaded yet, the
        // click is ignored.
        Repository.LevelStatus levelStatus = worldViewModel.getLevelStatus(levelIndex).getValue();
        if (levelStatus == null) return;

        if (!levelStatus.isUnlocked()) {
            Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.lock_animation);
            view.startAnimation(shake);
            return;
        }

        // Resets the stagger so fades on the next visit start from 500 ms again.
        listener.onLevelChosen(levelIndex);
        animDelay = 500;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.content_level_screen, container, false);

        for (int levelButtonId : levelButtonIds) {
            view.findViewById(levelButtonId).setOnClickListener(this::onLevelClick);
        }
        // Names the world icon for a shared-element transition.
        view.findViewById(R.id.img_selected_world).setTransitionName("WORLD_TO_LEVEL_SHARED");

        Crashlytics.log(Log.DEBUG, "GTK", "LevelScreen::onCreateView called");
        WorldViewModel worldViewModel = ViewModelProviders.of(getActivity()).get(WorldViewModel.class);
        // Ten level statuses, indexes 0 to 9, one per button; null values are skipped.
        for (int i = 0; i < 10; i++) {
            final int idx = i;
            // Observers are bound to the view lifecycle, so they stop when the view is destroyed
            // and cannot touch a dead view.
            worldViewModel.getLevelStatus(new LevelIndex(worldId, i)).observe(getViewLifecycleOwner(), (Repository.LevelStatus l) -> {
                if (l != null) updateLevelButton(idx, l);
            });
        }

        worldViewModel.getWorldKanjiCount(worldId).observe(getViewLifecycleOwner(), this::updateKanjiCountLabel);

        loadKanjiImages(view);
        updateHeader(view);

        return view;
    }

    void updateLevelButton(int id, @NonNull Repository.LevelStatus status) {
        if (getView() == null) return;
        if (getContext() == null) return;

        // an animation is still running for this button, update it once it has finished
        if (levelAnimators[id] != null) {
            // The listener receives this fragment, the slot and the newer status.
            levelAnimators[id].addListener(new LevelAnimationEndListener(this, id, status));
            return;
        }

        int world = Integer.valueOf(worldId) - 1;
        ImageButton levelButton = getView().findViewById(levelButtonIds[id]);

        if (status.isUnlocked()) {
            if (shouldAnimate(status.getLevelIndex())) {
                // The lock icon sits below and the level icon on top at alpha 0, so the button
                // still looks locked at first; mutate gives each layer its own state, so alpha
                // changes do not reach other uses of the same resource.
                LayerDrawable drawable = new LayerDrawable(new Drawable[]{
                        Objects.requireNonNull(ContextCompat.getDrawable(getContext(), R.drawable.ic_lock_black_24dp)).mutate(),
                        Objects.requireNonNull(ContextCompat.getDrawable(getContext(), AppContainer.getInstance().getLevels().iconForLevel(status.getLevelIndex()))).mutate()
                });
                drawable.getDrawable(1).setAlpha(0);
                levelButton.setImageDrawable(drawable);
            } else {
                levelButton.setImageDrawable(ContextCompat.getDrawable(getContext(), AppContainer.getInstance().getLevels().iconForLevel(status.getLevelIndex())));
            }
            final int color;
            if (status.isFinished()) {
                color = ContextCompat.getColor(getContext(), lightColors[world]);
            } else {
                color = ContextCompat.getColor(getContext(), darkColors[world]);
            }
            if (shouldAnimate(status.getLevelIndex())) {
                final int defaultColor = ContextCompat.getColor(getContext(), R.color.md_grey_200);
                // Fades the tint from light grey to the target colour over 750 ms after the
                // current stagger delay; ButtonTinter applies each frame.
                levelAnimators[id] = ValueAnimator.ofObject(new ArgbEvaluator(), defaultColor, color);
                levelAnimators[id].setDuration(750);
                levelAnimators[id].setStartDelay(animDelay);
                ButtonTinter tinter = new ButtonTinter(levelButton);
                levelAnimators[id].addUpdateListener(tinter);
                // The end listener receives this fragment, the status and the slot.
                levelAnimators[id].addListener(new StatusAnimationEndListener(this, status, id));
                levelAnimators[id].start();
                animDelay += 300;
            } else {
                ButtonTinter.tint(levelButton, color);
            }
        } else {
            // Locked levels show the lock icon and drop any tint left from an earlier state.
            levelButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_lock_black_24dp));
            ViewCompat.setBackgroundTintList(levelButton, null);
            ViewCompat.setBackgroundTintMode(levelButton, null);
        }
    }

    private void updateKanjiCountLabel(@NonNull Repository.KanjiCount kanjiCount) {
        if (getView() == null) return;
        Integer guessed = kanjiCount.getCorrect();
        Integer total = kanjiCount.getTotal();
        // For example, 12 guessed of 40 fill kanji_cnt with 12 and 40.
        String str = getResources().getString(R.string.kanji_cnt, guessed, total);
        TextView textView = getView().findViewById(R.id.txt_level_label_kanji_cnt);
        textView.setText(str);
    }
}

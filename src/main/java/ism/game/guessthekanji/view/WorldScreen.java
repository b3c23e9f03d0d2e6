/*
 * Shows five world buttons whose look follows each world's completed flag from the activity-scoped
 * WorldViewModel. Each update lands in updateWorldButton: a completed world gets its active icon
 * and label, and any other world gets the inactive icon and no text. The first time a world other
 * than world 1 is seen completed, its button cross-fades to the active icon and fades the label
 * in, and while that runs, later updates wait in a PendingWorldUpdate. A click opens the world
 * only when its completed flag is true at that moment.
 */
package ism.game.guessthekanji.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import ism.game.guessthekanji.NavigationListener;
import ism.game.guessthekanji.R;
import ism.game.guessthekanji.view.viewmodel.WorldViewModel;

import java.util.Objects;

public class WorldScreen extends Fragment {

    /**
     * Index is world number minus one, as in the observation loop in onCreateView.
     */
    private final int[] buttonIds = { R.id.sekai_btn_1, R.id.sekai_btn_2,
            R.id.sekai_btn_3, R.id.sekai_btn_4, R.id.sekai_btn_5 };
    /**
     * Non-null while a button's cross-fade runs; PendingWorldUpdate sets the slot back to null
     * when it ends.
     */
    final ValueAnimator[] animators = new ValueAnimator[5];
    NavigationListener listener;

    void markWorldAnimated(String world) {
        if (getActivity() == null) return;
        getActivity().getPreferences(Context.MODE_PRIVATE).edit()
                .putBoolean(prefix + world, true)
                .apply();
    }

    private boolean shouldAnimateWorld(String world) {
        if (world.equals("1")) return false;
        if (getActivity() == null) return false;
        // Otherwise true until markWorldAnimated has stored WORLD_ANIMATED_<world>.
        return !getActivity().getPreferences(Context.MODE_PRIVATE).getBoolean(prefix + world, false);
    }

    private final String prefix = "WORLD_ANIMATED_";

    private void onWorldClick(View view) {
        if (getActivity() == null) return;

        final String world = view.getTag().toString();
        // Reads the current value without observing; null counts as false, so a click before the
        // data loads only shakes the button.
        Boolean isUnlocked = ViewModelProviders.of(getActivity()).get(WorldViewModel.class).getWorldCompleted(world).getValue();
        isUnlocked = isUnlocked != null && isUnlocked;
        if (isUnlocked) {
            listener.onWorldChosen(world);
        } else {
            Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.lock_animation);
            view.startAnimation(shake);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() == null) return null;
        View view = inflater.inflate(R.layout.content_world_screen, container, false);

        for (int id : buttonIds) {
            ((Button)view.findViewById(id)).setOnClickListener((v) -> onWorldClick(v));
        }

        WorldViewModel worldViewModel = ViewModelProviders.of(getActivity()).get(WorldViewModel.class);
        for (int i = 1; i <= 5; i++) {
            final int idx = i - 1;
            // Loop value i is the world number and idx its button slot; null is treated as not
            // completed.
            worldViewModel.getWorldCompleted(String.valueOf(i)).observe(getViewLifecycleOwner(), (Boolean complete) -> updateWorldButton(idx, complete != null && complete));
        }

        if (getActivity() instanceof NavigationListener) {
            listener = (NavigationListener) getActivity();
        }

        return view;
    }

    void updateWorldButton(int id, boolean complete) {
        if (getView() == null) return;
        if (getContext() == null) return;

        if (animators[id] != null) {
            animators[id].addListener(new PendingWorldUpdate(this, id, complete));
            return;
        }

        // The three tables are indexed like buttonIds; world 1 uses the same icon in both states.
        @DrawableRes
        int[] activeIconIds = new int[] {
                R.drawable.ic_level_1, R.drawable.ic_level_2, R.drawable.ic_level_3,
                R.drawable.ic_level_4, R.drawable.ic_level_5
        };
        @DrawableRes
        int[] inactiveIconIds = new int[] {
                R.drawable.ic_level_1, R.drawable.ic_level_2_inactive, R.drawable.ic_level_3_inactive,
                R.drawable.ic_level_4_inactive, R.drawable.ic_level_5_inactive
        };
        @StringRes
        int[] labelResIds = new int[] {
                R.string.sekai_1_txt, R.string.sekai_2_txt, R.string.sekai_3_txt,
                R.string.sekai_4_txt, R.string.sekai_5_txt
        };

        Button button = getView().findViewById(buttonIds[id]);
        if (complete) {
            // world is completed, animate the transition unless the position is zero
            // (world one) or the user has already seen the animation or if the animation is
            // running already
            if (shouldAnimateWorld(String.valueOf(id + 1)) && id > 0) {
                LayerDrawable current = new LayerDrawable(new Drawable[]{
                        Objects.requireNonNull(ContextCompat.getDrawable(getContext(), inactiveIconIds[id])).mutate(),
                        Objects.requireNonNull(ContextCompat.getDrawable(getContext(), activeIconIds[id])).mutate()
                });
                current.getDrawable(0).setAlpha(255);
                // Starts fully inactive, with the active icon transparent on top and the label
                // hidden.
                current.getDrawable(1).setAlpha(0);
                button.setBackground(current);
                button.setText(null);
                // Values run from 0 to 1000 over 1000 ms after a 500 ms delay: up to 500 the icons
                // cross-fade, and above it the label fades in.
                animators[id] = ValueAnimator.ofInt(0, 1000);
                animators[id].setDuration(1000);
                animators[id].setStartDelay(500);
                animators[id].addUpdateListener((animation) -> {
                    LayerDrawable drawable = (LayerDrawable) button.getBackground();
                    int value = (Integer) animation.getAnimatedValue();
                    if (value <= 500) {
                        Drawable full = drawable.getDrawable(0);
                        // At value 250, alpha is 127, so the inactive icon is at 128 and the
                        // active one at 127; at 500 the swap is complete.
                        int alpha = (int) ((value / 500.0) * 255);
                        full.setAlpha(255 - alpha);
                        Drawable empty = drawable.getDrawable(1);
                        empty.setAlpha(alpha);
                    } else {
                        drawable.getDrawable(0).setAlpha(0);
                        drawable.getDrawable(1).setAlpha(255);
                        button.setText(labelResIds[id]);
                        // setAlphaComponent replaces only the alpha, so reading the current colour
                        // each frame keeps its RGB; at value 750 the text alpha is 250 * 255 / 500
                        // = 127.
                        final int endColor = button.getCurrentTextColor();
                        button.setTextColor(androidx.core.graphics.ColorUtils.setAlphaComponent(endColor, (int) ((value - 500) * 255 / 500.0)));
                    }
                });
                // The end listener receives this fragment and the slot.
                animators[id].addListener(new WorldAnimationEndListener(this, id));
                animators[id].start();
            } else {
                // No animation: the final state is shown at once.
                ViewCompat.setBackground(button, ContextCompat.getDrawable(getContext(), activeIconIds[id]));
                button.setText(labelResIds[id]);
            }
        } else {
            ViewCompat.setBackground(button, ContextCompat.getDrawable(getContext(), inactiveIconIds[id]));
            button.setText(null);
        }
    }
}

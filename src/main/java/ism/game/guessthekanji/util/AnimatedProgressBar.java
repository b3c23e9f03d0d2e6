package ism.game.guessthekanji.util;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar that can move to a new value with an animation.
 */
public class AnimatedProgressBar extends ProgressBar {
    public AnimatedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public void setAnimatedProgress(int progress) {
        ObjectAnimator.ofInt(this, "progress", getProgress(), progress).setDuration(500).start();
    }
}

package ism.game.guessthekanji.util;

import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageButton;

import androidx.core.view.ViewCompat;

/**
 * Tints a level button's background with the animated colour; a two-layer image (lock, then level
 * icon) fades from the lock to the icon as the animation runs.
 */
public class ButtonTinter implements ValueAnimator.AnimatorUpdateListener {
    private final ImageButton button;

    public ButtonTinter(ImageButton button) {
        this.button = button;
    }

    public static void tint(ImageButton button, int color) {
        ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(color));
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        tint(button, (Integer) animation.getAnimatedValue());
        if (button.getDrawable() instanceof LayerDrawable) {
            LayerDrawable layers = (LayerDrawable) button.getDrawable();
            int alpha = (int) (animation.getAnimatedFraction() * 255);
            layers.getDrawable(0).setAlpha(255 - alpha);
            layers.getDrawable(layers.getNumberOfLayers() - 1).setAlpha(alpha);
        }
    }
}

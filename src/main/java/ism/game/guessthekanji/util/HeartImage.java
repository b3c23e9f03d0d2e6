package ism.game.guessthekanji.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * One life: a full heart, or a faded one once the life is lost.
 */
public class HeartImage extends ImageView {
    private static final float EMPTY_ALPHA = 0.2f;

    public HeartImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFilled(boolean filled, boolean animate) {
        float alpha = filled ? 1f : EMPTY_ALPHA;
        if (animate) {
            animate().alpha(alpha).setDuration(300).start();
        } else {
            animate().cancel();
            setAlpha(alpha);
        }
    }
}

package ism.game.guessthekanji.view;

import android.animation.Animator;

/**
 * Defers a world button update until the running animation for that button has ended.
 */
class PendingWorldUpdate implements Animator.AnimatorListener {
    final int index;
    final WorldScreen owner;
    final boolean animate;
    PendingWorldUpdate(WorldScreen o, int i, boolean a) {
        owner = o;
        index = i;
        animate = a;
    }

    @Override
    public void onAnimationStart(Animator animation) {}

    @Override
    public void onAnimationEnd(Animator animation) {
        // The slot must be cleared first, or updateWorldButton would see a running animator and
        // queue itself again forever.
        owner.animators[index] = null;
        owner.updateWorldButton(index, animate);
    }

    @Override
    public void onAnimationCancel(Animator animation) {}

    @Override
    public void onAnimationRepeat(Animator animation) {}
}

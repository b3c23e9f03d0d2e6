/*
 * Defers a world-button update until the running animation ends, then applies the completion state
 * captured when it was queued.
 */
package ism.game.guessthekanji.view;

import android.animation.Animator;

class PendingWorldUpdate implements Animator.AnimatorListener {
    final int index;
    final WorldScreen owner;
    final boolean complete;
    PendingWorldUpdate(WorldScreen owner, int index, boolean complete) {
        this.owner = owner;
        this.index = index;
        this.complete = complete;
    }

    @Override
    public void onAnimationStart(Animator animation) {}

    @Override
    public void onAnimationEnd(Animator animation) {
        // The slot is cleared first; otherwise updateWorldButton would queue this update again.
        owner.animators[index] = null;
        owner.updateWorldButton(index, complete);
    }

    @Override
    public void onAnimationCancel(Animator animation) {}

    @Override
    public void onAnimationRepeat(Animator animation) {}
}

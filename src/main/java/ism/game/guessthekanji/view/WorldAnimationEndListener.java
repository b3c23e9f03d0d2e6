package ism.game.guessthekanji.view;

import android.animation.Animator;

/**
 * Runs after a world's unlock animation: it records the world as animated so the animation is not
 * repeated, then clears its slot in animators.
 */
class WorldAnimationEndListener implements Animator.AnimatorListener {
	final WorldScreen owner;
	final int index;

	WorldAnimationEndListener(WorldScreen owner, int index) {
		this.owner = owner;
		this.index = index;
	}

	@Override
	public void onAnimationStart(Animator animation) {

	}

	@Override
	public void onAnimationEnd(Animator animation) {
		owner.markWorldAnimated(String.valueOf(index + 1));
		owner.animators[index] = null;
	}

	@Override
	public void onAnimationCancel(Animator animation) {

	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}

}

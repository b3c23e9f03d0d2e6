/*
 * When a level's animation ends, this listener clears that level's slot in the owner's
 * levelAnimators array and then redraws the level's button using the status captured at
 * construction. The start, cancel and repeat callbacks do nothing.
 */
package ism.game.guessthekanji.view;

import android.animation.Animator;

import ism.game.guessthekanji.data.Repository;

class LevelAnimationEndListener implements Animator.AnimatorListener {
	final LevelScreen owner;
	final int index;
	final Repository.LevelStatus status;

	LevelAnimationEndListener(LevelScreen owner, int index, Repository.LevelStatus status) {
		this.owner = owner;
		this.index = index;
		this.status = status;
	}

	@Override
	public void onAnimationStart(Animator animation) {

	}

	@Override
	public void onAnimationEnd(Animator animation) {
		owner.levelAnimators[index] = null;
		owner.updateLevelButton(index, status);
	}

	@Override
	public void onAnimationCancel(Animator animation) {

	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}

}

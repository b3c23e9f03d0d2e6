/*
 * When a status animation ends, this listener marks the status's level as animated in the owner
 * and clears the owner's levelAnimators slot. That slot is the array position passed in, which is
 * separate from the status's own level index.
 */
package ism.game.guessthekanji.view;

import android.animation.Animator;

import ism.game.guessthekanji.data.Repository;

class StatusAnimationEndListener implements Animator.AnimatorListener {
	final LevelScreen owner;
	final Repository.LevelStatus status;
	final int index;

	StatusAnimationEndListener(LevelScreen owner, Repository.LevelStatus status, int index) {
		this.owner = owner;
		this.status = status;
		this.index = index;
	}

	@Override
	public void onAnimationStart(Animator animation) {

	}

	@Override
	public void onAnimationEnd(Animator animation) {
		owner.markAnimated(status.getLevelIndex());
		owner.levelAnimators[index] = null;
	}

	@Override
	public void onAnimationCancel(Animator animation) {

	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}

}

/*
 * Drives the game screen of a round from an activity-scoped GameScreenViewModel. Level changes
 * rescale and tint the experience bar and set the level icon. Game state changes redraw hearts and
 * progress and, after a delay on victory or defeat, reveal the end-of-round buttons. Question
 * changes swap the fragment in the card frame tagged "FRAGMENT_CARD": an unanswered question gets
 * a new question card, and a wrongly answered one gets an explanation card. The isResumed flag
 * decides whether these updates animate, and the buttons call back into the MainScreen activity to
 * retry, advance or return to the level map.
 */
package ism.game.guessthekanji.view;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.crashlytics.android.Crashlytics;

import ism.game.guessthekanji.MainScreen;
import ism.game.guessthekanji.R;
import ism.game.guessthekanji.data.Game;
import ism.game.guessthekanji.data.LevelIndex;
import ism.game.guessthekanji.data.db.Kanji;
import ism.game.guessthekanji.data.db.Level;
import ism.game.guessthekanji.data.question.Question;
import ism.game.guessthekanji.services.AppContainer;
import ism.game.guessthekanji.util.AnimatedProgressBar;
import ism.game.guessthekanji.util.HeartImage;
import ism.game.guessthekanji.view.viewmodel.GameScreenViewModel;

/**
 * Must be hosted by MainScreen, since the click handlers and the stop dialog cast getActivity() to
 * it.
 */
public class GameScreenFragment extends Fragment {
	/**
	 * Set between onResume and onStart/onStop. While false, progress and hearts change at once instead of animating,
	 * and card swaps skip their exit/enter transitions.
	 */
	private boolean isResumed = false;

	/**
	 * Requires the bar's progress drawable to be a LayerDrawable with a layer of id
	 * android.R.id.progress. Only that layer is tinted, and SRC_IN keeps its shape while replacing
	 * its colour, so the track behind it keeps its own colour.
	 */
	private static void tintProgressBar(ProgressBar progressBar, int tintColor) {
		LayerDrawable layerDrawable = (LayerDrawable) progressBar.getProgressDrawable();
		Drawable progressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.progress);
		progressDrawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
	}

	/**
	 * The value is scaled by 100 to match the maximum of 100 × necessary points set in
	 * updateLevel, which gives the animation finer steps. For example, 3 points of 10 becomes 300
	 * of 1000. A value of 0 is set directly and is never animated.
	 */
	private void setExpProgress(int animatedProgress) {
		if (getView() == null) {
			return;
		}
		final AnimatedProgressBar bar = getView().findViewById(R.id.pbar_exp);
		if (!isResumed || animatedProgress == 0) {
			bar.setProgress(animatedProgress * 100);
		} else {
			bar.setAnimatedProgress(animatedProgress * 100);
		}
	}

	/**
	 * Replaces the card with a CongratulationsScreen built from the round's questions, then
	 * reveals the end buttons 100 ms later with a layout transition. Back is always shown;
	 * Continue is shown only when the level has a next level.
	 */
	private void showCongratulationsScreen() {
		if (getView() == null || getActivity() == null || getFragmentManager() == null) return;
		Crashlytics.log(Log.DEBUG, "GTK", "GameScreen::showCongratulationsScreen called");
		final GameScreenViewModel gameModel = ViewModelProviders.of(getActivity()).get(GameScreenViewModel.class);
		final CongratulationsScreen congratulationsFragment = CongratulationsScreen.newInstance(gameModel.getQuestions());
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.card_frame, congratulationsFragment, "FRAGMENT_CARD");
		ft.commit();
		final View rootView = getView();
		// The posted block works on the root view captured above rather than calling getView()
		// again when it runs.
		new Handler().postDelayed(
			() -> {
				if (rootView == null) return;
				Transition transition = TransitionInflater.from(GameScreenFragment.this.getActivity())
						.inflateTransition(R.transition.congratulations_transition);
				TransitionManager.beginDelayedTransition((ViewGroup) rootView, transition);

				LevelIndex lastLevel = gameModel.getLevel().getValue();
				if (lastLevel != null && lastLevel.next() != null) { // a next level exists
					rootView.findViewById(R.id.but_continue).setVisibility(View.VISIBLE);
				}
				rootView.findViewById(R.id.but_back).setVisibility(View.VISIBLE);
			},
			100
		);
	}

	/**
	 * Moves from a wrongly answered question card to its explanation. When a question card is
	 * showing, the option button holding the correct answer becomes a shared element, and the swap
	 * waits 1000 ms; otherwise it happens at once.
	 */
	private void showExplainCard() {
		if (getActivity() == null || getView() == null || getFragmentManager() == null) return;
		final GameScreenViewModel model = ViewModelProviders.of(getActivity()).get(GameScreenViewModel.class);
		final Question question = model.getQuestion().getValue();
		if (question == null) return;
		final int correctAlt = question.getAnswer();
		final int[] buttons = { R.id.but_alt_1, R.id.but_alt_2, R.id.but_alt_3, R.id.but_alt_4 };
		View startView = null;
		int startDelay = 0;

		Fragment active = getFragmentManager().findFragmentByTag("FRAGMENT_CARD");
		if (active instanceof QuestionCardFragment) {
			startDelay = 1000;
			active.setExitTransition(TransitionInflater.from(getContext()).inflateTransition(R.transition.card_to_explain));
			if (active.getView() != null) {
				for (int b : buttons) {
					View child = active.getView().findViewById(b);
					// Each option button must carry an Integer tag. The button whose tag equals
					// getAnswer() gets the shared-element name.
					if ((Integer) child.getTag() == correctAlt) {
						child.setTransitionName("EXPLAIN_CARD_TRANSITION_1");
						startView = child;
					}
				}
			}
		}

		// Nothing is swapped if an explanation is already showing, if there is no card, or if the
		// card has no view. This keeps a repeated notification for the same answered question from
		// stacking another explanation card.
		if (active instanceof ExplainFragment || active == null || active.getView() == null) {
			return;
		}

		// The outgoing card's labels, and its view whose tag equals Integer 0, fade over 100 ms.
		Transition fadeOutTransition = new Fade();
		fadeOutTransition.setDuration(100);
		fadeOutTransition.addTarget(R.id.lbl_question);
		fadeOutTransition.addTarget(R.id.lbl_meaning);
		fadeOutTransition.addTarget(R.id.lbl_kanji);
		fadeOutTransition.addTarget(R.id.lbl_explanation);
		fadeOutTransition.addTarget(active.getView().findViewWithTag(0));
		active.setExitTransition(fadeOutTransition);

		// The seed depends only on the options, the font and the type, so the same question always
		// gives the same seed, whatever the order of its options. For example, with font 0 and
		// type 2 the sum of the literal hashes grows by (1+0)×(1+2) = 3.
		long seed = 0;
		for (Kanji k : question.getOptions()) {
			seed += k.getLiteral().hashCode();
		}
		seed += (1 + question.getFont()) * (1 + question.getType());
		final ExplainFragment explainFragment = ExplainFragment.Companion.newInstance(question, seed);
		explainFragment.setEnterTransition(TransitionInflater.from(getContext()).inflateTransition(R.transition.explain_enter));
		explainFragment.setSharedElementEnterTransition(TransitionInflater.from(getContext()).inflateTransition(R.transition.explain_shared));

		// Copied into a final local because startView is reassigned, and the lambda can capture
		// only effectively final values.
		final View sharedView = startView;
		getView().postDelayed(
			() -> {
				// The activity is fetched again because up to a second has passed and the fragment
				// may have been detached. commitAllowingStateLoss keeps a commit that lands after
				// state saving from throwing.
				final FragmentActivity activity = getActivity();
				if (activity != null) {
					FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
					ft.replace(R.id.card_frame, explainFragment, "FRAGMENT_CARD");
					if (sharedView != null) {
						ft.addSharedElement(sharedView, "EXPLAIN_CARD_TRANSITION_1");
					}
					ft.replace(R.id.card_frame, explainFragment, "FRAGMENT_CARD");
					ft.commitAllowingStateLoss();
				}
			},
			startDelay
		);
	}

	/**
	 * Does nothing unless the view contains game_screen_layout. It fades in the game-over label
	 * and the new-game button inside that layout.
	 */
	private void showGameOver() {
		if (this.getView() == null) {
			return;
		}
		if (this.getView().findViewById(R.id.game_screen_layout) == null) {
			return;
		}
		Transition transition = TransitionInflater.from(this.getContext()).inflateTransition(R.transition.game_over_transition);
		TransitionManager.beginDelayedTransition((ViewGroup) this.getView().findViewById(R.id.game_screen_layout), transition);
		this.getView().findViewById(R.id.lbl_game_over).setVisibility(View.VISIBLE);
		this.getView().findViewById(R.id.but_new_game).setVisibility(View.VISIBLE);
	}

	/**
	 * Builds a fresh card for the current question. Replacing an existing question card waits 700
	 * ms. Enter and exit transitions are set only while resumed and a card is present, so the
	 * first card, or one shown during start, appears with no transition.
	 */
	private void showQuestionCard() {
		if (getView() == null || getActivity() == null) {
			return;
		}
		Crashlytics.log(Log.VERBOSE, "GTK", "Called showQuestionCard");
		final GameScreenViewModel model = ViewModelProviders.of(getActivity()).get(GameScreenViewModel.class);
		final Question question = model.getQuestion().getValue();
		if (question == null) {
			Crashlytics.log(Log.VERBOSE, "GTK", "GameScreen::showQuestionCard called with null question");
			return;
		}
		int startDelay = 0;
		final QuestionCardFragment questionCardFragment = QuestionCardFragment.newInstance(question);
		// getFragmentManager() can be null when the fragment is not attached; in that case no card
		// is treated as active.
		final Fragment active = this.getFragmentManager() != null ? this.getFragmentManager().findFragmentByTag("FRAGMENT_CARD") : null;
		if (active instanceof QuestionCardFragment) {
			startDelay = 700;
		}
		if (isResumed && active != null) {
			active.setExitTransition(TransitionInflater.from(getContext()).inflateTransition(R.transition.question_exit));
			questionCardFragment.setEnterTransition(TransitionInflater.from(getContext()).inflateTransition(R.transition.question_enter));
		}
		this.getView().postDelayed(
			() -> {
				final FragmentActivity activity = getActivity();
				if (activity != null) {
					FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
					ft.replace(R.id.card_frame, questionCardFragment, "FRAGMENT_CARD");
					ft.commitAllowingStateLoss();
				}
			},
			startDelay
		);
	}

	@Override
	public void onResume() {
		super.onResume();
		isResumed = true;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Also cleared here because LiveData delivers pending values to observers once the view
		// lifecycle is started, before onResume. Values restored or re-delivered at that point are
		// therefore applied without animation.
		isResumed = false;
		if (this.getActivity() != null) {
			// A screen view is logged on each start, including a return from the background.
			AppContainer.getInstance().getAnalytics().logScreenView(getActivity(), "game_playing");
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		isResumed = false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (this.getActivity() == null) return;
		// Scoped to the activity, so the model is shared with the activity's other fragments and
		// survives recreation of this fragment. Observers are tied to the view lifecycle, so they
		// stop with the view. restoreState runs after they are attached, and the values it sets
		// reach them once the view lifecycle is started.
		final GameScreenViewModel model = ViewModelProviders.of(this.getActivity()).get(GameScreenViewModel.class);
		model.getLevel().observe(
			this.getViewLifecycleOwner(), (currentLevel) -> updateLevel(currentLevel)
		);
		model.getCurrentGameState().observe(
			this.getViewLifecycleOwner(), (state) -> updateGameState(state)
		);
		model.getQuestion().observe(
			this.getViewLifecycleOwner(), (question) -> updateQuestion(question)
		);
		if (savedInstanceState != null) {
			model.restoreState(savedInstanceState);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.log(Log.DEBUG, "GTK", "GameScreen::onCreate called");
	}

	/**
	 * Returns true when a confirmation dialog was shown, which happens only while the game is
	 * PLAYING. Returns false when there is no activity or no game in play. On "yes", the card
	 * fragment is removed before the top screen is closed.
	 */
	public boolean confirmStopGame() {
		if (this.getActivity() == null) return false;
		final GameScreenViewModel model = ViewModelProviders.of(this.getActivity()).get(GameScreenViewModel.class);
		if (model.getCurrentGameState().getValue() != null && model.getCurrentGameState().getValue().getStatus() == Game.STATE.PLAYING) {
			// ask user to confirm
			AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity(), R.style.AppTheme_Dialog);
			builder.setMessage("Do you want to stop this game?");
			builder.setPositiveButton(
				android.R.string.yes,
				(DialogInterface dialog, int which) -> {
					dialog.dismiss();
					// There is an active fragment
					final Fragment active = getFragmentManager() != null ? getFragmentManager().findFragmentByTag("FRAGMENT_CARD") : null;
					if (active != null) {
						FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
						ft.remove(active);
						ft.commitAllowingStateLoss();
					}
					((MainScreen) getActivity()).closeTopScreen();
				})
				.setNegativeButton(
						android.R.string.no,
						(DialogInterface dialog, int which) -> dialog.dismiss())
				.show();
			return true;
		}
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		final FragmentActivity activity = this.getActivity();
		if (activity != null) {
			final GameScreenViewModel model = ViewModelProviders.of(activity).get(GameScreenViewModel.class);
			model.saveState(outState);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		final View view = inflater.inflate(R.layout.content_game_screen, container, false);
		view.findViewById(R.id.but_continue).setOnClickListener(this::continueGame);
		view.findViewById(R.id.but_back).setOnClickListener(this::goBack);
		view.findViewById(R.id.but_new_game).setOnClickListener(this::startNewGame);
		// Gives the level image a transition name so it can take part as a shared element under
		// that name.
		view.findViewById(R.id.img_selected_level).setTransitionName("LEVEL_TO_CARD_SHARED");
		return view;
	}

	/**
	 * Heart n is filled when hp is at least n. For example, hp 2 fills hearts 1 and 2 and empties
	 * heart 3. Any hp of 3 or more fills all three, and 0 or less empties all three.
	 */
	private void updateHearts(int hp) {
		if (this.getView() == null) {
			return;
		}
		final HeartImage heart1 = this.getView().findViewById(R.id.img_heart_1);
		final HeartImage heart2 = this.getView().findViewById(R.id.img_heart_2);
		final HeartImage heart3 = this.getView().findViewById(R.id.img_heart_3);

		heart3.setFilled(hp >= 3, isResumed);
		heart2.setFilled(hp >= 2, isResumed);
		heart1.setFilled(hp >= 1, isResumed);
	}

	/**
	 * Shared by startNewGame and continueGame, so the 500 ms double-click guard covers both
	 * buttons together.
	 */
	private long lastClickTime = 0;

	/**
	 * Hides every end-of-round view in one transition, then asks MainScreen to retry the level 150
	 * ms later.
	 */
	private void startNewGame(View v) {
		// prevent 2 clicks
		if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
			return;
		}
		lastClickTime = SystemClock.elapsedRealtime();
		if (this.getView() == null || getActivity() == null) {
			return;
		}
		TransitionManager.beginDelayedTransition(
				(ViewGroup) this.getView(),
				TransitionInflater.from(getActivity()).inflateTransition(R.transition.game_card_change));
		this.getView().findViewById(R.id.lbl_game_over).setVisibility(View.GONE);
		this.getView().findViewById(R.id.but_new_game).setVisibility(View.GONE);
		this.getView().findViewById(R.id.but_continue).setVisibility(View.GONE);
		this.getView().findViewById(R.id.but_back).setVisibility(View.GONE);
		getView().postDelayed(() ->((MainScreen) getActivity()).retryLevel(), 150);

	}

	private void goBack(View v) {
		if (this.getActivity() != null) {
			((MainScreen)this.getActivity()).returnToLevelMap();
		}
	}

	/**
	 * A correctly answered question changes no card here.
	 */
	private void updateQuestion(Question question) {
		Crashlytics.log(Log.VERBOSE, "GTK", "GameScreen::updateQuestion - " + question);
		if (question == null) return;
		if (!question.isAnswered()) {
			this.showQuestionCard();
		} else if (!question.isCorrect()) {
			this.showExplainCard();
		}
	}

	/**
	 * Same flow as startNewGame, except that MainScreen is asked to go to the next level.
	 */
	private void continueGame(View v) {
		// prevent 2 clicks
		if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
			return;
		}
		lastClickTime = SystemClock.elapsedRealtime();
		if (this.getView() == null || getActivity() == null) {
			return;
		}
		TransitionManager.beginDelayedTransition(
				(ViewGroup) this.getView(),
				TransitionInflater.from(getActivity()).inflateTransition(R.transition.game_card_change));
		this.getView().findViewById(R.id.lbl_game_over).setVisibility(View.GONE);
		this.getView().findViewById(R.id.but_new_game).setVisibility(View.GONE);
		this.getView().findViewById(R.id.but_continue).setVisibility(View.GONE);
		this.getView().findViewById(R.id.but_back).setVisibility(View.GONE);
		getView().postDelayed(() ->((MainScreen) getActivity()).goToNextLevel(), 150);
	}

	/**
	 * PLAYING hides the end-of-round views at once. VICTORY shows the congratulations screen after
	 * 1000 ms, and DEFEAT shows the game-over views after 1300 ms.
	 */
	private void onStateChanged(Game.STATE state) {
		if (getView() == null) return;
		if (state == Game.STATE.PLAYING) {
			getView().findViewById(R.id.lbl_game_over).setVisibility(View.GONE);
			getView().findViewById(R.id.but_new_game).setVisibility(View.GONE);

			getView().findViewById(R.id.but_continue).setVisibility(View.GONE);
			getView().findViewById(R.id.but_back).setVisibility(View.GONE);
		} else if (state == Game.STATE.VICTORY) {
			this.getView().postDelayed(
				() -> showCongratulationsScreen(),
				1000
			);
		} else if (state == Game.STATE.DEFEAT) {
			this.getView().postDelayed(
				() -> showGameOver(),
				1_300
			);
		}
	}

	/**
	 * Hearts and progress are updated before the status, so any victory or defeat handling is
	 * scheduled after they are set.
	 */
	private void updateGameState(Game.GameState state) {
		Crashlytics.log(Log.VERBOSE, "GTK", "GameScreen::updateGameState -> " + state);
		if (state == null) return;

		updateHearts(state.getHp());
		setExpProgress(state.getProgress());
		onStateChanged(state.getStatus());
	}

	/**
	 * A null level, or one the level store does not return, leaves the bar and image unchanged.
	 * The world string is parsed as a 1-based index into LevelScreen.lightColors, so world "2"
	 * uses lightColors[1]. The bar's maximum is 100 × necessary points, matching the scaling in
	 * setExpProgress.
	 */
	private void updateLevel(LevelIndex level) {
		if (this.getView() == null || getActivity() == null) {
			return;
		}
		final ProgressBar pbarLevel = this.getView().findViewById(R.id.pbar_exp);
		final Level currentLevel = level != null ? AppContainer.getInstance().getLevels().getLevel(level) : null;
		if (currentLevel != null) {
			pbarLevel.setMax(100 * currentLevel.getNecessaryPoints());
			final int worldIndex = Integer.valueOf(level.getWorld()) - 1;
			final int lightColor = ContextCompat.getColor(getActivity(), LevelScreen.lightColors[worldIndex]);
			tintProgressBar(pbarLevel, lightColor);
			ViewCompat.setBackgroundTintList(this.getView().findViewById(R.id.img_selected_level), ColorStateList.valueOf(lightColor));
			ViewCompat.setBackgroundTintMode(this.getView().findViewById(R.id.img_selected_level), PorterDuff.Mode.DARKEN);
			final ImageView image = this.getView().findViewById(R.id.img_selected_level);
			final int levelIcon = AppContainer.getInstance().getLevels().iconForLevel(level);
			image.setImageDrawable(ResourcesCompat.getDrawable(getResources(), levelIcon, null));
		}
	}
}

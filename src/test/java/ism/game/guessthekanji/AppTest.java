package ism.game.guessthekanji;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Layout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.os.SystemClock;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.firebase.auth.FirebaseAuth;

import ism.game.guessthekanji.data.Game;
import ism.game.guessthekanji.data.Repository;
import ism.game.guessthekanji.data.question.Question;
import ism.game.guessthekanji.services.AppContainer;
import ism.game.guessthekanji.view.ExplainFragment;
import ism.game.guessthekanji.view.QuestionCardFragment;
import ism.game.guessthekanji.view.viewmodel.GameScreenViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts MainScreen as Android would and plays it through its views. Every test signs in as a new
 * player, so no progress is carried over from another test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<MainScreen> controller;
    protected MainScreen activity;

    @Before
    public void newPlayer() {
        FirebaseAuth.getInstance().signOut();
    }

    @After
    public void closeActivity() {
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
    }

    protected MainScreen start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), MainScreen.class));
    }

    /** Starts MainScreen and waits until its sign-in has loaded the progress and the map shows. */
    protected MainScreen start(Intent intent) {
        // Repository outlives activities; it needs the services that MainScreen sets up the same way.
        AppContainer.getInstance().init(RuntimeEnvironment.getApplication());
        boolean[] loads = new boolean[2];
        Observer<Repository.DataStatus> signIn = status -> {
            if (status == Repository.DataStatus.LOADING) loads[0] = true;
            else if (status == Repository.DataStatus.LOADED && loads[0]) loads[1] = true;
        };
        Repository.INSTANCE.getDataStatus().observeForever(signIn);
        controller = Robolectric.buildActivity(MainScreen.class, intent).setup();
        activity = controller.get();
        waitFor(() -> loads[1] && activity.findViewById(R.id.sekai_btn_1) != null);
        Repository.INSTANCE.getDataStatus().removeObserver(signIn);
        return activity;
    }

    /** Lets the main looper run for the given time, animations and delayed posts included. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the looper, giving background tasks real time too, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle(50);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected void click(int id) {
        assertTrue(view(id).performClick());
        idle(100);
    }

    protected Fragment card() {
        return activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_CARD");
    }

    protected Fragment topScreen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected GameScreenViewModel game() {
        return ViewModelProviders.of(activity).get(GameScreenViewModel.class);
    }

    protected Game.GameState state() {
        return game().getCurrentGameState().getValue();
    }

    /** Opens a world's level map and starts one of its levels, then waits for the first card. */
    protected void playLevel(int world, int level) {
        click(getId("sekai_btn_" + world));
        click(getId("level_btn_" + (level + 1)));
        waitForQuestionCard();
    }

    protected static int getId(String name) {
        try {
            return R.id.class.getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected void waitForQuestionCard() {
        waitFor(() -> card() instanceof QuestionCardFragment && card().getView() != null
                && !((QuestionCardFragment) card()).isRemoving() && !question().isAnswered()
                && card().getView().findViewWithTag(0) != null);
    }

    protected Question question() {
        return game().getQuestion().getValue();
    }

    /** Taps the option of the question card that holds the right answer (tag 0) or a wrong one. */
    protected void answer(boolean right) {
        View option = card().getView().findViewWithTag(right ? 0 : 1);
        assertTrue(option.performClick());
        idle(100);
    }

    /** Answers right and waits for the next question. */
    protected void answerRightAndWait() {
        Question before = question();
        answer(true);
        if (state().getStatus() == Game.STATE.PLAYING) {
            waitFor(() -> question() != before);
            waitForQuestionCard();
        }
    }

    /** Taps a view the way a finger does, at a point inside it. */
    protected static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    /** Taps one character of a text, as a player picks a kanji inside an example. */
    protected static void tapCharacter(TextView textView, int offset) {
        Layout layout = textView.getLayout();
        int line = layout.getLineForOffset(offset);
        float left = layout.getPrimaryHorizontal(offset);
        // Nearer to the character's start than to its end, so the start offset is the one found.
        float x = textView.getTotalPaddingLeft() + left + (layout.getPrimaryHorizontal(offset + 1) - left) / 4;
        tap(textView, x, textView.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f);
    }

    /** The options menu as MainScreen builds it now. */
    protected MenuItem menuItem(String title) {
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) return menu.getItem(i);
        }
        throw new AssertionError("no menu item " + title);
    }

    protected void selectMenu(String title) {
        MenuItem item = menuItem(title);
        assertTrue(item.isVisible());
        assertTrue(activity.onOptionsItemSelected(item));
        idle(100);
    }

    /** Presses a button of the dialog on top, e.g. DialogInterface.BUTTON_POSITIVE. */
    protected static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle(100);
    }

    /** Answers wrong, then taps the explain card to go on to the next question. */
    protected void answerWrongAndResume() {
        answer(false);
        waitFor(() -> card() instanceof ExplainFragment && card().getView() != null);
        idle(1000);
        tap(card().getView(), 2, 2);
        waitForQuestionCard();
    }
}

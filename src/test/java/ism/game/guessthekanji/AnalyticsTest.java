package ism.game.guessthekanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.google.firebase.analytics.FirebaseAnalytics;

import ism.game.guessthekanji.data.LevelIndex;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsTest extends AppTest {
    private static List<String> recorded() {
        List<String> entries = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) entries.add(item.msg);
        return entries;
    }

    @Test
    public void gamesLoginsAndScreensAreRecorded() {
        start();
        playLevel(1, 0);
        for (int i = 0; i < 4; i++) {
            answerRightAndWait();
        }
        idle(2000);
        selectMenu("Sign in with Google");
        game().startLevel(new LevelIndex("3", 7), "test");

        List<String> entries = recorded();
        assertTrue(entries.contains("user_property BuildType=release"));
        assertTrue(entries.contains("event new_game {already_completed=false, level=100, origin=level_map}"));
        assertTrue(entries.contains("screen game_playing"));
        assertTrue(entries.contains("event level_up {level=100}"));
        assertTrue(entries.contains("event game_over {already_completed=true, level=100, score=4}"));
        assertTrue(entries.contains("screen game_congratulations"));
        assertTrue(entries.contains("event login {method=menu_login}"));
        assertTrue(entries.contains("event new_game {already_completed=false, level=307, origin=test}"));
    }

    @Test
    public void aTestLabDeviceRecordsNothing() {
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), "firebase.test.lab", "true");
        try {
            start();
            playLevel(1, 0);
            answerRightAndWait();
            assertEquals(0, recorded().size());
        } finally {
            FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).setAnalyticsCollectionEnabled(true);
        }
    }
}

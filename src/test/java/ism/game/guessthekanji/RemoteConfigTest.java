/*
 * Checks where MainScreen's remoteConfig takes its values. A Bundle passed as the CUSTOM_CONFIG
 * intent extra overrides them, and any key the Bundle lacks falls back to remote config, as every
 * key does when no Bundle is passed.
 */
package ism.game.guessthekanji;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RemoteConfigTest extends AppTest {
    @Test
    public void anOverrideWinsOverRemoteConfigAndSurvivesRecreation() {
        Bundle custom = new Bundle();
        custom.putString("welcome", "Hello");
        custom.putLong("hearts", 5);
        start(new Intent(RuntimeEnvironment.getApplication(), MainScreen.class).putExtra("CUSTOM_CONFIG", custom));
        assertEquals("Hello", activity.remoteConfig.getString("welcome"));
        assertEquals(5, activity.remoteConfig.getLong("hearts"));
        // A key the override lacks comes from remote config, whose defaults hold no such key.
        assertEquals("", activity.remoteConfig.getString("goodbye"));

        controller.recreate();
        // recreate replaces the activity instance, so the field is read again from the controller
        // before checking that the override outlived the recreation.
        activity = controller.get();
        assertEquals("Hello", activity.remoteConfig.getString("welcome"));
    }

    @Test
    public void withoutAnOverrideValuesComeFromRemoteConfig() {
        start();
        // An empty string and zero are what remote config reports for keys that have no value.
        assertEquals("", activity.remoteConfig.getString("welcome"));
        assertEquals(0.0, activity.remoteConfig.getDouble("ratio"), 0);
    }
}

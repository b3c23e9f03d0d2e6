/*
 * Opens world 1 from the start screen and checks its level map. It expects the title, a 0/15 kanji
 * count and one badge per group. Level 1 must be tinted and flagged as animated in the
 * preferences. Level 2 must be locked and shake on click without leaving the map, while level 1
 * opens the game.
 */
package ism.game.guessthekanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import ism.game.guessthekanji.view.GameScreenFragment;
import ism.game.guessthekanji.view.LevelScreen;

import org.junit.Test;

public class LevelMapTest extends AppTest {
    @Test
    public void firstLevelIsOpenAndTheOthersShake() {
        start();
        click(R.id.sekai_btn_1);
        idle(2000);
        assertEquals("World 1 - First steps", text(view(R.id.txt_level_label)));
        assertEquals("0/15", text(view(R.id.txt_level_label_kanji_cnt)));

        // Three groups give three badges; the other slots stay empty.
        for (int badge = 1; badge <= 6; badge++) {
            // Badge views are found by their names img_kl_1 to img_kl_6, and only the first three
            // get a background.
            ImageView icon = view(getId("img_kl_" + badge));
            assertEquals(badge <= 3, icon.getBackground() != null);
        }

        // Level 1 is open, tinted and animated once; level 2 is locked without a tint.
        ImageButton level1 = view(R.id.level_btn_1);
        ImageButton level2 = view(R.id.level_btn_2);
        assertNotNull(ViewCompat.getBackgroundTintList(level1));
        // The flag for world 1, level 0 is written to the activity's preferences while the map is
        // shown.
        assertTrue(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("LEVEL_ANIMATED_1_0", false));
        assertNull(ViewCompat.getBackgroundTintList(level2));

        level2.performClick();
        // Clicking the locked level only starts an animation on it, and after 500 ms the map is
        // still on top.
        assertNotNull(level2.getAnimation());
        idle(500);
        assertTrue(topScreen() instanceof LevelScreen);

        click(R.id.level_btn_1);
        assertTrue(topScreen() instanceof GameScreenFragment);
    }
}

/*
 * Checks the world map. At start only world 1 has a label, and clicking a locked world starts an
 * animation on its button and keeps the map on top. Completing the last level of world 1 through
 * the repository unlocks world 2, sets the WORLD_ANIMATED_2 preference, and lets world 2 open its
 * level screen.
 */
package ism.game.guessthekanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Button;

import ism.game.guessthekanji.data.LevelIndex;
import ism.game.guessthekanji.data.Repository;
import ism.game.guessthekanji.view.LevelScreen;
import ism.game.guessthekanji.view.WorldScreen;

import org.junit.Test;

public class WorldMapTest extends AppTest {
    @Test
    public void firstWorldOpensAndTheNextUnlocksWithItsLastLevel() {
        start();
        assertEquals("World 1\nFirst steps", text(view(R.id.sekai_btn_1)));
        for (int world = 2; world <= 5; world++) {
            // Locked worlds show an empty label. The ids are looked up by name because each
            // world's button is numbered from 2 to 5.
            assertEquals("", text(view(getId("sekai_btn_" + world))));
        }

        // A locked world shakes and the map stays.
        Button world2 = view(R.id.sekai_btn_2);
        world2.performClick();
        assertNotNull(world2.getAnimation());
        idle(500);
        assertTrue(topScreen() instanceof WorldScreen);

        // Completing level 10 of world 1 opens world 2, with its unlock animation played once.
        Repository.INSTANCE.setLevelCompleted(new LevelIndex("1", 9), true);
        // Two seconds of looper time let the map pick up the change before its label and the
        // preference are read.
        idle(2000);
        assertEquals("World 2\nDaily life", text(world2));
        assertTrue(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("WORLD_ANIMATED_2", false));
        assertEquals("", text(view(R.id.sekai_btn_3)));

        click(R.id.sekai_btn_2);
        assertTrue(topScreen() instanceof LevelScreen);
        assertEquals("World 2 - Daily life", text(view(R.id.txt_level_label)));
    }
}

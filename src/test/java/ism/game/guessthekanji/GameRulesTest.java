/*
 * Checks the plain rules of the data classes without any screen. A Game counts points and hearts
 * from submitted answers and ends in victory or defeat. A LevelIndex stays within a world's
 * levels, KanjiSeen counts sightings and right answers, and WorldProgress records completed levels
 * and group counts.
 */
package ism.game.guessthekanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import ism.game.guessthekanji.data.Game;
import ism.game.guessthekanji.data.LevelIndex;
import ism.game.guessthekanji.data.db.KanjiSeen;
import ism.game.guessthekanji.data.db.Level;
import ism.game.guessthekanji.data.db.WorldProgress;

import org.junit.Test;

import java.util.Arrays;

/** The rules of a game, of level indices and of the stored progress records. */
public class GameRulesTest {
    /**
     * Builds a game on a bare Level whose only set value is the points needed to win.
     */
    private static Game game(int necessaryPoints) {
        Level level = new Level();
        level.setNecessaryPoints(necessaryPoints);
        return new Game(level);
    }

    @Test
    public void aGameIsWonAtTheNecessaryPointsAndLostWithTheLastHeart() {
        // With two points needed, right, wrong, right reaches two points after losing one heart,
        // so the state holds two points, two hearts and VICTORY.
        Game won = game(2);
        won.submitAnswer(true);
        won.submitAnswer(false);
        // One point is still short of two, so the wrong answer in between does not end the game.
        assertEquals(Game.STATE.PLAYING, won.getState().getStatus());
        won.submitAnswer(true);
        assertEquals(new Game.GameState(2, 2, Game.STATE.VICTORY), won.getState());
        // A finished game rejects any further answer with InvalidGameState.
        assertThrows(Game.InvalidGameState.class, () -> won.submitAnswer(true));

        // Two wrong answers leave the game running, and the third uses the last of three hearts
        // and ends it in DEFEAT.
        Game lost = game(2);
        lost.submitAnswer(false);
        lost.submitAnswer(false);
        assertEquals(Game.STATE.PLAYING, lost.getState().getStatus());
        lost.submitAnswer(false);
        assertEquals(new Game.GameState(0, 0, Game.STATE.DEFEAT), lost.getState());
        assertThrows(Game.InvalidGameState.class, () -> lost.submitAnswer(false));
    }

    @Test
    public void levelIndicesStayWithinTheTenLevelsOfAWorld() {
        // Level numbers run from 0 to 9, and both -1 and 10 are rejected at construction.
        assertThrows(LevelIndex.InvalidLevelException.class, () -> new LevelIndex("1", -1));
        assertThrows(LevelIndex.InvalidLevelException.class, () -> new LevelIndex("1", 10));
        // next() moves to the following level in the same world and gives null after level 9
        // rather than crossing worlds.
        assertEquals(new LevelIndex("2", 9), new LevelIndex("2", 8).next());
        assertNull(new LevelIndex("2", 9).next());
    }

    @Test
    public void kanjiSeenKeepsFirstTimesAndCountsOnlyRightAnswersAsCorrect() {
        // A wrong first sighting counts as seen but not as correct, and first_correct stays -1.
        KanjiSeen seen = new KanjiSeen();
        seen.seen(false, 2);
        assertEquals(1, seen.getNum_seen());
        assertEquals(0, seen.getNum_correct());
        assertEquals(-1, seen.getFirst_correct());
        // The first call sets a positive first_seen, which the second call must leave unchanged.
        long firstSeen = seen.getFirst_seen();
        assertTrue(firstSeen > 0);

        seen.seen(true, 3);
        assertEquals(2, seen.getNum_seen());
        assertEquals(1, seen.getNum_correct());
        assertEquals(firstSeen, seen.getFirst_seen());
        assertEquals(3, seen.getLast_font());
        // Font 3 is accepted as the last font, but 6 throws InvalidFontException.
        assertThrows(KanjiSeen.InvalidFontException.class, () -> seen.setLast_font(6));
    }

    @Test
    public void worldProgressCompletesLevelsOnceAndSumsGroupCounts() {
        WorldProgress progress = new WorldProgress();
        assertFalse(progress.isLevelComplete(4));
        // Returns true only when the level changes to complete, and marking level 4 pads levels 0
        // to 3 with false.
        assertTrue(progress.setLevelComplete(4, true));
        assertEquals(Arrays.asList(false, false, false, false, true), progress.getComplete());
        // Repeating the call returns false, and passing false afterwards neither reports a change
        // nor clears the level.
        assertFalse(progress.setLevelComplete(4, true));
        assertFalse(progress.setLevelComplete(4, false));
        assertTrue(progress.isLevelComplete(4));

        progress.setKanjiCount("Numbers", 2);
        progress.setKanjiCount("Nature", 3);
        assertEquals(3, progress.getKanjiCount("Nature"));
        assertEquals(0, progress.getKanjiCount("Colors"));
        // Counts are kept per group name, so an unknown group reads 0, while a null group sums
        // every group: 2 + 3 = 5.
        assertEquals(5, progress.getKanjiCount(null));
    }
}

package ism.game.guessthekanji;

import ism.game.guessthekanji.data.LevelIndex;

/**
 * Implemented by the activity hosting the maps; the world and level screens report choices to it.
 */
public interface NavigationListener {
    void onWorldChosen(String world);

    void onLevelChosen(LevelIndex levelIndex);
}

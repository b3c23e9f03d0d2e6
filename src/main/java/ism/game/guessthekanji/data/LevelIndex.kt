/*
 * Identifies a level within a named world. Levels are numbered 0 to 9, and the constructor throws
 * InvalidLevelException outside that range, so every instance holds a valid number.
 */
package ism.game.guessthekanji.data

import java.io.Serializable

class LevelIndex(val world: String, val levelId: Int): Serializable {
    init {
        if(levelId < 0) {
            throw InvalidLevelException()
        }

        if(levelId >= 10) {
            throw InvalidLevelException()
        }
    }
    /**
     * Gives null after level 9 instead of wrapping around, so null marks the world's end; for
     * example, level 3 gives level 4.
     */
    fun next(): LevelIndex?  {
        return if (levelId == 9) {
            null
        } else {
            LevelIndex(world, levelId + 1)
        }
    }

    override fun equals(other: Any?): Boolean {
        if(this === other) return true;
        if(other is LevelIndex && (world == other.world) && (levelId == other.levelId)) return true;
        return false;
    }

    override fun hashCode(): Int {
        var n = world.hashCode();
        n = 31 * n + levelId;
        return n;
    }

    override fun toString(): String {
        return "LevelIndex(world=$world, level_id=$levelId)"
    }

    class InvalidLevelException(): Exception()



}

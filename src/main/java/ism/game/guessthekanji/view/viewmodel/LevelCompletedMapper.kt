/*
 * Maps a level status to its completed flag for use in Transformations.map.
 */
package ism.game.guessthekanji.view.viewmodel

import androidx.arch.core.util.Function
import ism.game.guessthekanji.data.Repository

internal object LevelCompletedMapper : Function<Repository.LevelStatus, Boolean> {
    override fun apply(input: Repository.LevelStatus): Boolean {
        return input.completed
    }
}

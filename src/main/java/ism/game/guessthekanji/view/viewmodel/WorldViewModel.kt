/*
 * Provides the world screen's data: a per-world unlock flag plus pass-through Repository LiveData
 * for level status, kanji counts and data status. World 1 is always unlocked, and world w from 2
 * to 5 unlocks once level 9 of world w-1 is completed. Those mapped flags are kept observed by a
 * no-op observer from init until onCleared removes it.
 */
package ism.game.guessthekanji.view.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import ism.game.guessthekanji.data.LevelIndex
import ism.game.guessthekanji.data.Repository

class WorldViewModel : ViewModel() {
    private val worldCompleted: MutableMap<String, LiveData<Boolean>> = HashMap()
    private val completionObserver: Observer<Boolean> = NoOpBooleanObserver

    init {
        for (w in 1..5) {
            if (w == 1) {
                val flag = MutableLiveData<Boolean>()
                flag.value = true
                worldCompleted[w.toString()] = flag
            } else {
                // For example, world 3 follows the completed flag of LevelIndex("2", 9).
                worldCompleted[w.toString()] = Transformations.map(Repository.getLevelStatus(LevelIndex((w - 1).toString(), 9)), LevelCompletedMapper)
                // A mapped LiveData subscribes to its source only while it has an active observer,
                // so this keeps the flag current even with no screen observing it.
                worldCompleted[w.toString()]?.observeForever(completionObserver)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        for (w in 2..5) {
            worldCompleted[w.toString()]?.removeObserver(completionObserver)
        }
    }

    fun getWorldCompleted(world: String): LiveData<Boolean> {
        // Only the keys "1" to "5" exist; any other world string throws.
        return worldCompleted[world]!!
    }

    val dataStatus: LiveData<Repository.DataStatus>
        get() = Repository.getDataStatus()

    fun getLevelStatus(levelIndex: LevelIndex): LiveData<Repository.LevelStatus> {
        return Repository.getLevelStatus(levelIndex)
    }

    fun getKanjiCount(world: String, group: String?): LiveData<Repository.KanjiCount> {
        return Repository.getKanjiCount(world, group)
    }

    fun getWorldKanjiCount(world: String): LiveData<Repository.KanjiCount> {
        return Repository.getWorldKanjiCount(world)
    }
}

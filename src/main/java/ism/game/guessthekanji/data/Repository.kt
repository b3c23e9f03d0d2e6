/*
 * Holds level and kanji-count state as LiveData that screens observe. Placeholders are built at
 * construction, initStorage then picks a UserStorage, and a successful load copies stored progress
 * into that LiveData. Later changes write to storage first and then refresh the matching LiveData.
 * Methods that use storage!! expect initStorage to have run.
 */
package ism.game.guessthekanji.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.crashlytics.android.Crashlytics
import ism.game.guessthekanji.data.db.Kanji
import ism.game.guessthekanji.data.db.KanjiSeen
import ism.game.guessthekanji.data.db.Level
import ism.game.guessthekanji.data.progress.FirebaseUserStorage
import ism.game.guessthekanji.data.progress.MemoryProgressStore
import ism.game.guessthekanji.data.progress.UserStorage
import ism.game.guessthekanji.data.question.Question
import ism.game.guessthekanji.services.AppContainer

/**
 * Single holder of progress state; the init block calls initialize, so first use throws
 * ServicesNotStartedException unless AppContainer is ready.
 */
object Repository : FirebaseUserStorage.FirebaseStorageListener {
    var storage: UserStorage? = null
        private set
    /**
     * Keys are world "1" to "5" with level 0 to 9; only those indices get an entry.
     */
    private  val levelStatus = HashMap<LevelIndex, LiveData<LevelStatus>>()
    /**
     * Keys are (world, group) for each group, plus (world, "*") for the whole world's total.
     */
    private  val kanjiCounts = HashMap<Pair<String, String>, LiveData<KanjiCount>>()
    private  val dataStatus = MutableLiveData<DataStatus>()

    private  fun initialize() {
        if (!AppContainer.getInstance().isReady()) {
            throw ServicesNotStartedException()
        }
        for (i in 1..5) {
            for (j in 0..9) {
                val d = MutableLiveData<LevelStatus>()
                val li = LevelIndex(i.toString(), j)
                // postValue queues the value for the main thread, so a fresh LiveData may briefly
                // hold no value. Only level 0 starts enabled.
                d.postValue(LevelStatus(li, j == 0, false))
                levelStatus.put(li, d)
            }
            val levelGroups = AppContainer.getInstance().getLevels().getGroupsInWorld(i.toString())
            if (levelGroups != null) {
                for (g in levelGroups) {
                    if (!kanjiCounts.keys.contains(Pair(i.toString(), g))) {
                        val sz = AppContainer.getInstance().getKanjis().listKanjis(i.toString(), listOf(g)).size
                        val d = MutableLiveData<KanjiCount>()
                        d.postValue(KanjiCount(0, sz))
                        kanjiCounts.put(Pair(i.toString(), g), d)
                    }
                }
            }
            // A null group list counts every kanji in the world; this total is stored under "*".
            val sz = AppContainer.getInstance().getKanjis().listKanjis(i.toString(), null).size
            val d = MutableLiveData<KanjiCount>()
            d.postValue(KanjiCount(0, sz))
            kanjiCounts.put(Pair(i.toString(), "*"), d)
        }
        dataStatus.postValue(DataStatus.LOADING)
    }

    private  fun loadFromStorage() {
        if (storage == null) {
            // The exception is only logged. onLoadSucceeded still sets LOADED afterwards, and the
            // placeholders stay in place.
            Crashlytics.logException(RuntimeException("Repository::loadFromStorage called when storage was null"))
            return
        }
        for (world_id in 1..5) {
            //Load level information
            val worldLevelsDB = AppContainer.getInstance().getLevels().getLevelsInWorld(world_id.toString())!!
            var level_id = 0
            val end = worldLevelsDB.size
            while (level_id < end) {
                val isFinished = storage!!.isLevelComplete(LevelIndex(world_id.toString(), level_id))
                //Level zero is auto-unlocked
                val isEnabled: Boolean = if (level_id == 0) true else storage!!.isLevelComplete(LevelIndex(world_id.toString(), level_id - 1))
                // The cast assumes initialize created this index, so a world with more than 10
                // stored levels would find no entry.
                val status = (levelStatus[(LevelIndex(world_id.toString(), level_id))] as MutableLiveData<LevelStatus>)
                status.setValue(LevelStatus.create(worldLevelsDB[level_id], isEnabled, isFinished))
                level_id++
            }

            //Preload kanji scores
            val groups = AppContainer.getInstance().getLevels().getGroupsInWorld(world_id.toString())
            if (groups != null) {
                for (group in groups) {
                    updateKanjiCount(world_id.toString(), group)
                }
            }
            updateWorldCount(world_id.toString())
        }
    }

    fun initStorage(user_id: String) {
        // setValue must be called on the main thread, so initStorage must be as well.
        dataStatus.setValue(DataStatus.LOADING)
        if (user_id == "DUMMY_USER") {
            // The in-memory store needs no loading, so the success path runs at once, before
            // initStorage returns.
            storage = MemoryProgressStore
            onLoadSucceeded()
        } else {
            val db = AppContainer.getInstance().getKanjis()
            // Repository is passed as the listener, so this load ends in onLoadSucceeded or
            // onLoadFailed.
            storage = FirebaseUserStorage(user_id, db, this)
        }
    }

    fun getLevelStatus(levelIndex: LevelIndex): LiveData<LevelStatus> {
        return levelStatus[levelIndex]!!
    }

    fun setLevelCompleted(levelIndex: LevelIndex, completed: Boolean) {
        storage!!.setLevelComplete(levelIndex, completed)

        //Update our own copy
        val status = (levelStatus[levelIndex] as MutableLiveData<LevelStatus>)
        // The stored enabled flag is kept, and only completed changes.
        val isEnabled = levelStatus[levelIndex]!!.value!!.enabled
        status.setValue(LevelStatus(levelIndex, isEnabled, completed
            )
        )
        //Unlock next level
        val nextLevelIndex = levelIndex.next()
        // Completing a level unlocks the next one and keeps its completed flag. Passing false
        // leaves the next level as it was. The last level, where next() is null, unlocks nothing.
        if (completed && nextLevelIndex != null) {
            val nextStatus =
                (levelStatus[(nextLevelIndex)] as MutableLiveData<LevelStatus>)
            val nextLevel = levelStatus[(nextLevelIndex)]!!.value
            val nextCompleted = nextLevel!!.completed
            nextStatus.setValue(LevelStatus(nextLevelIndex, true, nextCompleted))
        }
    }

    fun getKanjiCount(world: String, group: String?): LiveData<KanjiCount>{
        var liveData: LiveData<KanjiCount>? = kanjiCounts[Pair(world, group)]
        if(liveData == null){
            // An unknown key gets a new LiveData holding EMPTY. It is not stored in kanjiCounts,
            // so later updates never reach it.
            liveData = MutableLiveData<KanjiCount>().also {
                it.setValue(KanjiCount.EMPTY)
            }
        }
        return liveData
    }

    fun getWorldKanjiCount(world: String): LiveData<KanjiCount>{
        return kanjiCounts[Pair(world, "*")]!!
    }

    private  fun updateKanjiCount(world: String, group: String?){
        val correct = storage!!.getKanjiCount(world, group)
        // The total comes from the kanji list for this one group, while the correct count comes
        // from storage.
        val total = AppContainer.getInstance().getKanjis().listKanjis(world, listOf(group)).size
        val d = kanjiCounts[Pair(world, group)] as MutableLiveData<KanjiCount>
        d.setValue(KanjiCount(correct, total))
    }

    private  fun updateWorldCount(world: String){
        // A null group asks storage for the count across the whole world, matching the "*" entry.
        val correct = storage!!.getKanjiCount(world, null)
        val total = AppContainer.getInstance().getKanjis().listKanjis(world, null).size
        val d = kanjiCounts[Pair(world, "*")] as MutableLiveData<KanjiCount>
        d.setValue(KanjiCount(correct, total))
    }

    override fun onLoadSucceeded() {
        loadFromStorage()
        // LOADED is set only after loadFromStorage has filled every level and count.
        dataStatus.setValue(DataStatus.LOADED)
    }

    override fun onLoadFailed() {
        dataStatus.setValue(DataStatus.FAILED)
    }

    fun getKanjiSeen(literal: String): KanjiSeen{
        return storage!!.getKanjiSeen(literal)
    }

    fun markKanjiSeen(kanji: Kanji, success: Boolean, font: Int){
        // The record is read, updated with the result and font, then saved. After that, the group
        // and world counts are recomputed so observers see the new totals.
        val ks = storage!!.getKanjiSeen(kanji.literal)
        ks.seen(success, font)
        storage!!.saveKanjiSeen(kanji, ks)

        updateKanjiCount(kanji.world, kanji.group)
        updateWorldCount(kanji.world)
    }

    fun getDataStatus(): LiveData<DataStatus>{
        return dataStatus
    }

    fun getAbility(world: String, group: String): Double{
        return storage!!.getAbility(world, group)
    }

    fun calculateAbilityAsync(levelIdx: LevelIndex, question: Question){
        // Records the question first. The returned value is passed to AbilityTask as extraGroup.
        val lessonSnapshot = storage!!.pushQuestion(question, levelIdx)
        val world = question.kanji.world
        val group = question.kanji.group
        val pastQuestions = storage!!.getQuestions(world, group)
        // With no stored questions for this world and group, no estimate is started.
        if(pastQuestions.size == 0) return
        // AbilityTask later reads the current ability through getAbility on its own thread.
        val runner = AbilityTask(pastQuestions, world, group, lessonSnapshot)
        // The estimate and its storage writes run on a new thread, so the caller is not blocked.
        Thread(runner).start()
    }



    enum class DataStatus{
        LOADING, LOADED, FAILED
    }

    class ServicesNotStartedException : Exception()

    /**
     * isFinished and isUnlocked are read-only aliases of completed and enabled.
     */
    data class LevelStatus(val levelIndex: LevelIndex, val enabled: Boolean, val completed: Boolean){
        val isFinished: Boolean
            get() = completed
        val isUnlocked: Boolean
            get() = enabled

        companion object{
            fun create(levelDB: Level, enabled: Boolean, completed: Boolean): LevelStatus {
                return LevelStatus(LevelIndex(levelDB.world, levelDB.levelId), enabled, completed)
            }
        }
    }
    data class KanjiCount(val correct: Int, val total : Int){
        companion object{
            /**
             * The -1 values mark a count that is unknown, unlike a real zero.
             */
            val EMPTY = KanjiCount(-1, -1)
        }
    }

    init {
        initialize()
    }
}

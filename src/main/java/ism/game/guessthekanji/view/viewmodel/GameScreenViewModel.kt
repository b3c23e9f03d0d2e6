/*
 * Runs one game of a level: it holds the Game, its state and the current question as LiveData,
 * plus records of every question answered so far. startLevel resets this state, builds a Game and
 * starts a GetQuestionTask whose callback posts the new question into questionStore; answer scores
 * it, records it and then loads the next question, posts the same one again, or marks the level
 * completed. saveState and restoreState copy the level index, game state, current question and
 * records through a Bundle under fixed keys. answer and resumeGame depend on startLevel or
 * restoreState having set both the game and the level first.
 */
package ism.game.guessthekanji.view.viewmodel

import android.os.Bundle
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.crashlytics.android.Crashlytics
import ism.game.guessthekanji.data.Game
import ism.game.guessthekanji.data.Game.GameState
import ism.game.guessthekanji.data.Game.STATE
import ism.game.guessthekanji.data.LevelIndex
import ism.game.guessthekanji.data.Repository
import ism.game.guessthekanji.data.db.QuestionRecord
import ism.game.guessthekanji.data.question.GetQuestionTask
import ism.game.guessthekanji.data.question.Question
import ism.game.guessthekanji.data.question.QuestionFactory
import ism.game.guessthekanji.services.AppContainer

class GameScreenViewModel : ViewModel() {
    private var game: Game? = null
    private val gameState : MutableLiveData<GameState?> = MutableLiveData()
    /**
     * Pauses the current question when it loses its last active observer and resumes it when one
     * returns.
     */
    private val question = QuestionLiveData()
    /**
     * One record is appended per answer; this same list is handed to every GetQuestionTask.
     */
    private val questions = ArrayList<QuestionRecord>()
    private val currentLevel = MutableLiveData<LevelIndex>()
    class RepositoryNotLoadedException: Exception()

    val questionStore : MutableLiveData<Question?>
        get() =  question

    init {
        Crashlytics.log(Log.VERBOSE, "GTK", "GameScreenViewModel::init called")
    }

    private fun clearState() {
        gameState.value = null
        question.value = null
        questions.clear()
    }

    private fun loadQuestions() {
        // Both non-null assertions throw if no level is selected or the selected index is unknown
        // to the level list.
        GetQuestionTask(AppContainer.getInstance().levels.getLevel(currentLevel.value!!)!!, questions, QuestionResponseCallback(this)).execute()
    }

    fun saveState(outState: Bundle) {
        currentLevel.value?.let {
            outState.putSerializable("LEVEL_INDEX", it)
        }
        game?.let {
            outState.putSerializable("GAME_STATE", it.state)
        }
        question.value?.let {
            outState.putSerializable("QUESTION", it.toRecord())
        }
        // Records go under one numbered key each plus a count; 3 records are written as
        // LEVEL_QUESTION_0 to LEVEL_QUESTION_2 with LEVEL_QUESTION_SIZE 3.
        for (i in questions.indices) {
            outState.putSerializable("LEVEL_QUESTION_$i", questions[i])
        }
        outState.putInt("LEVEL_QUESTION_SIZE", questions.size)
    }

    fun resumeGame() {
        // Throws if no game exists; a new question is requested only while the game is still being
        // played.
        if (game!!.state.status == STATE.PLAYING) {
            loadQuestions()
        }
    }

    fun restoreState(inState: Bundle) {
        // An existing game means the ViewModel kept its live state, which takes precedence over
        // the bundle.
        if (game != null) {
            return
        }
        // These casts expect a bundle written by saveState with a level and a game; without them
        // they throw.
        currentLevel.value = inState.getSerializable("LEVEL_INDEX") as LevelIndex
        val state = inState.getSerializable("GAME_STATE") as GameState
        val level = AppContainer.getInstance().levels.getLevel(currentLevel.value!!)!!
        val g = Game(level, state)
        game = g
        gameState.value = g.state
        // No question is saved while the first one of a level is still loading.
        question.value = (inState.getSerializable("QUESTION") as QuestionRecord?)?.let {
            QuestionFactory.fromRecord(AppContainer.getInstance().kanjis, it)
        }
        val size =  inState.getInt("LEVEL_QUESTION_SIZE")
        for(i in 0 until size) {
            questions.add(i, inState.getSerializable("LEVEL_QUESTION_$i") as QuestionRecord)
        }
        // That load was lost with the saved screen, so it starts again.
        if (question.value == null) resumeGame()
    }

    val level : LiveData<LevelIndex>
        get() = currentLevel

    fun startLevel(levelIndex: LevelIndex, origin: String) {
        Crashlytics.log(Log.VERBOSE, "GTK", "GameScreenViewModel::newLevel Starting new level $levelIndex")
        // Throws before anything is cleared, so the previous game's state is left as it was.
        if (Repository.getDataStatus().value != Repository.DataStatus.LOADED) {
            throw RepositoryNotLoadedException()
        }
        clearState()
        val level = AppContainer.getInstance().levels.getLevel(levelIndex)
        if (level == null) {
            Crashlytics.logException(LevelIndex.InvalidLevelException())
            return
        }
        currentLevel.value = levelIndex
        val g = Game(level)
        game = g
        gameState.value = g.state
        loadQuestions()
        // Reports whether the level had already been completed; requires its status LiveData to
        // hold a value.
        AppContainer.getInstance().analytics.logNewGame(levelIndex, Repository.getLevelStatus(levelIndex).value!!.completed, origin)
    }

    @Suppress("unused")
    fun getQuestion() : LiveData<Question?> {
        return question
    }

    val currentGameState: MutableLiveData<GameState?>
        get() = gameState

    fun getQuestions() : MutableList<QuestionRecord> {
        return questions
    }

    /**
     * Returns whether the option was correct, and false without changing anything when no question
     * or game is present.
     */
    fun answer(option: Int): Boolean {
        val q = question.value
        if (q == null) {
            Crashlytics.logException(RuntimeException("GameScreenViewModel::responseClicked -> question $q is invalid"))
            return false
        }
        if (game == null) {
            Crashlytics.logException(RuntimeException("GameScreenViewModel::responseClicked -> game was null"))
            return false
        }
        val answerCorrect = q.answer(option)
        val g = game!!
        g.submitAnswer(answerCorrect)
        Repository.calculateAbilityAsync(currentLevel.value!!, q)
        Repository.markKanjiSeen(q.kanji, answerCorrect, q.font)
        // A record is added for every answer, right or wrong.
        questions.add(q.toRecord())

        // On victory no new question is requested and the question LiveData is left unchanged.
        if (game!!.state.status == STATE.VICTORY) {
            if (!Repository.getLevelStatus(currentLevel.value!!).value!!.completed) {
                AppContainer.getInstance().analytics.logLevelUp(currentLevel.value!!)
            }
            Repository.setLevelCompleted(currentLevel.value!!, true)
        } else if (answerCorrect) {
            // A correct answer loads the next question only while still playing; otherwise the
            // same question is posted again.
            if (game!!.state.status == STATE.PLAYING) {
                loadQuestions()
            } else {
                question.value = q
            }
        } else {
            // A wrong answer sets the same question again, which still notifies its observers.
            question.value = q
        }

        if (game!!.state.status == STATE.VICTORY) {
            AppContainer.getInstance().analytics.logGameOver(currentLevel.value!!, true, game!!.state.progress)
        } else if (game!!.state.status == STATE.DEFEAT) {
            AppContainer.getInstance().analytics.logGameOver(currentLevel.value!!, false, game!!.state.progress)
        }
        // Game state is published last, after the question LiveData has been updated and analytics
        // logged.
        gameState.value = g.state
        return answerCorrect
    }
}

/*
 * Tracks one round of play against a level's point target. Each submitted answer either adds a
 * point or costs a life and replaces the state with a new immutable GameState. The status becomes
 * VICTORY once progress reaches the target, or DEFEAT once lives run out. Because GameState is
 * Serializable, the secondary constructor can resume a saved round.
 */
package ism.game.guessthekanji.data

import ism.game.guessthekanji.data.db.Level
import java.io.Serializable

class Game(private val level: Level) {
    constructor(level: Level, state: GameState): this(level) {
        this.state = state
    }

    var state: GameState = GameState.initial
        private set

    /**
     * Throws InvalidGameState once the round has ended, so callers must check the status first.
     * Victory is tested before defeat; for example, with 3 lives and necessaryPoints 5, three
     * wrong answers give GameState(0, 0, DEFEAT).
     */
    fun submitAnswer(correct: Boolean) {
        if(state.status != STATE.PLAYING) {
            throw InvalidGameState()
        }

        var progress = state.progress
        var hp = state.hp

        if(correct) { progress += 1 }
        else { hp -= 1 }

        var status: STATE
        if(progress >= level.necessaryPoints) {
            status = STATE.VICTORY
        }
        else if(hp <= 0) {
            status = STATE.DEFEAT
        }
        else {
            status = STATE.PLAYING
        }

        this.state = GameState(hp, progress, status);
    }

    class InvalidGameState(): Exception()

    class GameState(val hp: Int, val progress: Int, val status: STATE): Serializable {
        companion object {
            val initial: GameState = GameState(3, 0, STATE.PLAYING)
        }

        override fun equals(other: Any?): Boolean {
            if(this === other) return true;
            if(other is GameState && hp == other.hp && progress == other.progress && status == other.status) {
                return true
            }
            return false;
        }

        override fun hashCode(): Int {
            var n = hp;
            n = 31 * n + progress;
            n = 31 * n + status.hashCode()
            return n;
        }

        override fun toString(): String {
            return "GameState(hp=$hp, progress=$progress, state=$status)"
        }

    }

    enum class STATE {
        DEFEAT,
        PLAYING,
        VICTORY
    }
}

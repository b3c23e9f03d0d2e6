/*
 * Keeps the player's progress in process memory, behind the UserStorage interface: ability
 * estimates per world and group, a seen record per kanji literal, pushed questions and level
 * completion flags. Saving a seen record triggers a recount of correctly answered kanji for that
 * kanji's world and group. That count is cached, so getKanjiCount only reads it. Nothing is
 * written out, so all maps last only as long as the singleton.
 */
package ism.game.guessthekanji.data.progress

import ism.game.guessthekanji.data.LevelIndex
import ism.game.guessthekanji.data.db.Kanji
import ism.game.guessthekanji.data.db.KanjiSeen
import ism.game.guessthekanji.data.question.Question
import ism.game.guessthekanji.services.AppContainer

object MemoryProgressStore : UserStorage {

    private val abilities = HashMap<Pair<String,String>, Double>()
    private val seenByKanji = HashMap<String, KanjiSeen>()
    private val correctCounts = HashMap<Pair<String,String>, Int>()


    /**
     * Counts the kanji of one world and group whose seen record has at least one correct answer.
     * Reading through getKanjiSeen stores a blank record for every kanji that has not been seen
     * yet.
     */
    private fun recountCorrect(world: String, group: String) {
        val kanjis = AppContainer.getInstance().kanjis.listKanjis(world, listOf(group))
        var count = 0
        kanjis.forEach { k ->
            val seen = getKanjiSeen(k.literal)
            if (k.world == world && k.group == group)
                if (seen.num_correct > 0)
                    ++count
        }
        correctCounts[Pair(world, group)] = count
    }

    override fun setAbility(world: String, group: String, estimate: Double) { abilities[Pair(world,group)] = estimate  }
    override fun getKanjiCount(world: String, group: String?): Int {
        // Only groups recounted after a saveKanjiSeen call have entries. For example, counts of
        // a=3 and b=2 in world w give 5.
        if (group == null)
        {
            var total = 0
            // With no group, this sums every group of the given world.
            correctCounts.keys.forEach({ (t, u) -> if (t == world) total += correctCounts[Pair(t,u)]?:0 })
            return total
        }
        else {
            return correctCounts[Pair(world,group)]?:0
        }
    }
    override fun getAbility(world: String, group: String): Double { return abilities[Pair(world,group)]?:0.0 }
    /**
     * The first lookup creates and stores a blank record, and later calls return that stored
     * record.
     */
    override fun getKanjiSeen(k: String): KanjiSeen { return seenByKanji.getOrPut(k) { KanjiSeen() } }
    override fun saveKanjiSeen(kanji: Kanji, ks: KanjiSeen) {
        seenByKanji[kanji.literal] = ks
        recountCorrect(kanji.world, kanji.group)
    }

    override fun setAbilityAfter(newQuestionKey: String, abilityAfter: Double) {
    }

    private val questions = ArrayList<Question>()

    override fun pushQuestion(q: Question, lvl: LevelIndex): String {
        questions.add(q)
        return "added"
    }
    override fun getQuestions(world: String, lvlCode: String?): List<Question> {
        return questions.filter { it.kanji.world == world && it.kanji.group == lvlCode }
    }

    private val levelCompleted = HashMap<LevelIndex, Boolean>()
    override fun isLevelComplete(levelIndex: LevelIndex): Boolean { return levelCompleted[levelIndex]?:false }
    override fun setLevelComplete(levelIndex: LevelIndex, completed: Boolean) {
        levelCompleted[levelIndex] = completed
    }
}

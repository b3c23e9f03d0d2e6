package ism.game.guessthekanji.view.adapter

/**
 * Receives a tapped example character and its typeface index.
 */
interface KanjiTapListener {
    fun onKanjiTapped(kanji: String, fontId: Int)
}

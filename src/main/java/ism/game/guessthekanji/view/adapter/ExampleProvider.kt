package ism.game.guessthekanji.view.adapter

/**
 * Adapter side used to size the grid, tell words from sentences, and register taps.
 */
interface ExampleProvider {
    fun setTapListener(listener: KanjiTapListener)

    fun getDisplayCount(): Int
    fun getExampleType(position: Int): EXAMPLETYPE

    enum class EXAMPLETYPE {
        WORD,
        SENTENCE
    }
}

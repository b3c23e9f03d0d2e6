package ism.game.guessthekanji.services

internal class DummyLoginRunnable(private val owner: SignInManager): Runnable {
    override fun run() {
        owner.getListener().onSignedIn("DUMMY_USER")
    }
}

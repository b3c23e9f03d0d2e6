/*
 * Reports a sign-in under a fixed user id to the owner's listener.
 */
package ism.game.guessthekanji.services

internal class DummyLoginRunnable(private val owner: DummySignInManager): Runnable {
    override fun run() {
        owner.getListener().onSignedIn("DUMMY_USER")
    }
}

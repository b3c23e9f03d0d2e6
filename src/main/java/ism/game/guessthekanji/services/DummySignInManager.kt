/*
 * Stands in for real sign-in. signIn marks auth as ready and, through a Handler on the current
 * thread's looper, reports a fixed user to the listener after 100 ms. startSignIn only flags the
 * dummy user and reports a first login.
 */
package ism.game.guessthekanji.services

import android.content.Intent
import android.os.Handler

class DummySignInManager(private val listener: SignInManager.SignInManagerListener): SignInManager {

    private var loginRequested = false
    private var dummyUser = false

    override fun isSignedIn(): Boolean {
        return !dummyUser
    }

    override fun getDisplayName(): String? {
        return if (dummyUser) "dummy user" else null
    }

    override fun isAuthReady(): Boolean {
        return loginRequested
    }

    override fun startSignIn() {
        dummyUser = true

        listener.onStatusChanged(SignInManager.SignInManagerListener.GOOGLE_SIGNIN_STATUS.FIRST_LOGIN)
    }

    override fun signIn() {
        loginRequested = true

        Handler().postDelayed(DummyLoginRunnable(this), 100)
    }

    fun getListener(): SignInManager.SignInManagerListener {
        return listener
    }

    /**
     * Throws if called, since this manager starts no activity whose result it would receive.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        throw RuntimeException("this should not be executed")
    }

}

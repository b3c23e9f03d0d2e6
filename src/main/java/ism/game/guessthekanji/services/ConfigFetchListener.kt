/*
 * Activates freshly fetched remote config values on the manager's instance, but only when the
 * fetch succeeded; a failed fetch leaves the active values unchanged.
 */
package ism.game.guessthekanji.services

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

internal class ConfigFetchListener(private val manager: RemoteConfigManager): OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        if(task.isSuccessful) {
            manager.firebaseRemoteConfig.activate()
        }
    }
}

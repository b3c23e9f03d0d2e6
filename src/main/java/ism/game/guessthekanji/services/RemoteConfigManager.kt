/*
 * Reads config values from an optional local override Bundle first and falls back to Firebase
 * Remote Config. The init block configures Firebase with bundled defaults and starts a fetch whose
 * result ConfigFetchListener activates. The override Bundle is loaded from, and written back to, a
 * caller's Bundle under the CUSTOM_CONFIG key.
 */
package ism.game.guessthekanji.services

import android.os.Bundle
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import ism.game.guessthekanji.R

class RemoteConfigManager {
    internal val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
    private var customConfig: Bundle? = null

    fun loadCustomConfig(bundle: Bundle) {
        customConfig = bundle.getBundle("CUSTOM_CONFIG")
    }

    fun writeCustomConfig(bundle: Bundle) {
        if(customConfig != null) {
            bundle.putBundle("CUSTOM_CONFIG", customConfig)
        }
    }

    fun getString(s: String): String {
        val r = customConfig?.getString(s)
        return r ?: firebaseRemoteConfig.getString(s)
    }

    fun getDouble(s: String): Double {
        // containsKey is checked here and in getLong because a Bundle returns 0 for a missing
        // numeric key, which would hide the remote value; getString needs no such check, since a
        // missing key gives null.
        return customConfig?.takeIf { it.containsKey(s) }?.getDouble(s) ?: firebaseRemoteConfig.getDouble(s)
    }

    fun getLong(s: String): Long {
        return customConfig?.takeIf { it.containsKey(s) }?.getLong(s) ?: firebaseRemoteConfig.getLong(s)
    }

    init {
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setDeveloperModeEnabled(false)
            .build()

        firebaseRemoteConfig.setConfigSettings(configSettings)
        firebaseRemoteConfig.setDefaults(R.xml.remote_config_default)
        firebaseRemoteConfig.fetch(60 * 60L).addOnCompleteListener(ConfigFetchListener(this))
    }
}

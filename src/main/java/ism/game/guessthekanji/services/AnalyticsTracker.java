/*
 * Records game activity to Firebase Analytics as named events (login, new game, game over, level
 * up, rating prompts) and as user properties (BuildType, AdType). The constructor turns collection
 * off when the system setting "firebase.test.lab" reads "true", then tags the user with BuildType
 * "release". Level-bearing events pack the level into one long, world * 100 + levelId.
 */
package ism.game.guessthekanji.services;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.google.firebase.analytics.FirebaseAnalytics;

import ism.game.guessthekanji.data.LevelIndex;

public class AnalyticsTracker {
    private final FirebaseAnalytics analytics;

    public AnalyticsTracker(Context context) {
        this.analytics = FirebaseAnalytics.getInstance(context);

        // Only the exact string "true" disables collection; a missing setting comes back null and
        // leaves collection on.
        if ("true".equals(Settings.System.getString(context.getContentResolver(), "firebase.test.lab")))
            disableCollection();

        this.analytics.setUserProperty("BuildType", "release");
    }

    public void disableCollection() {
        this.analytics.setAnalyticsCollectionEnabled(false);
    }

    public void logAskedRating() {
        this.analytics.logEvent("asked_rating", null);
    }

    public void logLoadedRatingString() { this.analytics.logEvent("loaded_rating_string", null); }

    public void logAdType(String type) {
        this.analytics.setUserProperty("AdType", type);
    }

    public void logLogin(boolean fromMenu) {
        // The method parameter is "menu_login" when fromMenu is true and "auto_login" otherwise.
        Bundle bundle = new Bundle();
        if (fromMenu)
            bundle.putString("method", "menu_login");

        else
            bundle.putString("method", "auto_login");

        this.analytics.logEvent("login", bundle);
    }

    public void logNewGame(LevelIndex level, boolean alreadyCompleted, String origin) {
        Bundle bundle = new Bundle();
        // Integer.valueOf parses the world string, so world "3" with levelId 7 gives 307; a world
        // that is not a number throws NumberFormatException here.
        bundle.putLong("level", Integer.valueOf(level.getWorld()) * 100 + level.getLevelId());
        bundle.putBoolean("already_completed", alreadyCompleted);
        bundle.putString("origin", origin);
        this.analytics.logEvent("new_game", bundle);
    }

    public void logGameOver(LevelIndex level, boolean alreadyCompleted, int points) {
        Bundle bundle = new Bundle();
        bundle.putLong("level", Integer.valueOf(level.getWorld()) * 100 + level.getLevelId());
        bundle.putLong("score", points);
        bundle.putBoolean("already_completed", alreadyCompleted);
        this.analytics.logEvent("game_over", bundle);
    }

    public void logAskedRatingLike(boolean like) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("value", like);
        this.analytics.logEvent("asked_rating_like", bundle);
    }

    public void logLevelUp(LevelIndex level) {
        Bundle bundle = new Bundle();
        bundle.putLong("level", Integer.valueOf(level.getWorld()) * 100 + level.getLevelId());
        this.analytics.logEvent("level_up", bundle);
    }

    public void logScreenView(Activity activity, String screenName) {
        this.analytics.setCurrentScreen(activity, screenName, null);
    }
}

/*
 * Handles the single read of a user's progress node. It copies each child of worlds into the
 * storage's world map under that child's key. It then marks the storage as loaded and reports
 * success, or reports failure when the read is cancelled.
 */
package ism.game.guessthekanji.data.progress;

import android.os.SystemClock;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import ism.game.guessthekanji.data.db.WorldProgress;

class ProgressListener implements ValueEventListener {

    final FirebaseUserStorage storage;

    ProgressListener(FirebaseUserStorage storage) {
        this.storage = storage;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        {
            DataSnapshot worldsRef = dataSnapshot.child("worlds");
            for (DataSnapshot snapshot : worldsRef.getChildren()) {
                WorldProgress world_progress = snapshot.getValue(WorldProgress.class);
                if (world_progress != null) {
                    storage.worldProgress.put(snapshot.getKey(), world_progress);
                }
            }
        }
        // Runs even when worlds has no children, so a new user still counts as loaded. It does not
        // wait for the questions or kanji-seen reads.
        storage.loadedUserData = true;
        Crashlytics.log(Log.DEBUG, "GTK", "Loaded user data" + SystemClock.elapsedRealtime());
        if (storage.listener != null) {
            storage.listener.onLoadSucceeded();
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        Crashlytics.log(Log.ERROR, "GTK", "Failed to read value.");
        Crashlytics.logException(databaseError.toException());
        if (storage.listener != null) {
            storage.listener.onLoadFailed();
        }
    }
}

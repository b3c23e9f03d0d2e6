/*
 * Handles the single read of the kanji_seen node. Each child becomes a KanjiSeen keyed by the
 * child's key, which saveKanjiSeen writes as the kanji literal. Entries that were already cached
 * locally are overwritten by the stored ones.
 */
package ism.game.guessthekanji.data.progress;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import ism.game.guessthekanji.data.db.KanjiSeen;

class KanjiSeenListener implements ValueEventListener {

    final FirebaseUserStorage storage;

    KanjiSeenListener(FirebaseUserStorage storage) {
        this.storage = storage;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
            KanjiSeen kanjiSeen = snapshot.getValue(KanjiSeen.class);
            if (kanjiSeen != null) {
                String kanjiLiteral = snapshot.getKey();
                storage.kanjiSeen.put(kanjiLiteral, kanjiSeen);
            }
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        Crashlytics.log(Log.WARN, "GTK", "Failed to read value.");
        Crashlytics.logException(databaseError.toException());
    }
}

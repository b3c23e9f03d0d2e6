/*
 * Handles the single read of a user's questions node. Each stored record is rebuilt into a
 * Question through QuestionFactory.fromRecord with the kanji repository. The result is appended to
 * the storage's pending list.
 */
package ism.game.guessthekanji.data.progress;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import ism.game.guessthekanji.data.db.QuestionRecord;
import ism.game.guessthekanji.data.question.Question;
import ism.game.guessthekanji.data.question.QuestionFactory;
import ism.game.guessthekanji.services.KanjiRepository;

class QuestionListener implements ValueEventListener {

    final FirebaseUserStorage storage;
    final KanjiRepository kanjis;

    QuestionListener(FirebaseUserStorage storage, KanjiRepository kanjis) {
        this.storage = storage;
        this.kanjis = kanjis;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
            QuestionRecord questionRecord = snapshot.getValue(QuestionRecord.class);
            if (questionRecord != null) {
                Question question = QuestionFactory.fromRecord(kanjis, questionRecord);
                // Appends rather than replacing the list, so questions pushed before this read
                // completes stay alongside the loaded ones.
                storage.pendingQuestions.add(question);
            }
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        Crashlytics.log(Log.WARN, "GTK", "Failed to read value.");
        Crashlytics.logException(databaseError.toException());
    }
}

/*
 * Checks where a player's progress is stored and that it returns after a restart. A release start
 * uses FirebaseUserStorage and writes progress, question records and kanji sightings under the
 * user's database path. A debuggable start keeps everything in the MemoryProgressStore singleton.
 * The last test builds a FirebaseUserStorage directly and reads back what it writes.
 */
package ism.game.guessthekanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import androidx.core.view.ViewCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import ism.game.guessthekanji.data.LevelIndex;
import ism.game.guessthekanji.data.Repository;
import ism.game.guessthekanji.data.db.KanjiSeen;
import ism.game.guessthekanji.data.db.Kanji;
import ism.game.guessthekanji.data.db.WorldProgress;
import ism.game.guessthekanji.data.progress.FirebaseUserStorage;
import ism.game.guessthekanji.data.progress.MemoryProgressStore;
import ism.game.guessthekanji.data.progress.UserStorage;
import ism.game.guessthekanji.services.AppContainer;
import ism.game.guessthekanji.services.KanjiRepository;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ProgressStorageTest extends AppTest {
    /**
     * Reads one value with a single-value listener, and the one-element array lets the callback
     * hand the snapshot out of the anonymous class.
     */
    private static DataSnapshot read(String path) {
        DataSnapshot[] snapshot = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot data) {
                snapshot[0] = data;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Idle lets the listener run, and if it has not run or the read was cancelled the result
        // is null.
        idle(10);
        return snapshot[0];
    }

    /** Plays level 1 of world 1 to its end and returns the first kanji asked. */
    private Kanji winFirstLevel() {
        // Four right answers at 100 each fill the 400-point bar, and the final idle lets the end
        // of the game be stored.
        playLevel(1, 0);
        Kanji first = question().getKanji();
        for (int i = 0; i < 4; i++) {
            answerRightAndWait();
        }
        idle(2000);
        return first;
    }

    /**
     * Reopens the activity as a new start and opens world 1's map, so the checks read freshly
     * loaded progress.
     */
    private void restart() {
        closeActivity();
        start();
        click(R.id.sekai_btn_1);
        idle(2000);
    }

    @Test
    public void releaseStartKeepsProgressInTheDatabaseForTheSameUser() {
        start();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        UserStorage storage = Repository.INSTANCE.getStorage();
        // Without the debuggable flag the storage is Firebase-backed.
        assertTrue(storage instanceof FirebaseUserStorage);
        Kanji first = winFirstLevel();

        DataSnapshot progress = read("users/" + uid + "/progress");
        // The progress node must hold app_version 19, the release build type and a first_login
        // value.
        assertEquals(Integer.valueOf(19), progress.child("app_version").getValue(Integer.class));
        assertEquals("release", progress.child("build_type").getValue(String.class));
        assertNotNull(progress.child("first_login").getValue(Long.class));
        // worlds/1 reads back as a WorldProgress with level 0 complete and the same group count
        // the storage reports.
        WorldProgress world = progress.child("worlds/1").getValue(WorldProgress.class);
        assertTrue(world.isLevelComplete(0));
        int groupCount = storage.getKanjiCount("1", first.getGroup());
        assertEquals(groupCount, world.getKanjiCount(first.getGroup()));
        // Each answer's ability is estimated on a thread of its own.
        waitFor(() -> {
            for (DataSnapshot question : read("users/" + uid + "/questions").getChildren()) {
                if (question.child("ability_after").getValue(Double.class) == null) return false;
            }
            return true;
        });
        // The four answers give exactly four question records, each with ability_after set.
        int questions = 0;
        for (DataSnapshot question : read("users/" + uid + "/questions").getChildren()) {
            assertNotNull(question.child("ability_after").getValue(Double.class));
            questions++;
        }
        assertEquals(4, questions);
        KanjiSeen seen = read("users/" + uid + "/kanji_seen/" + first.getLiteral()).getValue(KanjiSeen.class);
        assertTrue(seen.getNum_correct() >= 1);

        // A new start of the same player loads it all back into a new storage.
        restart();
        // After restart the storage is a new instance for the same uid and holds the database's
        // values. Level 2's tint shows it is open, and the group count and right answers match.
        assertNotSame(storage, Repository.INSTANCE.getStorage());
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertNotNull(ViewCompat.getBackgroundTintList(view(R.id.level_btn_2)));
        assertEquals(groupCount, Repository.INSTANCE.getKanjiCount("1", first.getGroup()).getValue().getCorrect());
        assertEquals(seen.getNum_correct(), Repository.INSTANCE.getKanjiSeen(first.getLiteral()).getNum_correct());
    }

    @Test
    public void debugStartKeepsProgressInMemory() {
        // Marking the application debuggable before start selects the MemoryProgressStore
        // singleton as storage.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        start();
        assertSame(MemoryProgressStore.INSTANCE, Repository.INSTANCE.getStorage());
        Kanji first = winFirstLevel();
        MemoryProgressStore store = MemoryProgressStore.INSTANCE;
        assertTrue(store.isLevelComplete(new LevelIndex("1", 0)));
        assertTrue(store.getKanjiSeen(first.getLiteral()).getNum_correct() >= 1);
        int groupCount = store.getKanjiCount("1", first.getGroup());
        assertTrue(groupCount >= 1);
        assertEquals(4, store.getQuestions("1", first.getGroup()).size());

        // The singleton outlives the activity, so after restart the map still shows level 2 open
        // and the group count as count/15.
        restart();
        assertNotNull(ViewCompat.getBackgroundTintList(view(R.id.level_btn_2)));
        assertEquals(groupCount + "/15", text(view(R.id.txt_level_label_kanji_cnt)));
    }

    @Test
    public void aNewStorageKeepsWhatItWritesBeforeItsWorldsAreRead() {
        // Sets up the container from the application alone, without starting an activity.
        AppContainer.getInstance().init(RuntimeEnvironment.getApplication());
        KanjiRepository kanjis = AppContainer.getInstance().getKanjis();
        // Built directly, and each value written below must be readable from the same storage
        // straight away.
        FirebaseUserStorage storage = new FirebaseUserStorage("new player", kanjis, null);
        Kanji kanji = kanjis.listKanjis("2", null).get(0);
        KanjiSeen seen = storage.getKanjiSeen(kanji.getLiteral());
        seen.seen(true, 0);
        storage.saveKanjiSeen(kanji, seen);
        // One right sighting of a world 2 kanji raises its group's count to 1.
        assertEquals(1, storage.getKanjiCount("2", kanji.getGroup()));

        storage.setAbility("1", "Numbers", 1.5);
        assertEquals(1.5, storage.getAbility("1", "Numbers"), 0);

        LevelIndex level = new LevelIndex("1", 2);
        storage.setLevelComplete(level, false);
        // Marking a level not complete leaves it incomplete.
        assertFalse(storage.isLevelComplete(level));
    }
}

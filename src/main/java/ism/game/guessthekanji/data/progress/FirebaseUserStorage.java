/*
 * Implements UserStorage against the realtime database at users/<userId>. The constructor starts
 * three single-read listeners that fill in-memory caches for progress, questions and kanji-seen
 * records. Reads answer from those caches only, so they show defaults until the listeners have
 * run. Each write updates the cache first and then stores the whole affected node. The caller
 * learns that loading is done only from the progress listener's callback.
 */
package ism.game.guessthekanji.data.progress;

import android.os.SystemClock;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import ism.game.guessthekanji.data.LevelIndex;
import ism.game.guessthekanji.data.db.Kanji;
import ism.game.guessthekanji.data.db.KanjiSeen;
import ism.game.guessthekanji.data.db.QuestionRecord;
import ism.game.guessthekanji.data.db.WorldProgress;
import ism.game.guessthekanji.data.question.Question;
import ism.game.guessthekanji.services.AppContainer;
import ism.game.guessthekanji.services.KanjiRepository;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class FirebaseUserStorage implements UserStorage {
    /**
     * These fields are package-private so the listener classes in this package can fill them
     * directly. The list holds both the questions loaded from the store and those pushed during
     * this session.
     */
    final List<Question> pendingQuestions;
    final HashMap<String, KanjiSeen> kanjiSeen;
    final HashMap<String, WorldProgress> worldProgress;
    /**
     * ProgressListener sets this flag once the progress node has been read.
     */
    boolean loadedUserData = false; // indicates if db data has been loaded
    final FirebaseStorageListener listener;
    private final String userId;
    private final FirebaseDatabase database;
    /**
     * The SDK allows persistence to be enabled only before the database instance is first used.
     * This static flag stops a second storage object in the same process from calling
     * setPersistenceEnabled again.
     */
    private static boolean initialized;

    public interface FirebaseStorageListener {
        void onLoadSucceeded();
        void onLoadFailed();
    }

    // --- Constructor ---
    public FirebaseUserStorage(String userId, KanjiRepository kanjis, FirebaseStorageListener listener) {
        // Every field must be assigned before initialize runs. The listeners write into these maps
        // and list, and every path is built from userId.
        this.listener = listener;

        database = FirebaseDatabase.getInstance();
        // enable persistence only once
        if (!initialized) {
            database.setPersistenceEnabled(true);
            initialized = true;
        }

        pendingQuestions = new LinkedList<>();

        kanjiSeen = new HashMap<>();
        worldProgress = new HashMap<>();

        Crashlytics.log(Log.DEBUG, "GTK", "FirebaseStorage object created");

        this.userId = userId;
        Crashlytics.log(Log.DEBUG, "GTK", "Instance ID: " + this.userId);

        // Load data
        initialize(kanjis);
    }

    /**
     * Recounts the kanji in one group that have at least one correct answer, then saves the whole
     * world node. For example, a group of three kanji where two have num_correct > 0 stores 2.
     * Calling getKanjiSeen for kanji never seen adds empty records to the cache as a side effect.
     */
    private void updateKanjiCount(String world_id, String group_id) {
        WorldProgress world_progress = getOrCreateProgress(world_id);

        int kanjis_seen = 0;
        List<Kanji> groupKanjis = AppContainer.getInstance().getKanjis().listKanjis(world_id, Collections.singletonList(group_id));
        for (Kanji kanji : groupKanjis) {
            KanjiSeen kanji_seen = getKanjiSeen(kanji.getLiteral());
            if (kanji_seen.getNum_correct() > 0
                    && kanji.getGroup().equals(group_id)
                    && kanji.getWorld().equals(world_id)) {
                kanjis_seen++;
            }
        }

        world_progress.setKanjiCount(group_id, kanjis_seen);

        database.getReference("users").child(userId)
                .child("progress")
                .child("worlds").child(world_id)
                .setValue(world_progress);
    }

    /**
     * Unlike getOrCreateProgress, this uses a throwaway WorldProgress for an unknown world, so
     * reading never adds a map entry. A null group id returns the world total.
     */
    @Override
    public int getKanjiCount(String world_id, String group_id) {
        WorldProgress world_prog = worldProgress.get(world_id);
        if (world_prog == null) {
            world_prog = new WorldProgress();
        }

        return world_prog.getKanjiCount(group_id);
    }

    @Override
    public double getAbility(String world_id, String exercise_id) {
        WorldProgress progress = worldProgress.get(world_id);
        if (progress != null) {
            return progress.getAbility(exercise_id);
        } else {
            return 0.0;
        }
    }

    /**
     * Writes the login and build values under progress and keeps the user's subtree synced. It
     * then registers one single-shot read each for progress, questions and kanji_seen. Only the
     * progress read reports success or failure to the listener.
     */
    private void initialize(KanjiRepository kanjis) {
        Crashlytics.log(Log.DEBUG, "GTK", "FirebaseStorage::initialize called - loadedUserData " + loadedUserData);

        if (loadedUserData) {
            return;
        }

        // Record login times and build info
        database.getReference("users").child(userId).child("progress").child("first_login").setValue(ServerValue.TIMESTAMP);
        database.getReference("users").child(userId).child("progress").child("last_login").setValue(ServerValue.TIMESTAMP);
        database.getReference("users").child(userId).child("progress").child("app_version").setValue(19);
        database.getReference("users").child(userId).child("progress").child("build_type").setValue("release");

        database.getReference("users").child(userId).keepSynced(true);

        // --- Read data ---
        Crashlytics.log(Log.DEBUG, "GTK", "Started loading from database..." + SystemClock.elapsedRealtime());

        // Load progress data
        DatabaseReference progressRef = database.getReference("users").child(userId).child("progress");
        progressRef.addListenerForSingleValueEvent(new ProgressListener(this));

        // Load questions
        DatabaseReference questionsRef = database.getReference("users").child(userId).child("questions");
        questionsRef.addListenerForSingleValueEvent(new QuestionListener(this, kanjis));

        // Load Kanji Seen data
        DatabaseReference kanjiSeenRef = database.getReference("users").child(userId).child("kanji_seen");
        kanjiSeenRef.addListenerForSingleValueEvent(new KanjiSeenListener(this));

    }

    /**
     * Inserts an empty progress for an unknown world. Later writes then update the cached object
     * that the database save uses.
     */
    private WorldProgress getOrCreateProgress(String world_id) {
        WorldProgress world_prog = worldProgress.get(world_id);
        if (world_prog == null) {
            world_prog = new WorldProgress();
            worldProgress.put(world_id, world_prog);
        }
        return world_prog;
    }

    /**
     * Stores the whole world node rather than just the one ability, so completion and counts are
     * rewritten too.
     */
    @Override
    public void setAbility(String world_id, String exercise_id, double ability) {
        WorldProgress world_progress = getOrCreateProgress(world_id);

        world_progress.setAbility(exercise_id, ability);

        database.getReference("users").child(userId)
                .child("progress")
                .child("worlds").child(world_id)
                .setValue(world_progress);
    }

    /**
     * Returns an immutable copy filtered by world and by group, with step_id compared to the
     * kanji's group. Questions pushed after this call do not appear in the returned list, and null
     * entries are skipped.
     */
    @Override
    public List<Question> getQuestions(String world_id, String step_id) {
        return ImmutableList.copyOf(Iterables.filter(pendingQuestions, (question) -> question != null
                && question.getKanji().getWorld().equals(world_id)
                && question.getKanji().getGroup().equals(step_id)));
    }

    /**
     * On a miss, creates an empty record and caches it, but nothing is saved until saveKanjiSeen
     * is called.
     */
    @Override
    public KanjiSeen getKanjiSeen(String kanjiLiteral) {
        KanjiSeen kanjiSeenObj = kanjiSeen.get(kanjiLiteral);
        if (kanjiSeenObj == null) {
            kanjiSeenObj = new KanjiSeen();
            kanjiSeen.put(kanjiLiteral, kanjiSeenObj);
        }
        return kanjiSeenObj;
    }

    @Override
    public void saveKanjiSeen(Kanji kanji, KanjiSeen status) {
        final DatabaseReference kanjiSeenRef = database.getReference("users").child(userId).child("kanji_seen");
        kanjiSeenRef.child(kanji.getLiteral()).setValue(status);

        kanjiSeen.put(kanji.getLiteral(), status);
        updateKanjiCount(kanji.getWorld(), kanji.getGroup());
    }

    @Override
    public String pushQuestion(Question question, LevelIndex levelIndex) {
        pendingQuestions.add(question);
        DatabaseReference questionsRef = database.getReference("users").child(userId).child("questions");
        DatabaseReference newQuestionRef = questionsRef.push();
        QuestionRecord record = question.toRecord();
        record.level = levelIndex.getLevelId();
        record.ability_before = getAbility(question.getKanji().getWorld(), question.getKanji().getGroup());
        record.time_answered = ServerValue.TIMESTAMP;
        newQuestionRef.setValue(record);
        return newQuestionRef.getKey();
    }

    @Override
    public void setAbilityAfter(String questionId, double abilityAfter) {
        DatabaseReference questionsRef = database.getReference("users").child(userId).child("questions");
        questionsRef.child(questionId).child("ability_after").setValue(abilityAfter);
    }

    @Override
    public boolean isLevelComplete(LevelIndex levelIndex) {
        WorldProgress world_progress = getOrCreateProgress(levelIndex.getWorld());
        return world_progress.isLevelComplete(levelIndex.getLevelId());
    }

    /**
     * The whole world node is written even when the completion flag did not change.
     */
    @Override
    public void setLevelComplete(LevelIndex levelIndex, boolean isComplete) {
        WorldProgress world_progress = getOrCreateProgress(levelIndex.getWorld());

        // Passing false never clears a level already complete.
        world_progress.setLevelComplete(levelIndex.getLevelId(), isComplete);
        database.getReference("users").child(userId)
                .child("progress")
                .child("worlds").child(levelIndex.getWorld())
                .setValue(world_progress);

    }
}

// Stand-in for the Firebase Realtime Database server: a path into the in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
    private static long lastPushTime = 0;
    private static int pushCounter = 0;
    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) childPath.add(segment);
        }
        return new DatabaseReference(database, childPath);
    }

    /** Generated keys sort in the order they were made, like the server's push ids. */
    public DatabaseReference push() {
        synchronized (DatabaseReference.class) {
            long now = System.currentTimeMillis();
            pushCounter = now == lastPushTime ? pushCounter + 1 : 0;
            lastPushTime = now;
            // Keys here are a dash, the 13-digit millisecond time and a 5-digit counter, so time
            // 1234 with counter 2 gives -000000000123400002. Firebase push ids are 20 characters
            // long and partly random.
            return child(String.format("-%013d%05d", now, pushCounter));
        }
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Objects are stored as plain JSON values; ServerValue.TIMESTAMP becomes the time of the write. */
    public Task<Void> setValue(Object value) {
        JsonElement element = value == null ? null : resolveTimestamps(new Gson().toJsonTree(value), System.currentTimeMillis());
        synchronized (database.root) {
            JsonObject parent = database.root;
            for (String segment : path.subList(0, path.size() - 1)) {
                JsonElement next = parent.get(segment);
                if (next == null || !next.isJsonObject()) {
                    next = new JsonObject();
                    parent.add(segment, next);
                }
                parent = next.getAsJsonObject();
            }
            if (element == null || element.isJsonNull()) {
                // Removing the last child leaves its parent as an empty object, which a later read
                // still returns. Firebase drops empty nodes, so there the parent would read as
                // null.
                parent.remove(getKey());
            } else {
                parent.add(getKey(), element);
            }
        }
        return Tasks.forResult(null);
    }

    private static JsonElement resolveTimestamps(JsonElement element, long now) {
        if (!element.isJsonObject()) return element;
        JsonObject object = element.getAsJsonObject();
        if (object.equals(new Gson().toJsonTree(ServerValue.TIMESTAMP))) return new JsonPrimitive(now);
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            entry.setValue(resolveTimestamps(entry.getValue(), now));
        }
        return object;
    }

    /** Every node is always in memory. */
    public void keepSynced(boolean keepSynced) {
    }

    /** Delivers a copy of what is stored here, once, on the main looper. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        JsonElement value;
        synchronized (database.root) {
            value = new DataSnapshot(null, database.root).child(String.join("/", path)).value;
            value = value == null ? null : value.deepCopy();
        }
        DataSnapshot snapshot = new DataSnapshot(getKey(), value);
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }

}

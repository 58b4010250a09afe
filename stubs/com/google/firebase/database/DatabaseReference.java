/*
 * Stand-in for the Firebase Realtime Database client's DatabaseReference: a location in the
 * in-memory tree (see FirebaseDatabase). Writes change the tree at once; listeners and the
 * completion listener are told on the main looper.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path);
    }

    /** pathString may hold several segments, with or without leading and trailing slashes. */
    public DatabaseReference child(String pathString) {
        List<String> child = new ArrayList<>(path);
        child.addAll(FirebaseDatabase.split(pathString));
        return new DatabaseReference(db, child);
    }

    /** A new child location with a unique key that sorts after the keys pushed before it. */
    public DatabaseReference push() {
        return child(db.pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public void setValue(Object value) {
        setValue(value, null);
    }

    public void setValue(Object value, CompletionListener listener) {
        db.write(Collections.singletonMap(path, value), listener, this);
    }

    /** Each key is a child name or a path of several segments below this location. */
    public void updateChildren(Map<String, Object> update) {
        updateChildren(update, null);
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        Map<List<String>, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            values.put(child(e.getKey()).path, e.getValue());
        }
        db.write(values, listener, this);
    }

    public void removeValue() {
        setValue(null, null);
    }

    public void removeValue(CompletionListener listener) {
        setValue(null, listener);
    }
}

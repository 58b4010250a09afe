/*
 * Stand-in for the Firebase Realtime Database client. Here the "server" is one in-memory JSON tree
 * per process (HashMap, Long, Double, Boolean, String). Writes replace the changed maps with new
 * copies, so a snapshot never changes after it is taken. After every write each listener whose
 * location is touched is compared with what it last saw, and its events are posted on the main
 * looper, as the real client delivers them; completion listeners follow the events.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    static final Gson GSON = new Gson();
    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private final Random random = new Random();
    private long lastPushTime = -1;
    private final int[] lastPushRandom = new int[12];

    private FirebaseDatabase() {
    }

    /**
     * No default FirebaseApp needs to be initialized first; the real getInstance() throws an
     * IllegalStateException when none has been set up.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    /** A listener attached to a query; "last" is what it was last told about. */
    static final class Registration {
        final Query query;
        final Object listener;
        final boolean once;
        Object last;
        volatile boolean active = true;

        Registration(Query query, Object listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }

    // ---------------------------------------------------------------- tree

    static List<String> split(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts;
    }

    /** Returns node with value put at path[i..], copying every map on the way. */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        HashMap<String, Object> copy = node instanceof HashMap
                ? new HashMap<>((HashMap<String, Object>) node) : new HashMap<String, Object>();
        Object child = put(copy.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            copy.remove(path.get(i));
        } else {
            copy.put(path.get(i), child);
        }
        return copy.isEmpty() ? null : copy;
    }

    /** Writes every (path, value) pair as one change, then tells the listeners. */
    void write(Map<List<String>, Object> values, final DatabaseReference.CompletionListener done,
               final DatabaseReference ref) {
        long now = System.currentTimeMillis();
        synchronized (this) {
            for (Map.Entry<List<String>, Object> e : values.entrySet()) {
                root = put(root, e.getKey(), 0, toTree(e.getValue(), now));
            }
            for (Registration r : new ArrayList<>(registrations)) {
                if (touches(r.query.path, values.keySet())) {
                    dispatch(r);
                }
            }
        }
        if (done != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    // The completion listener always gets a null error here, so a write never
                    // fails; the real client can report a DatabaseError, for example when security
                    // rules deny the write.
                    done.onComplete(null, ref);
                }
            });
        }
    }

    private static boolean touches(List<String> path, Iterable<List<String>> written) {
        for (List<String> w : written) {
            int n = Math.min(w.size(), path.size());
            if (w.subList(0, n).equals(path.subList(0, n))) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- listeners

    synchronized void register(Registration r) {
        if (!r.once) {
            registrations.add(r);
        }
        dispatch(r);
    }

    synchronized void unregister(List<String> path, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if (r.listener == listener && r.query.path.equals(path)) {
                r.active = false;
                it.remove();
            }
        }
    }

    /** Compares what r's query holds now with what r last saw, and posts the differences. */
    private void dispatch(final Registration r) {
        final Query q = r.query;
        if (r.listener instanceof ValueEventListener) {
            final Object now = q.value(root);
            if (r.last != null && r.last.equals(Arrays.asList(now))) {
                return;
            }
            r.last = Arrays.asList(now);
            final List<String> order = q.order(root);
            post(new Runnable() {
                @Override
                public void run() {
                    // onCancelled is never called here, because no read is ever denied; the real
                    // client calls it when security rules refuse a listener's location.
                    if (r.active) {
                        ((ValueEventListener) r.listener).onDataChange(new DataSnapshot(q.ref(), now, order));
                    }
                }
            });
            return;
        }
        @SuppressWarnings("unchecked")
        final LinkedHashMap<String, Object> before = r.last == null
                ? new LinkedHashMap<String, Object>() : (LinkedHashMap<String, Object>) r.last;
        final LinkedHashMap<String, Object> after = q.children(root);
        r.last = after;
        post(new Runnable() {
            @Override
            public void run() {
                childEvents(r, before, after);
            }
        });
    }

    private static void childEvents(Registration r, Map<String, Object> before, Map<String, Object> after) {
        ChildEventListener l = (ChildEventListener) r.listener;
        DatabaseReference ref = r.query.ref();
        for (Map.Entry<String, Object> e : before.entrySet()) {
            if (r.active && !after.containsKey(e.getKey())) {
                l.onChildRemoved(new DataSnapshot(ref.child(e.getKey()), e.getValue(), null));
            }
        }
        List<String> keptBefore = new ArrayList<>(before.keySet());
        keptBefore.retainAll(after.keySet());
        List<String> keptAfter = new ArrayList<>(after.keySet());
        keptAfter.retainAll(before.keySet());
        String prev = null;
        for (Map.Entry<String, Object> e : after.entrySet()) {
            String key = e.getKey();
            DataSnapshot s = new DataSnapshot(ref.child(key), e.getValue(), null);
            if (!r.active) {
                return;
            } else if (!before.containsKey(key)) {
                l.onChildAdded(s, prev);
            } else if (!e.getValue().equals(before.get(key))) {
                if (!before(keptBefore, key).equals(before(keptAfter, key))) {
                    l.onChildMoved(s, prev);
                }
                l.onChildChanged(s, prev);
            }
            prev = key;
        }
    }

    /** The key before key in keys, as a one-element list (null when key is first). */
    private static List<String> before(List<String> keys, String key) {
        int i = keys.indexOf(key);
        return Collections.singletonList(i > 0 ? keys.get(i - 1) : null);
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    // ---------------------------------------------------------------- values

    /** A written value as the tree holds it: maps become HashMaps, numbers Long or Double. */
    static Object toTree(Object value, long now) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            return number(new BigDecimal(value.toString()));
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) {
                // The timestamp marker becomes this device's clock reading, taken once per write
                // call; the real service fills in the server's own time instead.
                return now;
            }
            HashMap<String, Object> out = new HashMap<>();
            for (Map.Entry<?, ?> e : map.entrySet()) {
                Object v = toTree(e.getValue(), now);
                if (v != null) {
                    out.put(String.valueOf(e.getKey()), v);
                }
            }
            return out.isEmpty() ? null : out;
        }
        if (value instanceof List) {
            HashMap<String, Object> out = new HashMap<>();
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                out.put(String.valueOf(i), list.get(i));
            }
            return toTree(out, now);
        }
        return fromJson(GSON.toJsonTree(value), now);
    }

    private static Object fromJson(JsonElement json, long now) {
        if (json.isJsonObject()) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> e : ((JsonObject) json).entrySet()) {
                map.put(e.getKey(), fromJson(e.getValue(), now));
            }
            return toTree(map, now);
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : (JsonArray) json) {
                list.add(fromJson(e, now));
            }
            return toTree(list, now);
        }
        if (json.isJsonNull()) {
            return null;
        }
        JsonPrimitive p = (JsonPrimitive) json;
        return p.isBoolean() ? (Object) p.getAsBoolean()
                : p.isNumber() ? number(p.getAsBigDecimal()) : p.getAsString();
    }

    /** Whole numbers are Long, the rest Double, as the real client reads them back. */
    private static Object number(BigDecimal n) {
        try {
            return n.longValueExact();
        } catch (ArithmeticException notWhole) {
            return n.doubleValue();
        }
    }

    /** A chronologically sortable key: 8 characters of time, then 12 random ones. */
    synchronized String pushKey() {
        long now = System.currentTimeMillis();
        if (now == lastPushTime) {
            int i = 11;
            while (lastPushRandom[i] == 63) {
                lastPushRandom[i--] = 0;
            }
            lastPushRandom[i]++;
        } else {
            for (int i = 0; i < 12; i++) {
                lastPushRandom[i] = random.nextInt(64);
            }
        }
        lastPushTime = now;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        for (int i = 0; i < 12; i++) {
            key[8 + i] = PUSH_CHARS.charAt(lastPushRandom[i]);
        }
        return new String(key);
    }
}

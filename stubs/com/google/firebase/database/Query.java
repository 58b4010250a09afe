/*
 * Stand-in for the Firebase Realtime Database client's Query: a location of the in-memory tree
 * (see FirebaseDatabase) with an order (by key, or by a child path such as "author/user_id"),
 * the filters equalTo and endAt, and limitToLast. Listeners attached here see only the children
 * the query selects, in its order.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    private List<String> orderByChild;
    private boolean filtered;
    private String equalTo;
    private String endAt;
    private int limitToLast;

    Query(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(db, path);
        q.orderByChild = orderByChild;
        q.equalTo = equalTo;
        q.endAt = endAt;
        q.limitToLast = limitToLast;
        q.filtered = true;
        return q;
    }

    public Query orderByKey() {
        Query q = copy();
        q.orderByChild = null;
        return q;
    }

    public Query orderByChild(String path) {
        Query q = copy();
        q.orderByChild = FirebaseDatabase.split(path);
        return q;
    }

    public Query equalTo(String value) {
        Query q = copy();
        q.equalTo = value;
        return q;
    }

    public Query endAt(String value) {
        Query q = copy();
        q.endAt = value;
        return q;
    }

    public Query limitToLast(int limit) {
        Query q = copy();
        q.limitToLast = limit;
        return q;
    }

    /** Everything is in memory already, so there is nothing to keep synced. */
    public void keepSynced(boolean keepSynced) {
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.register(new FirebaseDatabase.Registration(this, listener, false));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.register(new FirebaseDatabase.Registration(this, listener, true));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.register(new FirebaseDatabase.Registration(this, listener, false));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unregister(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unregister(path, listener);
    }

    // ---------------------------------------------------------------- evaluation

    DatabaseReference ref() {
        return new DatabaseReference(db, path);
    }

    static Object at(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** What a value listener sees: the node itself, or for a filtered query its chosen children. */
    Object value(Object root) {
        if (!filtered) {
            return at(root, path);
        }
        HashMap<String, Object> map = new HashMap<>(children(root));
        return map.isEmpty() ? null : map;
    }

    List<String> order(Object root) {
        return at(root, path) instanceof Map ? new ArrayList<>(children(root).keySet()) : null;
    }

    /** The children this query selects, in its order. */
    LinkedHashMap<String, Object> children(Object root) {
        LinkedHashMap<String, Object> out = new LinkedHashMap<>();
        Object node = at(root, path);
        if (!(node instanceof Map)) {
            return out;
        }
        List<Map.Entry<String, Object>> entries = new ArrayList<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, Object> entry = (Map.Entry<String, Object>) e;
            if ((equalTo == null || compare(entry, equalTo) == 0) && (endAt == null || compare(entry, endAt) <= 0)) {
                entries.add(entry);
            }
        }
        Collections.sort(entries, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int c = orderByChild == null ? 0 : compareValues(at(a.getValue(), orderByChild), at(b.getValue(), orderByChild));
                return c != 0 ? c : compareKeys(a.getKey(), b.getKey());
            }
        });
        int from = limitToLast > 0 ? Math.max(0, entries.size() - limitToLast) : 0;
        for (Map.Entry<String, Object> e : entries.subList(from, entries.size())) {
            out.put(e.getKey(), e.getValue());
        }
        return out;
    }

    /** Compares a child with a filter bound in this query's order. */
    private int compare(Map.Entry<String, Object> child, String bound) {
        return orderByChild == null ? compareKeys(child.getKey(), bound)
                : compareValues(at(child.getValue(), orderByChild), bound);
    }

    /** Keys that are 32-bit integers come first, in numeric order; then the rest as text. */
    static int compareKeys(String a, String b) {
        Integer x = asInt(a);
        Integer y = asInt(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        return x != null ? -1 : y != null ? 1 : a.compareTo(b);
    }

    private static Integer asInt(String key) {
        try {
            return key.matches("-?[1-9][0-9]*|0") ? Integer.valueOf(key) : null;
        } catch (NumberFormatException tooLong) {
            return null;
        }
    }

    /** Child values order as: missing, false, true, numbers, strings, objects. */
    private static int compareValues(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0) {
            return c;
        } else if (a instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        } else if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        } else if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3 : 4;
    }
}

/*
 * Stand-in for the Firebase Realtime Database client's DataSnapshot: an unchanging view of one
 * location of the in-memory tree (see FirebaseDatabase). getValue() gives fresh HashMap, Long,
 * Double, Boolean or String values (null when absent); getValue(Class) and
 * getValue(GenericTypeIndicator) map objects field by field with Gson; child(path) looks below.
 */
package com.google.firebase.database;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;
    private final List<String> order;

    /** order: the child keys in the query's order, or null for key order. */
    DataSnapshot(DatabaseReference ref, Object value, List<String> order) {
        this.ref = ref;
        this.value = value;
        this.order = order;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return value != null;
    }

    public Object getValue() {
        return copy(value);
    }

    public <T> T getValue(Class<T> valueType) {
        return convert(valueType, valueType);
    }

    public <T> T getValue(GenericTypeIndicator<T> typeIndicator) {
        Type type = ((ParameterizedType) typeIndicator.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        return convert(raw, type);
    }

    @SuppressWarnings("unchecked")
    private <T> T convert(Class<?> raw, Type type) {
        if (value == null) {
            return null;
        }
        if (raw.isInstance(value)) {
            return (T) copy(value);
        }
        return FirebaseDatabase.GSON.fromJson(FirebaseDatabase.GSON.toJsonTree(value), type);
    }

    /** The location at a relative slash path below this one. */
    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), Query.at(value, FirebaseDatabase.split(path)), null);
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            List<String> keys = order;
            if (keys == null) {
                keys = new ArrayList<>();
                for (Object key : map.keySet()) {
                    keys.add((String) key);
                }
                Collections.sort(keys, new Comparator<String>() {
                    @Override
                    public int compare(String a, String b) {
                        return Query.compareKeys(a, b);
                    }
                });
            }
            for (String key : keys) {
                children.add(new DataSnapshot(ref.child(key), map.get(key), null));
            }
        }
        return children;
    }

    /** Callers may change what getValue() returns; the tree must not change with it. */
    private static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        HashMap<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            out.put((String) e.getKey(), copy(e.getValue()));
        }
        return out;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + value + " }";
    }
}

package com.solvavel.navra_bayko_jokes;

import com.google.firebase.database.FirebaseDatabase;
import com.solvavel.navra_bayko_jokes.database.DatabaseAccess;
import com.solvavel.navra_bayko_jokes.database.KattaDatabaseAccess;

import java.lang.reflect.Field;

/**
 * Robolectric gives every test a new application and data folder but keeps static fields, so the
 * app's database singletons and the database stand-in's tree and listeners are dropped before
 * each test.
 */
public final class Singletons {
    private Singletons() {
    }

    public static void reset() {
        clear(DatabaseAccess.class, "instance");
        clear(KattaDatabaseAccess.class, "instance");
        clear(FirebaseDatabase.class, "instance");
    }

    public static void clear(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Stand-in for Google Play services' Api (not in the served play-services-basement): names an
 * API that a GoogleApiClient is built with, and the type of its options.
 */
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

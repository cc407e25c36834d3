/*
 * Only merge() exists here; Firestore also has mergeFields().
 */
package com.google.firebase.firestore;

/**
 * Stands in for Firestore's SetOptions (firebase-firestore, not served): merge() keeps the
 * stored fields a set() does not name.
 */
public final class SetOptions {

    final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    public static SetOptions merge() {
        return new SetOptions(true);
    }
}

package com.google.firebase.firestore;

import java.util.Date;

/**
 * Stands in for Firestore's FieldValue (firebase-firestore, not served): a sentinel written in
 * place of a value; serverTimestamp() becomes the store's current time when the write is applied.
 */
public abstract class FieldValue {

    abstract Object resolve();

    public static FieldValue serverTimestamp() {
        return new FieldValue() {
            @Override
            Object resolve() {
                return new Date();
            }
        };
    }
}

package com.google.firebase.firestore;

/**
 * Stands in for Firestore's EventListener (firebase-firestore, not served): told of each
 * snapshot, or of an error.
 */
public interface EventListener<T> {

    void onEvent(T value, FirebaseFirestoreException error);
}

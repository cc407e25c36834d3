package com.google.firebase.firestore;

/**
 * Stands in for Firestore's ListenerRegistration (firebase-firestore, not served): removes a
 * snapshot listener.
 */
public interface ListenerRegistration {

    void remove();
}

/*
 * Carries no error Code, unlike Firestore's.
 */
package com.google.firebase.firestore;

/**
 * Stands in for Firestore's FirebaseFirestoreException (firebase-firestore, not served): the
 * error a snapshot listener is given.
 */
public class FirebaseFirestoreException extends Exception {

    public FirebaseFirestoreException(String message) {
        super(message);
    }
}

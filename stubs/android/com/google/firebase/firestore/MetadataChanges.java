package com.google.firebase.firestore;

/**
 * Stands in for Firestore's MetadataChanges (firebase-firestore, not served): whether a listener
 * also hears of snapshots whose only change is their metadata.
 */
public enum MetadataChanges {
    EXCLUDE,
    INCLUDE
}

package com.google.firebase.firestore;

/**
 * Stands in for Firestore's SnapshotMetadata (firebase-firestore, not served). Writes are applied
 * at once here, so no snapshot has pending writes; the first snapshot of a listener comes from
 * the local copy.
 */
public class SnapshotMetadata {

    private final boolean hasPendingWrites;
    private final boolean isFromCache;

    SnapshotMetadata(boolean hasPendingWrites, boolean isFromCache) {
        this.hasPendingWrites = hasPendingWrites;
        this.isFromCache = isFromCache;
    }

    public boolean hasPendingWrites() {
        return hasPendingWrites;
    }

    public boolean isFromCache() {
        return isFromCache;
    }
}

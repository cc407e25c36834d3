/*
 * Unlike Firestore's, has no size(), iteration or toObjects(); getters return the stored lists.
 */
package com.google.firebase.firestore;

import java.util.List;

/**
 * Stands in for Firestore's QuerySnapshot (firebase-firestore, not served): a query's documents
 * and the changes since the listener's previous snapshot.
 */
public class QuerySnapshot {

    private final List<DocumentSnapshot> documents;
    private final List<DocumentChange> changes;
    private final SnapshotMetadata metadata;

    QuerySnapshot(List<DocumentSnapshot> documents, List<DocumentChange> changes, SnapshotMetadata metadata) {
        this.documents = documents;
        this.changes = changes;
        this.metadata = metadata;
    }

    public boolean isEmpty() {
        return documents.isEmpty();
    }

    public List<DocumentSnapshot> getDocuments() {
        return documents;
    }

    public List<DocumentChange> getDocumentChanges() {
        return changes;
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }
}

package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stands in for Firestore's Query (firebase-firestore, not served): the documents of one
 * collection, optionally ordered by a field (documents without it first).
 */
public class Query {

    final FirebaseFirestore firestore;
    final String collectionPath;
    private final String orderField;

    Query(FirebaseFirestore firestore, String collectionPath, String orderField) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.orderField = orderField;
    }

    public Query orderBy(String field) {
        // Replaces any earlier ordering; Firestore adds each orderBy as a further sort key.
        return new Query(firestore, collectionPath, field);
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> documents = documents(new SnapshotMetadata(false, false));
        List<DocumentChange> changes = new ArrayList<>();
        for (DocumentSnapshot document : documents) {
            changes.add(new DocumentChange(DocumentChange.Type.ADDED, document));
        }
        return Tasks.forResult(new QuerySnapshot(documents, changes, new SnapshotMetadata(false, false)));
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return firestore.watch(new FirebaseFirestore.Watch(MetadataChanges.EXCLUDE) {
            /** Documents already reported to this listener. */
            private final Set<String> known = new HashSet<>();

            @Override
            Runnable changed(String path, boolean added) {
                if (!firestore.pathsIn(collectionPath).contains(path)) {
                    return null;
                }
                return () -> {
                    if (removed) {
                        return;
                    }
                    SnapshotMetadata metadata = new SnapshotMetadata(false, false);
                    DocumentChange.Type type = known.add(path)
                            ? DocumentChange.Type.ADDED : DocumentChange.Type.MODIFIED;
                    List<DocumentChange> changes = new ArrayList<>();
                    changes.add(new DocumentChange(type, firestore.read(path, metadata)));
                    listener.onEvent(new QuerySnapshot(documents(metadata), changes, metadata), null);
                };
            }

            @Override
            void deliver(boolean fromCache, boolean initial) {
                if (removed || !(initial || metadataChanges == MetadataChanges.INCLUDE)) {
                    return;
                }
                SnapshotMetadata metadata = new SnapshotMetadata(false, fromCache);
                List<DocumentSnapshot> documents = documents(metadata);
                List<DocumentChange> changes = new ArrayList<>();
                if (initial) {
                    for (DocumentSnapshot document : documents) {
                        known.add(document.getReference().getPath());
                        changes.add(new DocumentChange(DocumentChange.Type.ADDED, document));
                    }
                }
                listener.onEvent(new QuerySnapshot(documents, changes, metadata), null);
            }
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private List<DocumentSnapshot> documents(SnapshotMetadata metadata) {
        List<DocumentSnapshot> documents = new ArrayList<>();
        // Without orderBy the documents keep insertion order; Firestore returns them by document
        // ID.
        for (String path : firestore.pathsIn(collectionPath)) {
            documents.add(firestore.read(path, metadata));
        }
        if (orderField != null) {
            Collections.sort(documents, (a, b) -> {
                Object x = a.getData().get(orderField);
                Object y = b.getData().get(orderField);
                if (x == null || y == null) {
                    // Documents lacking the field sort first here, where Firestore leaves them out
                    // of an ordered query altogether; ties keep insertion order, where Firestore
                    // breaks them by document ID.
                    return x == null ? (y == null ? 0 : -1) : 1;
                }
                return ((Comparable) x).compareTo(y);
            });
        }
        return documents;
    }
}

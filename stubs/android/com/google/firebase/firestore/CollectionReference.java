package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

/**
 * Stands in for Firestore's CollectionReference (firebase-firestore, not served): the documents
 * directly under a path of the in-process store.
 */
public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, null);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, collectionPath + "/" + documentPath);
    }

    /** Adds a document under a new random id. */
    public Task<DocumentReference> add(Map<String, Object> data) {
        // Stored before add returns; Firestore's task finishes only once the server acknowledges
        // it.
        DocumentReference reference = document(firestore.newId());
        firestore.write(reference.getPath(), data, false);
        return Tasks.forResult(reference);
    }
}

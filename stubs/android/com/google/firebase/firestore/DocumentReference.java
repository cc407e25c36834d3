package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

/**
 * Stands in for Firestore's DocumentReference (firebase-firestore, not served): one document of
 * the in-process store, by its path.
 */
public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + collectionPath);
    }

    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        // Applied before set returns; Firestore's task completes only once the server acknowledges
        // the write.
        firestore.write(path, data, options.merge);
        return Tasks.forResult(null);
    }

    public ListenerRegistration addSnapshotListener(MetadataChanges metadataChanges,
                                                    EventListener<DocumentSnapshot> listener) {
        return firestore.watch(new FirebaseFirestore.Watch(metadataChanges) {
            @Override
            Runnable changed(String changedPath, boolean added) {
                if (!changedPath.equals(path)) {
                    return null;
                }
                return () -> send(false);
            }

            @Override
            void deliver(boolean fromCache, boolean initial) {
                if (initial || metadataChanges == MetadataChanges.INCLUDE) {
                    send(fromCache);
                }
            }

            private void send(boolean fromCache) {
                if (!removed) {
                    // The error argument is always null here; Firestore passes an exception, for
                    // example when its security rules deny the read.
                    listener.onEvent(firestore.read(path, new SnapshotMetadata(false, fromCache)), null);
                }
            }
        });
    }
}

package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stands in for Cloud Firestore (com.google.firebase:firebase-firestore, not served): one
 * document database kept in memory in the process. Writes are applied at once; snapshot listeners
 * are told of each change on the main thread, as Firestore does.
 */
public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    /** Documents by path ("chats/abc", "chats/abc/messages/xyz"), in insertion order. */
    final Map<String, Map<String, Object>> documents = new LinkedHashMap<>();
    final List<Watch> watches = new ArrayList<>();
    private final Random random = new Random();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            // Needs no FirebaseApp initialised first; Firestore's getInstance throws when there is
            // none.
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    synchronized String newId() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(chars.charAt(random.nextInt(chars.length())));
        }
        return id.toString();
    }

    /** Writes a document (merged into the stored one when merge is set) and tells the watches. */
    void write(String path, Map<String, Object> data, boolean merge) {
        List<Runnable> notices = new ArrayList<>();
        synchronized (this) {
            Map<String, Object> stored = merge && documents.containsKey(path)
                    ? new LinkedHashMap<>(documents.get(path)) : new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                // Only top-level sentinels are resolved; Firestore also resolves sentinels nested
                // inside maps.
                Object value = entry.getValue() instanceof FieldValue
                        ? ((FieldValue) entry.getValue()).resolve() : entry.getValue();
                // A merge replaces each top-level field whole; Firestore's merge also merges
                // nested maps field by field.
                stored.put(entry.getKey(), value);
            }
            boolean added = !documents.containsKey(path);
            documents.put(path, stored);
            for (Watch watch : watches) {
                Runnable notice = watch.changed(path, added);
                if (notice != null) {
                    notices.add(notice);
                }
            }
        }
        for (Runnable notice : notices) {
            post(notice);
        }
    }

    synchronized DocumentSnapshot read(String path, SnapshotMetadata metadata) {
        Map<String, Object> data = documents.get(path);
        return new DocumentSnapshot(new DocumentReference(this, path),
                data == null ? null : new LinkedHashMap<>(data), metadata);
    }

    /** The documents directly in a collection, in insertion order. */
    synchronized List<String> pathsIn(String collectionPath) {
        List<String> paths = new ArrayList<>();
        for (String path : documents.keySet()) {
            if (path.startsWith(collectionPath + "/")
                    && path.indexOf('/', collectionPath.length() + 1) < 0) {
                paths.add(path);
            }
        }
        return paths;
    }

    ListenerRegistration watch(Watch watch) {
        synchronized (this) {
            watches.add(watch);
        }
        // The first snapshot comes from the local copy; a second, metadata-only one marks it as
        // in step with the store, seen only by listeners that include metadata changes.
        post(() -> watch.deliver(true, true));
        post(() -> watch.deliver(false, false));
        return () -> {
            synchronized (FirebaseFirestore.this) {
                watches.remove(watch);
                watch.removed = true;
            }
        };
    }

    /** Listeners are told on the main thread. */
    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** A listener on one document or one query. */
    abstract static class Watch {
        final MetadataChanges metadataChanges;
        boolean removed;

        Watch(MetadataChanges metadataChanges) {
            this.metadataChanges = metadataChanges;
        }

        /** The notice for a write at path, or null when this watch does not cover it. */
        abstract Runnable changed(String path, boolean added);

        /** The first snapshots: all documents (initial), or none changed (metadata only). */
        abstract void deliver(boolean fromCache, boolean initial);
    }
}

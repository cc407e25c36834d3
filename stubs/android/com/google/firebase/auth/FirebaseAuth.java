/*
 * Any non-empty token succeeds at once; Firebase rejects tokens it cannot verify.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stands in for Firebase Authentication (com.google.firebase:firebase-auth, not served), a
 * sign-in service: a custom token given by the app's backend signs in at once; an empty one fails,
 * as it does with the service.
 */
public class FirebaseAuth {

    private static FirebaseAuth instance;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        if (token == null || token.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("Given String is empty or null"));
        }
        return Tasks.forResult(new AuthResult() {
        });
    }
}

package com.google.firebase.auth;

/**
 * Stands in for Firebase Authentication's AuthResult (firebase-auth, not served): the outcome of
 * a sign-in.
 */
public interface AuthResult {
}

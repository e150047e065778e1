/*
 * Stand-in for Firebase Auth (not served here): a credential with an id token signs in, and the uid is
 * computed from that token (same token, same uid); one without fails.
 */
package com.google.firebase.auth;

import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private String uid;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<Void> signInWithCredential(AuthCredential credential) {
        if (TextUtils.isEmpty(credential.idToken)) {
            return Tasks.forException(new IllegalArgumentException("No id token"));
        }
        uid = UUID.nameUUIDFromBytes(credential.idToken.getBytes(StandardCharsets.UTF_8)).toString();
        return Tasks.forResult(null);
    }

    public String getUid() {
        return uid;
    }
}

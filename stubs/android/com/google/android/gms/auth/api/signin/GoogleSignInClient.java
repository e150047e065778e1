/* Stand-in for Google Sign-In's client: no sign-in screen answers its Intent here; a test gives the result. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.stand_in.SIGN_IN");
    }

    // The stand-in keeps no signed-in account, so there is nothing to clear
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}

/*
 * Stand-in for Google Sign-In (play-services-auth), whose accounts can't be made without Google's
 * sign-in service. The sign-in result Intent carries the account's "email" and "idToken" extras.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    // The account of a sign-in result; a result without one (cancelled) fails with an ApiException
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra("email");
        String idToken = data == null ? null : data.getStringExtra("idToken");
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(idToken)) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        return Tasks.forResult(new GoogleSignInAccount(email, idToken));
    }
}

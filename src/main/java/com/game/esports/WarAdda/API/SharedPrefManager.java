/*
 * Keeps the login session, which is the user id and the access token, in the private user_session
 * preferences file.
 */
package com.game.esports.WarAdda.API;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefManager {

    private final SharedPreferences prefs;

    private SharedPrefManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("user_session", Context.MODE_PRIVATE);
    }

    /**
     * Returns a new wrapper on each call. Every wrapper opens the same file through the
     * application context, so a value saved through one is read by any other.
     */
    public static SharedPrefManager getInstance(Context context) {
        return new SharedPrefManager(context);
    }

    public void saveUserId(long userId) {
        prefs.edit().putLong("user_id", userId).apply();
    }

    // -1 when nobody is logged in
    public long getUserId() {
        return prefs.getLong("user_id", -1);
    }

    public void saveAccessToken(String token) {
        prefs.edit().putString("access_token", token).apply();
    }
}

/*
 * Builds a new Retrofit client on each call and reads api.base.url at that moment, so a change to
 * the property reaches only clients built after it. Gson parses the JSON bodies.
 */
package com.game.esports.WarAdda.API;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

// The backend's address: the api.base.url setting, by default the stand-in on this machine
public class APIClient {

    public static Retrofit getApiClient(Context context) {
        // Callbacks of enqueued calls are posted to this Handler, so they run on the main thread.
        Handler mainThread = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("api.base.url", "http://127.0.0.1:8080/"))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainThread::post)
                .build();
    }
}

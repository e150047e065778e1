/*
 * Login reply as Gson maps it. Fields missing from the reply stay false, null or 0.
 */
package com.game.esports.WarAdda.model;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {

    private boolean success;
    private String message;

    @SerializedName("user_id")
    private long userId;

    /**
     * The field carries its JSON name, so it needs no SerializedName; renaming it would leave it
     * null.
     */
    private String access_token;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public long getUserId() {
        return userId;
    }

    public String getAccess_token() {
        return access_token;
    }
}

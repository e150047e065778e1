/*
 * Gson fills success and login_via from the JSON reply. Fields missing from the reply keep false
 * and 0, and 0 reads as a password account.
 */
package com.game.esports.WarAdda.model;

import com.google.gson.annotations.SerializedName;

public class CheckEmailResponse {

    private boolean success;

    // 0: email/phone and password, 1: Google
    @SerializedName("login_via")
    private int loginVia;

    public boolean isSuccess() {
        return success;
    }

    public int getLoginVia() {
        return loginVia;
    }
}

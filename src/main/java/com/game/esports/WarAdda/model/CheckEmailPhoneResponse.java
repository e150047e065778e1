/*
 * Reply to check-account: the fields of CheckEmailResponse plus the server's message.
 */
package com.game.esports.WarAdda.model;

public class CheckEmailPhoneResponse extends CheckEmailResponse {

    private String message;

    public String getMessage() {
        return message;
    }
}

package com.game.esports.WarAdda.model;

// The server's answer to a write call; the screens read only its HTTP status
public class ApiResponse {

    private boolean success;
    private String message;
}

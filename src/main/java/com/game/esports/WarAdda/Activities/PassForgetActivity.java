package com.game.esports.WarAdda.Activities;

import androidx.appcompat.app.AppCompatActivity;

// Forgotten-password screen opened from the login page; its flow is not part of this program yet
public class PassForgetActivity extends AppCompatActivity {
}

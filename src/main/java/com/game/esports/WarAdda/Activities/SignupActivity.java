package com.game.esports.WarAdda.Activities;

import androidx.appcompat.app.AppCompatActivity;

// Sign-up screen opened from the login page; its flow is not part of this program yet
public class SignupActivity extends AppCompatActivity {
}

/*
 * Home screen whose one button starts WalletActivity. Home is not finished, so Back from the
 * wallet returns to it.
 */
package com.game.esports.WarAdda;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.game.esports.WarAdda.Activities.WalletActivity;

// Home screen after login; its one control opens the wallet
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.btnWallet).setOnClickListener(v ->
                startActivity(new Intent(MainActivity.this, WalletActivity.class))
        );
    }
}

/*
 * Wallet screen. Tapping Add Money opens ZapUPIPaymentActivity with the typed amount and the
 * gateway keys taken from string resources.
 */
package com.game.esports.WarAdda.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.game.esports.WarAdda.R;

public class WalletActivity extends AppCompatActivity {

    private EditText amountInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        amountInput = findViewById(R.id.amountInput);
        findViewById(R.id.btnAddMoney).setOnClickListener(v -> addMoney());
    }

    // ================= ADD MONEY =================
    private void addMoney() {
        Intent intent = new Intent(WalletActivity.this, ZapUPIPaymentActivity.class);
        // The amount is only trimmed, not checked. PaymentTest types 50 and expects the gateway
        // order to carry amount 50.
        intent.putExtra("amount", amountInput.getText().toString().trim());
        intent.putExtra("apiKey", getString(R.string.zapupi_token_key));
        // The secret key goes under the name apiToken. PaymentTest expects it to equal the secret
        // that its gateway server was given.
        intent.putExtra("apiToken", getString(R.string.zapupi_secret_key));
        startActivity(intent);
    }
}

/*
 * Confirms a payment by asking ZapUPIGetway for the order's status once, about two seconds after
 * opening, and records the deposit on the server when that status is success. It reads orderId,
 * amount, apiKey and apiToken from the extras set by ZapUPIPaymentActivity. The status call runs
 * on a worker thread; every outcome ends in goToWallet, which the isTransactionComplete flag lets
 * run only once. Back is blocked for the whole visit.
 */
package com.game.esports.WarAdda.Activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.game.esports.WarAdda.API.APIClient;
import com.game.esports.WarAdda.API.MyApi;
import com.game.esports.WarAdda.API.SharedPrefManager;
import com.game.esports.WarAdda.API.ZapUPIGetway;
import com.game.esports.WarAdda.R;
import com.game.esports.WarAdda.model.ApiResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentVerificationActivity extends AppCompatActivity {

    ProgressBar progressBar;
    String orderId, amount, apiKey, apiToken;
    MyApi myApi;
    long userId;
    /**
     * Set on the first goToWallet call so later callers do nothing.
     */
    boolean isTransactionComplete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_verification);

        // Block back press while the payment is being verified
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // An enabled callback takes the back press, so the activity is not finished; only
                // this toast is shown.
                Toast.makeText(PaymentVerificationActivity.this, "Please wait! Verifying Payment...", Toast.LENGTH_SHORT).show();
                // Do nothing -> Back button blocked
            }
        });

        myApi = APIClient.getApiClient(this).create(MyApi.class);
        userId = SharedPrefManager.getInstance(this).getUserId();
        progressBar = findViewById(R.id.progressBar);

        Intent i = getIntent();
        orderId = i.getStringExtra("orderId");
        amount = i.getStringExtra("amount");
        apiKey = i.getStringExtra("apiKey");
        apiToken = i.getStringExtra("apiToken");

        // Only orderId and apiKey are required here; amount and apiToken are not checked.
        if (orderId == null || apiKey == null) {
            Toast.makeText(this, "Data Missing", Toast.LENGTH_SHORT).show();
            goToWallet();
            return;
        }

        // A single delayed check two seconds after opening; there is no retry, so a still-pending
        // order ends at the wallet with a pending message.
        new Handler(Looper.getMainLooper()).postDelayed(this::checkPaymentStatus, 2000);
    }

    private void checkPaymentStatus() {
        // The gateway call runs off the main thread because checkOrderStatus returns its reply
        // directly.
        new Thread(() -> {
            String jsonString = ZapUPIGetway.checkOrderStatus(apiKey, apiToken, orderId);
            // Stays 'pending' unless parsing proves otherwise, so a null reply or malformed JSON
            // is treated as pending.
            String finalStatus = "pending";

            if (jsonString != null) {
                try {
                    JSONObject json = new JSONObject(jsonString);
                    // The top-level status may be boolean true or the string 'success'; then
                    // data.status decides, e.g. {status:true, data:{status:'SUCCESS'}} becomes
                    // 'success', 'FAILURE' becomes 'failed', and any other value stays pending.
                    if (json.optBoolean("status", false) || "success".equalsIgnoreCase(json.optString("status"))) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            String txStatus = data.optString("status", "PENDING").toLowerCase();
                            if (txStatus.equals("success")) finalStatus = "success";
                            else if (txStatus.equals("failed") || txStatus.equals("failure")) finalStatus = "failed";
                            else finalStatus = "pending";
                        }
                    }
                } catch (Exception e) { e.printStackTrace(); }
            }

            if (finalStatus.equals("success")) {
                // Called on the worker thread; it only enqueues the request.
                updateWalletServer();
            } else {
                String finalTxt = finalStatus;
                // Toasts and navigation have to run on the main thread.
                runOnUiThread(() -> {
                    if(finalTxt.equals("failed")) Toast.makeText(this, "Payment Failed.", Toast.LENGTH_LONG).show();
                    else Toast.makeText(this, "Payment Pending/Processing.", Toast.LENGTH_LONG).show();
                    goToWallet();
                });
            }
        }).start();
    }

    private void updateWalletServer() {
        // Date and time come from the device clock, formatted in its default locale.
        String todayDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        String timeNow = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());

        // Records the deposit with the stored user id, the intent's amount and the order id,
        // marked as Success.
        myApi.addDepositTransaction(String.valueOf(userId), "Deposit", "", amount, todayDate, timeNow, orderId, "ZapUPI", "Success")
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        runOnUiThread(() -> {
                            // Only the HTTP status is checked; the ApiResponse body is not read.
                            if (response.isSuccessful()) {
                                playSuccessSound();
                                Toast.makeText(PaymentVerificationActivity.this, "Money Added Successfully!", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(PaymentVerificationActivity.this, "Wallet Error. Contact Admin.", Toast.LENGTH_LONG).show();
                            }
                            goToWallet();
                        });
                    }
                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        runOnUiThread(() -> {
                            Toast.makeText(PaymentVerificationActivity.this, "Network Issue.", Toast.LENGTH_LONG).show();
                            goToWallet();
                        });
                    }
                });
    }

    // Opens the wallet only once, and only while the activity is alive
    private void goToWallet() {
        if (isTransactionComplete) return;
        isTransactionComplete = true;

        // The flag is already set before this check, so a call that arrives while finishing still
        // leaves later calls as no-ops.
        if (isFinishing() || isDestroyed()) return; // Safety Check

        Intent intent = new Intent(PaymentVerificationActivity.this, WalletActivity.class);
        // CLEAR_TOP brings an existing WalletActivity to the top and drops the screens above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private void playSuccessSound() {
        try {
            MediaPlayer mp = MediaPlayer.create(this, R.raw.payment_success);
            if (mp != null) {
                mp.start();
                // Releases the player when the sound ends; create returns null if the sound can't
                // be prepared, which the check above skips.
                mp.setOnCompletionListener(mp_ -> mp_.release());
            }
        } catch (Exception e) { e.printStackTrace(); }
    }
}

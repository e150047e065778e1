/*
 * Opens a gateway payment page in a WebView and hands the order to PaymentVerificationActivity
 * once the flow ends. onCreate builds an order id, startPayment asks ZapUPIGetway on a worker
 * thread for a payment link and loads it, and the WebViewClient sends upi: and intent: links to
 * outside apps. A redirect to a result-looking URL, or a back press, calls goToVerificationPage,
 * which the isNavigatingAway flag lets run once and which passes the order data on.
 */
package com.game.esports.WarAdda.Activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.game.esports.WarAdda.API.ZapUPIGetway;
import com.game.esports.WarAdda.R;

import org.json.JSONObject;

public class ZapUPIPaymentActivity extends AppCompatActivity {

    private WebView paymentWebView;
    private LinearLayout loadingLayout;
    /**
     * tokenKey and secretKey hold the 'apiKey' and 'apiToken' extras and are passed on under those
     * same keys.
     */
    private String amount, orderId, tokenKey, secretKey;

    // Flag to prevent double-opening in all cases (Back or Redirect)
    private boolean isNavigatingAway = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zap_upi_payment);

        // Back press goes to the verification page
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Log.e("PAYMENT", "Back Pressed via Dispatcher -> Going to Verification");
                goToVerificationPage();
            }
        });

        paymentWebView = findViewById(R.id.paymentWebView);
        loadingLayout = findViewById(R.id.loadingLayout);

        Intent i = getIntent();
        amount = i.getStringExtra("amount");
        tokenKey = i.getStringExtra("apiKey");
        secretKey = i.getStringExtra("apiToken");

        // Order ID from the last 10 digits of the current time
        String timeStamp = String.valueOf(System.currentTimeMillis());
        // Keeps only the last 10 digits: a clock value of 1234567890123 gives 'WA4567890123'.
        if (timeStamp.length() > 10) {
            orderId = "WA" + timeStamp.substring(timeStamp.length() - 10);
        } else {
            orderId = "WA" + timeStamp;
        }

        // The order id is built before this check but goes unused when it fails; secretKey is not
        // checked and may still be null.
        if (tokenKey == null || amount == null) {
            Toast.makeText(this, "Payment Data Missing", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        setupWebView();
        startPayment();
    }

    private void setupWebView() {
        WebSettings settings = paymentWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        paymentWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // App Link Logic
                if (url.startsWith("upi:") || url.startsWith("intent:")) {
                    try {
                        // For intent: links the parsed intent is limited to browsable handlers and
                        // its explicit component is cleared, so the page cannot name a particular
                        // app component; upi: links open with ACTION_VIEW.
                        Intent intent = url.startsWith("intent:") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                                .addCategory(Intent.CATEGORY_BROWSABLE).setComponent(null)
                                : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // Clearing the selector as well keeps resolution on the intent itself.
                        intent.setSelector(null);
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        Toast.makeText(ZapUPIPaymentActivity.this, "Payment App not found", Toast.LENGTH_SHORT).show();
                        // True is returned on error too, so the WebView never tries to load the
                        // app scheme itself.
                        return true;
                    }
                }

                // A redirect to a result URL means the payment flow has ended
                if (url.contains("success") || url.contains("callback") || url.contains("return") ||
                        url.contains("txn_status") || url.contains("fail") || url.contains("cancel") || url.contains("error")) {

                    // A URL containing any of these words anywhere, query text included, counts as
                    // a result page; the returnURL used in startPayment contains 'success', so the
                    // gateway's redirect to it lands here.
                    goToVerificationPage();
                    return true;
                }

                // Other URLs load normally in the WebView.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loadingLayout.setVisibility(View.GONE);
                // The WebView was hidden by startPayment and is shown once a page has loaded.
                paymentWebView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void startPayment() {
        loadingLayout.setVisibility(View.VISIBLE);
        paymentWebView.setVisibility(View.GONE);

        // createOrder runs on a worker thread because it returns its reply directly.
        new Thread(() -> {
            String returnURL = "https://zapupi.com/success";
            String jsonString = ZapUPIGetway.createOrder(tokenKey, secretKey, amount, orderId, "", returnURL, "Add Money");

            String paymentUrl = null;
            if (jsonString != null) {
                try {
                    JSONObject json = new JSONObject(jsonString);
                    // Same success test as PaymentVerificationActivity: a boolean true or the
                    // string 'success'.
                    if (json.optBoolean("status", false) || "success".equalsIgnoreCase(json.optString("status"))) {
                        // optString gives an empty string when payment_url is absent, which the
                        // check below treats as failure.
                        paymentUrl = json.optString("payment_url");
                    }
                } catch (Exception e) { e.printStackTrace(); }
            }

            String finalUrl = paymentUrl;
            // View changes and navigation go back to the main thread.
            runOnUiThread(() -> {
                if (finalUrl != null && !finalUrl.isEmpty()) {
                    paymentWebView.loadUrl(finalUrl);
                } else {
                    loadingLayout.setVisibility(View.GONE);
                    Toast.makeText(ZapUPIPaymentActivity.this, "Error generating link", Toast.LENGTH_LONG).show();
                    // On failure the screen closes without reaching the verification page.
                    finish();
                }
            });
        }).start();
    }

    // Single function to open verification (used by Back Button & Redirect)
    private void goToVerificationPage() {
        // Double click protection
        if (isNavigatingAway) return;
        // Set before starting the activity, so a back press and a redirect arriving together open
        // one verification page.
        isNavigatingAway = true;

        Log.e("PAYMENT", "Navigating to Verification Page...");

        // Open the verification page, not the wallet
        Intent intent = new Intent(ZapUPIPaymentActivity.this, PaymentVerificationActivity.class);

        // Pass the data needed for the status check
        intent.putExtra("orderId", orderId);
        intent.putExtra("amount", amount);
        intent.putExtra("apiKey", tokenKey);
        intent.putExtra("apiToken", secretKey);

        // NEW_TASK with CLEAR_TASK clears the existing task, so the verification page starts alone
        // in a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);        // 1. Verification Open
        // Finishes this screen and removes its task from the recent list.
        finishAndRemoveTask();        // 2. Payment Screen Remove
    }

    // Legacy onBackPressed also goes to verification
    @Override
    public void onBackPressed() {
        // Routes through the same guarded method as the dispatcher callback, so reaching both
        // opens the verification page once.
        goToVerificationPage();
    }
}

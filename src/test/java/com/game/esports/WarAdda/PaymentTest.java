/*
 * Follows the add-money path from MainActivity through WalletActivity and ZapUPIPaymentActivity to
 * PaymentVerificationActivity. Orders are held by the ZapUpiServer and wallets by the
 * BackendServer that StandInTest starts. Robolectric only records started intents, so each test
 * builds the next screen from the intent that next returns.
 */
package com.game.esports.WarAdda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.game.esports.WarAdda.API.SharedPrefManager;
import com.game.esports.WarAdda.API.ZapUPIGetway;
import com.game.esports.WarAdda.Activities.PaymentVerificationActivity;
import com.game.esports.WarAdda.Activities.WalletActivity;
import com.game.esports.WarAdda.Activities.ZapUPIPaymentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PaymentTest extends StandInTest {

    /**
     * Must equal the keys StandInTest gives the ZapUpiServer and the app's zapupi string
     * resources, which WalletActivity passes on.
     */
    private static final String KEY = "demo-token-key";
    private static final String SECRET = "demo-secret-key";

    @Test
    public void addMoneyCreatesOrderLoadsPaymentPageAndGoesToVerification() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnWallet).performClick();
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class, next(main, WalletActivity.class))
                .setup().get();
        ((EditText) wallet.findViewById(R.id.amountInput)).setText("50");
        wallet.findViewById(R.id.btnAddMoney).performClick();
        ZapUPIPaymentActivity pay = Robolectric.buildActivity(ZapUPIPaymentActivity.class,
                next(wallet, ZapUPIPaymentActivity.class)).setup().get();

        WebView web = pay.findViewById(R.id.paymentWebView);
        // The order is created off the main thread, so the page URL appears only after waiting.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        // The test expects the payment page URL to end in the order id.
        String orderId = url.substring(url.lastIndexOf('/') + 1);
        // Reads the order back from the gateway with the same keys; its data.amount must be the
        // typed 50.
        JSONObject order = new JSONObject(ZapUPIGetway.checkOrderStatus(KEY, SECRET, orderId)).getJSONObject("data");
        assertEquals("50", order.getString("amount"));

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "intent://pay?pa=x#Intent;scheme=upi;end");
        assertEquals("upi://pay?pa=x", shadowOf(pay).getNextStartedActivity().getDataString());
        // The success redirect must be handled, which returns true, and must open verification
        // carrying the order id, the amount and the secret.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://zapupi.com/success"));
        Intent verify = next(pay, PaymentVerificationActivity.class);
        assertEquals(orderId, verify.getStringExtra("orderId"));
        assertEquals("50", verify.getStringExtra("amount"));
        assertEquals(SECRET, verify.getStringExtra("apiToken"));
    }

    @Test
    public void paymentWithoutDataOrWithGatewayErrorStops() throws Exception {
        // Without extras the screen stops before any network call, so its toast is read at once.
        ZapUPIPaymentActivity missing = Robolectric.buildActivity(ZapUPIPaymentActivity.class).setup().get();
        assertEquals("Payment Data Missing", ShadowToast.getTextOfLatestToast());
        assertTrue(missing.isFinishing());

        Intent badKeys = new Intent().putExtra("amount", "50").putExtra("apiKey", "wrong").putExtra("apiToken", SECRET);
        ZapUPIPaymentActivity pay = Robolectric.buildActivity(ZapUPIPaymentActivity.class, badKeys).setup().get();
        waitForToast("Error generating link");
        assertTrue(pay.isFinishing());
    }

    /** Opens verification of a new order of 25 that the gateway gives the status, if any. */
    private static PaymentVerificationActivity verify(String orderId, String status) {
        // Creates the order of 25 through ZapUPIGetway directly, so no payment page is involved.
        ZapUPIGetway.createOrder(KEY, SECRET, "25", orderId, "", "https://zapupi.com/success", "Add Money");
        // With null, the gateway keeps its initial status, which the pending test expects to read
        // as pending.
        if (status != null) gateway.setStatus(orderId, status);
        Intent intent = new Intent().putExtra("orderId", orderId).putExtra("amount", "25")
                .putExtra("apiKey", KEY).putExtra("apiToken", SECRET);
        return Robolectric.buildActivity(PaymentVerificationActivity.class, intent).setup().get();
    }

    @Test
    public void paidOrderIsDepositedToTheWallet() throws Exception {
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).saveUserId(1);
        // The servers live for the whole class, so wallets keep credits from earlier tests.
        // Comparing against this reading keeps the check independent of test order.
        double before = backend.wallet("1");
        PaymentVerificationActivity activity = verify("WA-PAID", "Success");
        waitForToast("Money Added Successfully!");
        assertEquals(before + 25, backend.wallet("1"), 0.001);
        next(activity, WalletActivity.class);
    }

    @Test
    public void pendingFailedAndMissingOrdersCreditNothing() throws Exception {
        // Each order id is used only once, so the cases don't see each other's status.
        double before = backend.wallet("1");
        PaymentVerificationActivity pending = verify("WA-PENDING", null);
        waitForToast("Payment Pending/Processing.");
        next(pending, WalletActivity.class);

        PaymentVerificationActivity failed = verify("WA-FAILED", "Failed");
        waitForToast("Payment Failed.");
        next(failed, WalletActivity.class);

        PaymentVerificationActivity missing = Robolectric.buildActivity(PaymentVerificationActivity.class).setup().get();
        assertEquals("Data Missing", ShadowToast.getTextOfLatestToast());
        next(missing, WalletActivity.class);
        // None of the three cases may credit user 1.
        assertEquals(before, backend.wallet("1"), 0.001);
    }
}

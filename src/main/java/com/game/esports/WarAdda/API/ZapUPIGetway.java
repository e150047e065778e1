/*
 * Sends form posts to the payment gateway's create-order and order-status paths and returns each
 * raw reply as text, leaving JSON parsing to callers. Both entry points build a flat name/value
 * list, which post turns into the form body.
 */
package com.game.esports.WarAdda.API;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

// Blocking calls to the ZapUPI gateway (run them off the main thread); its address: the zapupi.base.url setting
public class ZapUPIGetway {

    /**
     * One OkHttpClient serves every call, so connections and threads are shared.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static String createOrder(String tokenKey, String secretKey, String amount, String orderId,
                                     String customerMobile, String redirectUrl, String remark) {
        return post("create-order", "token_key", tokenKey, "secret_key", secretKey, "amount", amount,
                "order_id", orderId, "custumer_mobile", customerMobile, "redirect_url", redirectUrl,
                "remark", remark);
    }

    public static String checkOrderStatus(String tokenKey, String secretKey, String orderId) {
        return post("order-status", "token_key", tokenKey, "secret_key", secretKey, "order_id", orderId);
    }

    // POSTs the form fields (name, value, ...); the response body, or null when the call fails
    private static String post(String path, String... fields) {
        try {
            FormBody.Builder form = new FormBody.Builder();
            // Fields come in pairs, name then value. An odd count makes fields[i + 1] throw, and
            // the catch turns that into null.
            for (int i = 0; i < fields.length; i += 2) form.add(fields[i], fields[i + 1]);
            Request request = new Request.Builder()
                    .url(System.getProperty("zapupi.base.url", "https://api.zapupi.com/api/") + path)
                    .post(form.build())
                    .build();
            try (Response response = client.newCall(request).execute()) {
                // execute throws only on a network failure, so a reply with an error status still
                // returns its body here. The try block closes the response.
                return response.body() != null ? response.body().string() : null;
            }
        } catch (Exception e) {
            return null;
        }
    }
}

package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the ZapUPI payment gateway (billing, not to be had here): create-order and order-status,
 * for the merchant keys it was started with. It takes no payment: an order stays Pending until a test's
 * own call to setStatus marks it Success or Failed.
 */
public class ZapUpiServer extends FormServer {

    private static final class Order {
        String amount, status = "Pending";
    }

    private final String tokenKey, secretKey;
    private final Map<String, Order> orders = new ConcurrentHashMap<>();

    public ZapUpiServer(String tokenKey, String secretKey) {
        this.tokenKey = tokenKey;
        this.secretKey = secretKey;
    }

    @Override
    void answer(String route, Map<String, String> form, HttpExchange exchange) throws IOException {
        Order order = orders.get(form.getOrDefault("order_id", ""));
        if (!tokenKey.equals(form.get("token_key")) || !secretKey.equals(form.get("secret_key"))) {
            error(exchange, "Invalid merchant keys");
        } else if (route.equals("create-order")) {
            createOrder(exchange, form);
        } else if (order == null) {
            error(exchange, "Order not found");
        } else {
            json(exchange, 200, "{\"status\":\"success\",\"data\":{\"order_id\":" + q(form.get("order_id"))
                    + ",\"amount\":" + q(order.amount) + ",\"status\":" + q(order.status) + "}}");
        }
    }

    private void createOrder(HttpExchange exchange, Map<String, String> form) throws IOException {
        String amount = form.getOrDefault("amount", "");
        if (!amount.matches("\\d+(\\.\\d+)?") || Double.parseDouble(amount) <= 0) {
            error(exchange, "Invalid amount");
            return;
        }
        Order order = new Order();
        order.amount = amount;
        String orderId = form.get("order_id");
        orders.put(orderId, order);
        String host = exchange.getRequestHeaders().getFirst("Host");
        json(exchange, 200, "{\"status\":\"success\",\"order_id\":" + q(orderId)
                + ",\"payment_url\":" + q("http://" + host + "/pay/" + orderId) + "}");
    }

    private static void error(HttpExchange exchange, String message) throws IOException {
        json(exchange, 200, "{\"status\":\"error\",\"message\":" + q(message) + "}");
    }

    /** A test's own call: marks the order "Success" (paid) or "Failed". */
    public void setStatus(String orderId, String status) {
        orders.get(orderId).status = status;
    }
}

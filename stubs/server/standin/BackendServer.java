package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend server (not to be had here): serves exactly the app's MyApi calls, for
 * users loaded from a seed file (id,email,phone,password,login_via,wallet).
 */
public class BackendServer extends FormServer {

    private static final class User {
        final String id, email, phone, password;
        final int loginVia;
        double wallet;
        String pushToken;

        User(String[] f) {
            id = f[0];
            email = f[1];
            phone = f[2];
            password = f[3];
            loginVia = Integer.parseInt(f[4]);
            wallet = Double.parseDouble(f[5]);
        }
    }

    private final List<User> users = new ArrayList<>();
    private final Map<String, User> sessions = new ConcurrentHashMap<>();
    private final List<Map<String, String>> deposits = new ArrayList<>();

    public BackendServer(Path seed) throws IOException {
        List<String> lines = Files.readAllLines(seed);
        for (String line : lines.subList(1, lines.size())) users.add(new User(line.split(",", -1)));
    }

    @Override
    synchronized void answer(String route, Map<String, String> form, HttpExchange exchange) throws IOException {
        String email = form.get("email"), login = form.get("email_or_phone");
        User user = route.equals("check-account") ? find(email, form.get("phone"))
                : route.equals("check-email") ? find(email, null)
                : route.equals("login") ? find(login, login)
                : route.equals("add-deposit") ? byId(form.get("user_id"))
                : sessions.get(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replaceFirst("^Bearer ", ""));
        if (user == null) {
            fail(exchange, route.startsWith("check") || route.equals("login") ? 200 : 404, "Account not found");
        } else if (route.startsWith("check")) {
            json(exchange, 200, "{\"success\":true,\"login_via\":" + user.loginVia + "}");
        } else if (route.equals("login")) {
            if (!user.password.equals(form.get("password"))) {
                fail(exchange, 200, "Wrong password");
                return;
            }
            String token = UUID.randomUUID().toString();
            sessions.put(token, user);
            json(exchange, 200, "{\"success\":true,\"user_id\":" + user.id + ",\"access_token\":" + q(token) + "}");
        } else if (route.equals("add-deposit")) {
            // Records the deposit, credits the user's wallet
            user.wallet += Double.parseDouble(form.get("amount"));
            deposits.add(form);
            json(exchange, 200, "{\"success\":true,\"message\":\"Deposit added\"}");
        } else if (route.equals("update-fcm-token")) {
            user.pushToken = form.get("fcm_token");
            json(exchange, 200, "{\"success\":true,\"message\":\"Token updated\"}");
        } else {
            fail(exchange, 404, "Not found");
        }
    }

    private static void fail(HttpExchange exchange, int code, String message) throws IOException {
        json(exchange, code, "{\"success\":false,\"message\":" + q(message) + "}");
    }

    private User find(String email, String phone) {
        for (User u : users) {
            if (email != null && !email.isEmpty() && email.equalsIgnoreCase(u.email)) return u;
            if (phone != null && !phone.isEmpty() && phone.equals(u.phone)) return u;
        }
        return null;
    }

    private User byId(String id) {
        for (User u : users) if (u.id.equals(id)) return u;
        return null;
    }

    /** Starts both stand-ins: this backend on 8080, the gateway on 8090. */
    public static void main(String[] args) throws IOException {
        new BackendServer(Path.of("stubs/server/users.csv")).start(8080);
        new ZapUpiServer("demo-token-key", "demo-secret-key").start(8090);
    }

    /** The push token that the user's app last sent, or null. */
    public synchronized String pushToken(String userId) {
        return byId(userId).pushToken;
    }

    public synchronized double wallet(String userId) {
        return byId(userId).wallet;
    }
}

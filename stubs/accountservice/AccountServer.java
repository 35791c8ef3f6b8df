// Stand-in for the account / sign-in service behind SLoginApi (sign-in, the UNLCK command, the
// account's settings): a plain HTTP server on loopback. It "mails" a verification code by printing it.
package accountservice;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * POST /vcode {email}, /signin {email, vcode}, /cmd {email, vcode, cmd, nonce}, /params {email,
 * token, params}. Each answers {code, msg, ...}: code 0 is success; 1 a bad e-mail, 2 a wrong code,
 * 3 a wrong token, 4 an unknown command or path. /signin also gives the token and the account's
 * params (a JSON string, absent until uploaded).
 */
public class AccountServer {
    private final HttpServer mServer;
    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, String> mCodes = new ConcurrentHashMap<>();
    private final Map<String, String> mTokens = new ConcurrentHashMap<>();
    private final Map<String, String> mParams = new ConcurrentHashMap<>();

    /** Listens on the loopback address; port 0 takes a free one. */
    public AccountServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** The base URL that the app's setting slib.account.url takes. */
    public String url() {
        InetSocketAddress a = mServer.getAddress();
        return "http://" + a.getAddress().getHostAddress() + ":" + a.getPort();
    }

    /** The last code "mailed" to email. */
    public String lastCode(String email) {
        return mCodes.get(email);
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        JsonObject in = new Gson().fromJson(new String(ex.getRequestBody().readAllBytes(),
                StandardCharsets.UTF_8), JsonObject.class);
        JsonObject out = answer(ex.getRequestURI().getPath(), in == null ? new JsonObject() : in);
        byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private JsonObject answer(String path, JsonObject in) {
        String email = str(in, "email");
        if (email.isEmpty()) return result(1, "no e-mail");
        switch (path) {
            case "/vcode":
                String code = String.valueOf(100000 + mRandom.nextInt(900000));
                mCodes.put(email, code);
                System.out.println("[account service] verification code for " + email + ": " + code);
                return result(0, "sent");
            case "/signin":
            case "/cmd":
                if (!str(in, "vcode").equals(mCodes.get(email))) return result(2, "wrong verification code");
                mCodes.remove(email);
                if (path.equals("/cmd")) {
                    return str(in, "cmd").equals("UNLCK") ? result(0, "unlocked") : result(4, "unknown command");
                }
                String token = Long.toHexString(mRandom.nextLong());
                mTokens.put(email, token);
                JsonObject out = result(0, "signed in");
                out.addProperty("token", token);
                out.addProperty("params", mParams.get(email));
                return out;
            case "/params":
                if (!str(in, "token").equals(mTokens.get(email))) return result(3, "wrong token");
                mParams.put(email, str(in, "params"));
                return result(0, "kept");
            default:
                return result(4, "unknown path");
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject result(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    /** Runs the service alone: AccountServer [port], 8931 by default. */
    public static void main(String[] args) throws IOException {
        AccountServer server = new AccountServer(args.length > 0 ? Integer.parseInt(args[0]) : 8931);
        System.out.println("[account service] listening on " + server.url());
    }
}

package com.velsadex.slib.login;

import android.app.Activity;
import android.util.Log;

import com.velsadex.slib.R;
import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.widget.STipTextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests to the account service, one at a time and in order, off the main thread; answers come
 * back on the main thread. The service's address is the system property slib.account.url.
 */
public class SLoginApi {
    private static final String TAG = "SLoginApi";
    private static final boolean DEBUG = false;
    private static void log(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }

    public static final String URL_PROPERTY = "slib.account.url";
    private static final String DEF_URL = "http://127.0.0.1:8931";

    /** The service could not be reached or gave no answer. */
    public static final int ERR_NETWORK = -1;
    /** Codes of the service's answers. */
    public static final int ERR_EMAIL = 1;
    public static final int ERR_VCODE = 2;
    public static final int ERR_TOKEN = 3;

    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    public interface EventHandler {
        /** answer: the service's answer (JSON). */
        void onDone(String answer);
        void onError(int code, String reason);
    }

    /** Shows msgRes in tip; detail goes to the log. */
    public static void showError(Activity activity, STipTextView tip, int msgRes, String detail) {
        Log.i(TAG, "error: " + detail);
        tip.show(activity.getString(msgRes));
    }

    /** The message for an error code, 0 when there is none. */
    public static int getErrorMsgRes(int code) {
        switch (code) {
            case ERR_NETWORK: return R.string.slib_login_err_network;
            case ERR_EMAIL: return R.string.slib_login_invalid_email;
            case ERR_VCODE: return R.string.slib_login_err_vcode;
            case ERR_TOKEN: return R.string.slib_login_err_token;
            default: return 0;
        }
    }

    /** Asks the service to mail a verification code to email (forReset: to reset the lock password). */
    public static void getVcode(Activity activity, String email, boolean forReset, EventHandler handler) {
        request("vcode", new String[]{"email", email, "reset", String.valueOf(forReset)}, handler);
    }

    /** Signs in to the account email with vcode; the answer holds the token and the account's params. */
    public static void signIn(Activity activity, String email, String vcode, EventHandler handler) {
        request("signin", new String[]{"email", email, "vcode", vcode}, handler);
    }

    /** Runs cmd (e.g. "UNLCK") for the account email, proved by vcode; nonce makes the request unique. */
    public static void productCmd(Activity activity, String email, String vcode, String cmd, String nonce,
                                  EventHandler handler) {
        request("cmd", new String[]{"email", email, "vcode", vcode, "cmd", cmd, "nonce", nonce}, handler);
    }

    /** Sends the account's settings (JSON) up; signed out, nothing is sent. */
    public static void uploadParams(String params) {
        SUserAcc acc = new SUserAcc();
        acc.load();
        if (acc.email.isEmpty()) return;
        request("params", new String[]{"email", acc.email, "token", acc.token, "params", params}, null);
    }

    /** Posts the key-value pairs kv as a JSON object to path; handler (may be null) gets the answer. */
    private static void request(String path, String[] kv, EventHandler handler) {
        sExecutor.execute(() -> {
            int code;
            String reason, answer = null;
            try {
                JSONObject body = new JSONObject();
                for (int i = 0; i < kv.length; i += 2) body.put(kv[i], kv[i + 1]);
                answer = post(System.getProperty(URL_PROPERTY, DEF_URL) + "/" + path, body.toString());
                JSONObject json = new JSONObject(answer);
                code = json.getInt("code");
                reason = json.optString("msg");
            } catch (IOException | JSONException e) {
                code = ERR_NETWORK;
                reason = e.toString();
            }
            log(path + ": " + code + " " + reason);
            if (handler == null) return;
            int c = code;
            String r = reason, done = answer;
            new SHandler().post(() -> {
                if (c == 0) handler.onDone(done);
                else handler.onError(c, r);
            });
        });
    }

    private static String post(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream is = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = is.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}

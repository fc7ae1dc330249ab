// Stand-in for com.stripe.android.Stripe (Stripe Android card processor client): creates a card
// token at the local backend replacement, POST {apiBase}/v1/tokens (form-encoded card[...] fields,
// "Authorization: Bearer <publishable key>"), on a background thread; the callback runs on the
// main looper.
package com.stripe.android;

import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Stripe {

    public static String apiBase = "http://localhost:8765";

    private final String publishableKey;

    /**
     * The key is kept unchecked, whereas the Stripe library's constructor throws
     * AuthenticationException for a missing key or a secret key.
     */
    public Stripe(String publishableKey) {
        this.publishableKey = publishableKey;
    }

    /**
     * A null card reaches onError as a NullPointerException, and a null callback fails only when
     * the result is posted, whereas the Stripe library throws a RuntimeException at once for
     * either.
     */
    public void createToken(final Card card, final TokenCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Token token = null;
                Exception error = null;
                try {
                    token = requestToken(card);
                } catch (Exception e) {
                    error = e;
                }
                final Token result = token;
                final Exception failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            callback.onError(failure);
                        } else {
                            callback.onSuccess(result);
                        }
                    }
                });
            }
        }, "Stripe-createToken").start();
    }

    private Token requestToken(Card card) throws Exception {
        String body = encode("card[number]") + "=" + encode(card.getNumber())
                + "&" + encode("card[exp_month]") + "=" + encode(card.getExpMonth())
                + "&" + encode("card[exp_year]") + "=" + encode(card.getExpYear())
                + "&" + encode("card[cvc]") + "=" + encode(card.getCVC());
        HttpURLConnection connection = (HttpURLConnection) new URL(apiBase + "/v1/tokens").openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Authorization", "Bearer " + publishableKey);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 200 && status < 300 ? connection.getInputStream() : connection.getErrorStream();
            String text = in != null ? read(in) : "";
            if (status >= 200 && status < 300) {
                return new Token(new JSONObject(text).getString("id"));
            }
            String message = "Card token request failed (HTTP " + status + ")";
            try {
                message = new JSONObject(text).getJSONObject("error").getString("message");
            } catch (Exception ignore) {
                // not the documented error body; keep the status message
            }
            // A plain Exception carrying the server message, whereas the Stripe library reports
            // typed exceptions such as CardException.
            throw new Exception(message);
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(Object value) throws IOException {
        return URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8");
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}

// Stand-in for Ping++'s com.pingplusplus.android.PaymentActivity: a billing stand-in, started with the charge in
// extra "com.pingplusplus.android.PaymentActivity.CHARGE", that answers at once with setResult(RESULT_OK, data):
// pay_result "fail" (with error_msg and extra_msg) unless setPaySuccess(true) was called, then "success".
// No payment channel is opened. Before a success it does what Ping++'s server does: it sends the charge.succeeded
// event for the charge to the app's backend, a POST of JSON to /api/pingpp/webhooks/ at the address in wz.server.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class PaymentActivity extends Activity {
    private static boolean sPaySuccess;

    /** Makes the following payments succeed (true) or stay unpaid (false, the default). */
    public static void setPaySuccess(boolean paySuccess) {
        sPaySuccess = paySuccess;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        if (sPaySuccess) {
            notifyBackend(getIntent().getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE"));
            data.putExtra("pay_result", "success");
        } else {
            data.putExtra("pay_result", "fail");
            data.putExtra("error_msg", "payment_unavailable");
            data.putExtra("extra_msg", "no payment channel in this build");
        }
        setResult(RESULT_OK, data);
        finish();
    }

    /** The webhook's POST, off the main thread as Android wants, waited for. */
    private static void notifyBackend(String charge) {
        byte[] event = ("{\"type\":\"charge.succeeded\",\"data\":{\"object\":" + charge + "}}").getBytes(StandardCharsets.UTF_8);
        Thread webhook = new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("wz.server") + "/api/pingpp/webhooks/").openConnection();
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(event);
                }
                connection.getResponseCode();
                connection.disconnect();
            } catch (IOException e) {
                throw new IllegalStateException("the backend did not take the webhook", e);
            }
        });
        webhook.start();
        try {
            // Unlike Ping++, where the webhook and the client result come in no fixed order, here
            // the POST ends before the result is set, unless interrupted.
            webhook.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

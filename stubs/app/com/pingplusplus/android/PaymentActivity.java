// Stand-in for Ping++'s com.pingplusplus.android.PaymentActivity: a billing stand-in, started with the charge in
// extra "com.pingplusplus.android.PaymentActivity.CHARGE", that answers at once with setResult(RESULT_OK, data):
// pay_result "fail" (with error_msg and extra_msg) unless setPaySuccess(true) was called, then "success".
// No payment channel is opened.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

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
            data.putExtra("pay_result", "success");
        } else {
            data.putExtra("pay_result", "fail");
            data.putExtra("error_msg", "payment_unavailable");
            data.putExtra("extra_msg", "no payment channel in this build");
        }
        setResult(RESULT_OK, data);
        finish();
    }
}

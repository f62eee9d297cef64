// Stand-in for the Ping++ payment SDK's payment screen (billing is not rebuilt here): it answers
// unpaid at once, with the extras the caller reads (code, pay_result, error_msg, extra_msg).
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public class PaymentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String channel = "";
        try {
            channel = new JSONObject(getIntent().getStringExtra("charge")).optString("channel");
        } catch (Exception e) {
            // not a JSON charge: no channel to report
        }
        Intent data = new Intent();
        data.putExtra("code", 0);
        data.putExtra("pay_result", "fail");
        data.putExtra("error_msg", "此环境无法支付");
        data.putExtra("extra_msg", channel);
        setResult(RESULT_OK, data);
        finish();
    }
}

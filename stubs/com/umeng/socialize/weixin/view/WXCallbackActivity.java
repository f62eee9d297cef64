// Stand-in for the Umeng share SDK's WeChat callback entry (WeChat, a device app, is not rebuilt
// here, so nothing ever calls back): it just closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

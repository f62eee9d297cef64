/*
 * Empty subclass that inherits the Umeng WeChat callback activity's behavior unchanged.
 */
package com.welbevia.longzmdyw.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}

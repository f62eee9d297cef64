/*
 * Calls the main screen's base bridge methods as the page would and checks their effects on the
 * device, the window, stored preferences, the page's handler scripts and the test server's request
 * log. Each test signs in a role-1 user with its own phone number, launches to the main screen and
 * reads the data field of each bridge answer through call. Permissions, installed packages and
 * activity results are supplied through Robolectric shadows. Dialog-driven flows, the date picker
 * and the product list, are reached through ShadowDialog's latest dialog. Tests of the
 * expired-session paths first end the session with a direct logOut post, before the app makes its
 * own call.
 */
package com.welbevia.longzmdyw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.contrarywind.view.WheelView;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;
import com.welbevia.datalibrary.DataManager;
import com.welbevia.longzmdyw.view.MainActivity;
import com.welbevia.longzmdyw.view.WelcomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class BaseBridgeTest extends AppTestBase {
    private MainActivity main;
    private WebView web;
    private String token;

    /**
     * Each test uses a different phone because the server lives across tests and keeps a 60 s gap
     * between codes sent to one phone. token is kept so a test can end the session itself.
     */
    private void main(String phone) throws Exception {
        token = signIn(phone, 1, "名字");
        main = open(launch());
        web = main.findViewById(R.id.dwebview);
    }

    private Object call(String method, Object data) throws Exception {
        // Every bridge answer is an object whose "data" field holds the result.
        return callNative(web, method, data).get("data");
    }

    private static JSONObject json(String key, Object value) throws Exception {
        return new JSONObject().put(key, value);
    }

    /**
     * A package under this name is what turns checkIsWXAppInstalled to "1" and lets the WeChat pay
     * row go on.
     */
    private void installWeChat() {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(app().getPackageManager()).installPackage(wx);
    }

    @Test
    public void deviceCalls() throws Exception {
        main("13800002001");
        // The permission check answers with the string "0" or "1".
        assertEquals("0", call("base.checkOpenMicrophonePermissionSeting", null));
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE);
        assertEquals("1", call("base.checkOpenMicrophonePermissionSeting", null));
        // With CALL_PHONE granted, the call starts ACTION_CALL with a tel: uri.
        call("base.callPhone", json("phoneNum", "10086"));
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        // openURL answers with the URL it was given.
        assertEquals("https://example.com/app", call("base.openURL", json("Url", "https://example.com/app")));
        assertEquals("0", call("base.checkIsWXAppInstalled", null));
        installWeChat();
        assertEquals("1", call("base.checkIsWXAppInstalled", null));
        call("base.copyTextMethod", json("copyText", "邀请码 A1"));
        ClipboardManager clip = app().getSystemService(ClipboardManager.class);
        assertEquals("邀请码 A1", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void nativePersistence() throws Exception {
        main("13800002002");
        assertEquals("succeed", call("base.setNativePersistence", json("key", "lesson").put("value", "3")));
        assertEquals("3", call("base.getNativePersistence", "lesson"));
        // Storing the string "null" clears the key, so a get then returns "", the same as for a
        // key never set.
        call("base.setNativePersistence", json("key", "lesson").put("value", "null"));
        assertEquals("", call("base.getNativePersistence", "lesson"));
        assertEquals("", call("base.getNativePersistence", "never-set"));
        // The value stored under noInterNet never comes back. The get returns Base64 image data,
        // and in a PNG file bytes 1 to 3 are the letters PNG.
        call("base.setNativePersistence", json("key", "noInterNet").put("value", "x"));
        byte[] png = Base64.decode((String) call("base.getNativePersistence", "noInterNet"), Base64.DEFAULT);
        assertTrue(png.length > 8);
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
    }

    @Test
    public void keepScreenOnAndOff() throws Exception {
        main("13800002003");
        call("base.setScreenTimerDisabledIsYes", null);
        int on = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(on, main.getWindow().getAttributes().flags & on);
        call("base.setScreenTimerDisabledIsNo", null);
        assertEquals(0, main.getWindow().getAttributes().flags & on);
    }

    private static void wheels(View v, List<WheelView> out) {
        if (v instanceof WheelView) {
            out.add((WheelView) v);
        } else if (v instanceof ViewGroup) {
            // Walks depth-first in child index order, so wheels.get(0) is the first wheel in the
            // layout.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) wheels(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void datePickerReportsEachChange() throws Exception {
        main("13800002004");
        call("base.getNativeDatePickView", null);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        List<WheelView> wheels = new ArrayList<>();
        wheels(picker.getWindow().getDecorView(), wheels);
        // Five wheels, and the ":00" in the regex below, show that seconds are not chosen and are
        // formatted as 00.
        assertEquals(5, wheels.size());
        // the user turns the year wheel to 2000 (1900 + index)
        shadowOf(wheels.get(0)).getOnValueChangeListener().onValueChange(wheels.get(0), wheels.get(0).getValue(), 100);
        String js = lastJs(web);
        // A single wheel change already sends the full date to addObserverSelectedDate.
        assertTrue(js, js.matches(".*\"method\":\"addObserverSelectedDate\".*\"data\":\\[\"2000-\\d\\d-\\d\\d \\d\\d:\\d\\d:00\"].*"));
    }

    @Test
    public void logoutClearsSessionAndGoesToWelcome() throws Exception {
        main("13800002005");
        call("base.touchLogOut", null);
        // The logout request finishes off the main thread, so the test idles until the welcome
        // screen starts.
        Intent next = waitForStarted();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Both flags together make the welcome screen replace the whole task.
        assertEquals(flags, next.getFlags() & flags);
        assertEquals(null, DataManager.getStringUserPref(app(), "token"));
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("POST /logOut")));
    }

    @Test
    public void logoutOfEndedSessionToastsServerMessage() throws Exception {
        main("13800002006");
        // The session ends on the server first, so the app's own logOut meets a session that is
        // already over.
        post("logOut", token, new JSONObject());
        call("base.touchLogOut", null);
        assertEquals(WelcomeActivity.class.getName(), waitForStarted().getComponent().getClassName());
        assertEquals("登录状态已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(null, DataManager.getStringUserPref(app(), "token"));
    }

    @Test
    public void pageAvatarWithEndedSessionGoesToWelcome() throws Exception {
        main("13800002010");
        post("logOut", token, new JSONObject());
        // With camera and storage permissions granted, the picture call goes on to meet the ended
        // session instead of stopping at a permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        callNative(web, "async:base.selectPicMethodAndCallBack", new JSONObject());
        Intent welcome = waitForStarted();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, welcome.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertEquals("登录状态已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(null, DataManager.getStringUserPref(app(), "token"));
    }

    @Test
    public void weChatShareAnswersThePage() throws Exception {
        main("13800002007");
        String[] media = {"WEIXIN", "WEIXIN_CIRCLE", "WEIXIN_FAVORITE"};
        // pathType 0, 1 and 2 match the media names in the array, in order.
        for (int pathType = 0; pathType < 3; pathType++) {
            JSONObject share = json("pathType", String.valueOf(pathType)).put("contentType", "1")
                    .put("title", "练习").put("describe", "视唱").put("urlString", "https://example.com/s");
            assertEquals("succeed", call("base.nativeForWechatShareRequestWithParams", share));
            String js = lastJs(web);
            assertTrue(js, js.contains("\"method\":\"WX_SHARE_CALLBACK\"") && js.contains("[{\"errCode\":0}]"));
            // ShadowLog keeps every entry of the test, one per share, so the pathType-th
            // "ShareAction" entry belongs to this round.
            String log = ShadowLog.getLogsForTag("ShareAction").get(pathType).msg;
            assertTrue(log, log.startsWith("分享 " + media[pathType] + " "));
        }
    }

    private Intent pay(String productId, int row) throws Exception {
        call("base.requestNativeProductsWithParams", json("productId", productId));
        // row picks the pay channel in the product dialog.
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // the screens started earlier (the launch screen's start of this one) are passed over
        waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivityForResult()) != null
                && started[0].intent.getComponent().getClassName().equals(PaymentActivity.class.getName()));
        // The activity is started with the Ping++ payment request code, and the charge extra's
        // JSON carries order_no equal to the product id.
        assertEquals(Pingpp.REQUEST_CODE_PAYMENT, started[0].requestCode);
        assertTrue(started[0].intent.getStringExtra("charge").contains("\"order_no\":\"" + productId + "\""));
        return started[0].intent;
    }

    private void payResult(Intent payment, String result) {
        // Delivers the payment screen's result, with pay_result, to the main screen as its
        // activity result.
        shadowOf(main).receiveResult(payment, Activity.RESULT_OK, new Intent().putExtra("pay_result", result));
    }

    @Test
    public void paymentByWeChatOrAlipay() throws Exception {
        main("13800002008");
        call("base.requestNativeProductsWithParams", json("productId", "vip-8"));
        ShadowDialog.getLatestDialog().findViewById(com.welbevia.utillibrary.R.id.ll_dialog_wxpay).performClick();
        // Without the package, the WeChat row stops at a toast before any request, which the next
        // assertion checks.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests().stream().anyMatch(r -> r.contains("vip-8")));

        installWeChat();
        payResult(pay("vip-8", com.welbevia.utillibrary.R.id.ll_dialog_wxpay), "success");
        // "success" reaches the page as INPurchasePaySuccuss with ["1"], and the charge request
        // carried the channel "wx".
        assertTrue(lastJs(web).matches(".*\"method\":\"INPurchasePaySuccuss\".*\"data\":\\[\"1\"].*"));
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("POST /pingCharge") && r.contains("vip-8") && r.contains("\"wx\"")));

        // The Alipay row with "fail" reaches the page as INPurchasePayFailed with ["0"].
        payResult(pay("vip-9", com.welbevia.utillibrary.R.id.ll_dialog_alipay), "fail");
        assertTrue(lastJs(web).matches(".*\"method\":\"INPurchasePayFailed\".*\"data\":\\[\"0\"].*"));
    }

    @Test
    public void paymentWithEndedSessionFails() throws Exception {
        main("13800002009");
        post("logOut", token, new JSONObject());
        call("base.requestNativeProductsWithParams", json("productId", "vip-10"));
        ShadowDialog.getLatestDialog().findViewById(com.welbevia.utillibrary.R.id.ll_dialog_alipay).performClick();
        // String.valueOf turns a null last script into "null", so contains does not throw before
        // any script has run.
        waitFor(() -> String.valueOf(lastJs(web)).contains("INPurchasePayFailed"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // The charge request is still sent with the ended session. The failure comes back from the
        // server and is shown in the toast above.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("POST /pingCharge") && r.contains("vip-10")));
    }
}

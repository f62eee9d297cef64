/*
 * Tests the login screen against the test server. It covers phone format checks, sending a
 * verification code with its countdown, the server's one-minute resend limit, the login button's
 * enabling rules, and where a successful login leads. A new user goes to the completion screen
 * with token, phone and role saved in preferences. A named user goes to main, and both the login
 * and welcome screens finish. Requests recorded by the server are counted per phone to tell
 * whether a code was actually sent.
 */
package com.welbevia.longzmdyw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.welbevia.datalibrary.DataManager;
import com.welbevia.longzmdyw.view.CompleteInfoActivity;
import com.welbevia.longzmdyw.view.LoginActivity;
import com.welbevia.longzmdyw.view.MainActivity;
import com.welbevia.longzmdyw.view.WebViewActivity;
import com.welbevia.utillibrary.AppInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {
    private static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static long sendCodes(String phone) {
        // Counts only sendCode posts that mention this phone, so requests for other phones don't
        // affect the count.
        return server.requests().stream().filter(r -> r.startsWith("POST /sendCode") && r.contains(phone)).count();
    }

    @Test
    public void getCodeSendsAndCountsDown() throws Exception {
        LoginActivity a = loginScreen(1);
        TextView getCode = a.findViewById(R.id.tv_get_code);
        type(a.findViewById(R.id.et_login_phone), "13900000041");
        assertTrue(getCode.isClickable());
        getCode.performClick();
        waitForToast("验证码已发送");
        // Any value from 50 to 59 seconds passes, allowing for time spent before the check.
        waitFor(() -> getCode.getText().toString().matches("重新获取 \\(5\\ds\\)"));
        assertFalse(getCode.isClickable());
        assertEquals(1, sendCodes("13900000041"));

        // the phone edited during the countdown, a new code: one countdown runs, from 60 again
        codeWindowPassed("13900000041");
        EditText phone = a.findViewById(R.id.et_login_phone);
        // Removes the last digit and types it back, so the phone changes mid-countdown yet ends as
        // the same number.
        phone.getText().delete(10, 11);
        type(phone, "1");
        getCode.performClick();
        // Both must hold: a second code was sent, and the countdown restarted at 59.
        waitFor(() -> sendCodes("13900000041") == 2 && getCode.getText().toString().contains("(59s)"));
        long second = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > second);
        // 1.5 seconds after 59 appeared, only 58 or 59 is accepted, so the display ticks once per
        // second from the restart.
        assertTrue(getCode.getText().toString(), getCode.getText().toString().matches("重新获取 \\(5[89]s\\)"));
    }

    @Test
    public void phoneRuleAndCodeFailures() throws Exception {
        LoginActivity a = loginScreen(1);
        EditText phone = a.findViewById(R.id.et_login_phone);
        TextView getCode = a.findViewById(R.id.tv_get_code);
        View error = a.findViewById(R.id.tv_code_error);
        type(phone, "12345678901");
        // An eleven-digit number with an invalid prefix shows the error and keeps get-code
        // disabled.
        assertEquals(View.VISIBLE, error.getVisibility());
        assertFalse(getCode.isClickable());
        phone.setText("");
        // The space is dropped, leaving ten digits. That is too short to enable the button, but no
        // error shows yet.
        type(phone, "139 0000004");
        assertEquals(View.GONE, error.getVisibility());
        assertFalse(getCode.isClickable());
        // Two digits appended to ten: only the first fits, because input stops at eleven digits.
        type(phone, "25");
        assertEquals("13900000042", phone.getText().toString());
        assertEquals(View.GONE, error.getVisibility());
        assertTrue(getCode.isClickable());

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo on = cm.getActiveNetworkInfo();
        // With no active network the click only toasts and sends nothing. The saved network info
        // is put back afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        getCode.performClick();
        assertEquals("网络异常，请检查网络", ShadowToast.getTextOfLatestToast());
        assertEquals(0, sendCodes("13900000042"));
        shadowOf(cm).setActiveNetworkInfo(on);
        getCode.performClick();
        waitForToast("验证码已发送");

        // back and in again within the minute: the server refuses a new code
        a.finish();
        // Reopens a fresh login screen from the welcome screen's student entry.
        welcome.findViewById(R.id.ll_login_student).performClick();
        LoginActivity again = open(nextStarted());
        type(again.findViewById(R.id.et_login_phone), "13900000042");
        TextView getAgain = again.findViewById(R.id.tv_get_code);
        getAgain.performClick();
        waitForToast("请60秒后再试");
        long settled = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > settled);
        // After the refusal the button shows its idle label instead of counting down.
        assertEquals("获取验证码", getAgain.getText().toString());
    }

    @Test
    public void newUserLogsInToCompleteInfo() throws Exception {
        LoginActivity a = loginScreen(2);
        logIn(a, "13900000051");
        // The loading dialog shows while login is in flight and is hidden once the next screen
        // starts.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        Intent next = waitForStarted();
        assertEquals(CompleteInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("login_type", 0));
        assertFalse(loading.isShowing());
        String token = AppInfo.getInstance().getX_token();
        assertTrue(token != null && !token.isEmpty());
        assertEquals(token, DataManager.getStringUserPref(app(), "token"));
        assertEquals("13900000051", DataManager.getStringUserPref(app(), "phone"));
        assertEquals(2, DataManager.getIntUserPref(app(), "user_role"));
        // The login screen stays open on the way to completion, unlike the named-user path.
        assertFalse(a.isFinishing());
        // the session token stays out of the log (request headers, login reply)
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> String.valueOf(l.msg).contains(token)));
    }

    @Test
    public void namedUserLogsInToMainClosingAll() throws Exception {
        LoginActivity a = loginScreen(1);
        String old = signIn("13900000052", 1, "李四");
        // Lets the code window opened by signIn pass, so logIn can request a new code for the same
        // phone.
        codeWindowPassed("13900000052");
        logIn(a, "13900000052");
        assertEquals(MainActivity.class.getName(), waitForStarted().getComponent().getClassName());
        assertTrue(a.isFinishing() && welcome.isFinishing());
        // Login issues a new token, which replaces the earlier one in preferences and matches
        // AppInfo.
        assertFalse(old.equals(DataManager.getStringUserPref(app(), "token")));
        assertEquals(AppInfo.getInstance().getX_token(), DataManager.getStringUserPref(app(), "token"));
    }

    @Test
    public void loginButtonStatesAndWrongCode() throws Exception {
        LoginActivity a = loginScreen(1);
        EditText phone = a.findViewById(R.id.et_login_phone);
        EditText code = a.findViewById(R.id.et_login_code);
        View login = a.findViewById(R.id.button_login);
        type(phone, "13900000053");
        assertFalse(login.isClickable());
        a.findViewById(R.id.tv_get_code).performClick();
        waitFor(() -> server.lastCode("13900000053") != null);
        // Picks a code that differs from the one the server sent, whatever that was.
        String wrong = "0000".equals(server.lastCode("13900000053")) ? "1111" : "0000";
        type(code, wrong);
        assertTrue(login.isClickable());
        // Dropping a digit disables login and restoring it re-enables it, so both fields must be
        // complete.
        phone.getText().delete(10, 11);
        assertFalse(login.isClickable());
        type(phone, "3");
        assertTrue(login.isClickable());
        code.setText("");
        assertFalse(login.isClickable());

        // a session still held from before (a launch whose user fetch failed): a failed login doesn't enter it
        AppInfo.getInstance().setX_token(signIn("13900000054", 1, "王五"));
        type(code, wrong);
        login.performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitForToast("验证码错误");
        assertFalse(loading.isShowing());
        // Waits half a second so that a late activity start would still be caught.
        long settled = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(null, nextStarted());
    }

    @Test
    public void agreementOpensInWebView() throws Exception {
        LoginActivity a = loginScreen(1);
        a.findViewById(R.id.tv_login_agreement).performClick();
        Intent next = nextStarted();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        String url = server.baseUrl() + "h5/agreement.html";
        // The URL comes from configuration loaded at start-up and is based on the server's
        // address.
        assertEquals(url, next.getStringExtra("web_url"));
        WebViewActivity web = open(next);
        assertEquals("用户协议", ((TextView) web.findViewById(R.id.tvTitle)).getText().toString());
        // The web view loads exactly the URL it was handed.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.dWebView)).getLastLoadedUrl());
    }
}

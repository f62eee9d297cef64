package com.welbevia.longzmdyw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManagerGlobal;
import android.text.Editable;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbevia.datalibrary.DataManager;
import com.welbevia.longzmdyw.view.LoginActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import standin.server.ApiServer;
import standin.storage.StorageServer;
import wendu.dsbridge.DWebView;

/**
 * Starts the app as its host does: App from the manifest, the launcher screen from the manifest's
 * launcher intent, the API and storage stand-ins on free ports of this machine (uploads reach the
 * storage one through the JVM's proxy and trust store settings). The app keeps process-wide
 * state in statics (AppInfo, EventBus, the Retrofit client), which one host process would not
 * share between runs: each test leaves a fresh AppInfo and EventBus, which the next test's App
 * (created before its @Before methods) then fills in as at a process start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.NullTextToast.class)
public abstract class AppTestBase {
    protected static ApiServer server;

    @Before
    public void freshProcess() throws Exception {
        if (server == null) {
            server = ApiServer.start(0);
            System.setProperty("longzmdyw.api.url", server.baseUrl());
            System.getProperties().putAll(StorageServer.start(server).settings());
        }
    }

    @After
    public void endProcess() throws Exception {
        // the screens' windows go with the process: none is laid out again in the next test
        WindowManagerGlobal.getInstance().closeAll(null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        reset(com.welbevia.utillibrary.AppInfo.class, "instance");
        reset(EventBus.class, "defaultInstance");
    }

    private static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds: replies arrive from other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    protected static Intent waitForStarted() {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /** The manifest's launcher screen, its 1 s routing delay passed; returns where it routes. */
    protected static Intent launch() throws Exception {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class), launcher).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent next = waitForStarted();
        waitFor(() -> server.requests().stream().anyMatch(r -> r.startsWith("GET /getAppConfig"))
                && com.welbevia.utillibrary.AppInfo.getInstance().getStudentUrl() != null);
        return next;
    }

    protected static Activity welcome;

    /** From the app's start: the welcome screen, then the role's login screen (1 student, 2 teacher). */
    protected static LoginActivity loginScreen(int role) throws Exception {
        welcome = open(launch());
        welcome.findViewById(role == 2 ? R.id.ll_login_teacher : R.id.ll_login_student).performClick();
        return open(nextStarted());
    }

    /** Types as a keyboard does: one character at a time, through the field's filters. */
    protected static void type(TextView field, String text) {
        for (char c : text.toCharArray()) {
            ((Editable) field.getText()).append(String.valueOf(c));
        }
    }

    /** On the login screen: phone, "get code" (until its countdown runs), the SMS code, login. */
    protected static void logIn(Activity login, String phone) {
        type(login.findViewById(R.id.et_login_phone), phone);
        TextView getCode = login.findViewById(R.id.tv_get_code);
        getCode.performClick();
        waitFor(() -> getCode.getText().toString().startsWith(login.getString(R.string.login_reget_code)));
        type(login.findViewById(R.id.et_login_code), server.lastCode(phone));
        login.findViewById(R.id.button_login).performClick();
    }

    /** The stand-in's 60 s between codes to one phone, as if that minute had passed. */
    protected static void codeWindowPassed(String phone) throws Exception {
        Field f = ApiServer.class.getDeclaredField("sentAt");
        f.setAccessible(true);
        synchronized (server) {
            ((Map<?, ?>) f.get(server)).remove(phone);
        }
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A user with a stored session, as a earlier login left it (name null: never completed). */
    protected static String signIn(String phone, int role, String name) throws Exception {
        post("sendCode", "", new JSONObject().put("phone", phone));
        JSONObject login = post("loginInfo", "", new JSONObject().put("phone", phone)
                .put("code", server.lastCode(phone)).put("type", role));
        String token = login.getString("token");
        if (name != null) {
            post("completeData", token, new JSONObject().put("name", name).put("grade", "1"));
        }
        DataManager.saveUserPref(app(), "token", token);
        DataManager.saveUserPref(app(), "phone", phone);
        DataManager.saveUserPref(app(), "user_role", role);
        return token;
    }

    /** A request to the stand-in made by the test itself, outside the app. */
    protected static JSONObject post(String path, String token, JSONObject body) throws Exception {
        Request request = new Request.Builder().url(server.baseUrl() + path).header("x-token", token)
                .post(RequestBody.create(body.toString(), MediaType.get("application/json"))).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /** The page's call of a bridge method, as DSBridge's page side makes it; returns its answer. */
    protected static JSONObject callNative(WebView webView, String method, Object data) throws Exception {
        DWebView.PageEntry entry = (DWebView.PageEntry) shadowOf(webView).getJavascriptInterface("_dsbridge");
        JSONObject arg = new JSONObject().put("data", data == null ? JSONObject.NULL : data);
        if (method.startsWith("async:")) {
            method = method.substring(6);
            arg.put("_dscbstub", "cb");
        }
        return new JSONObject(entry.call(method, arg.toString()));
    }

    /** The last script the app ran in the page (its handler calls). */
    protected static String lastJs(WebView webView) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** Android takes a toast made with null text (the app sets its text after); Robolectric's shadow doesn't. */
    @Implements(Toast.class)
    public static class NullTextToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = new Toast(context);
            toast.setDuration(duration);
            toast.setText(text == null ? "" : text);
            return toast;
        }
    }
}

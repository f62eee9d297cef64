/*
 * Tests MainActivity's WebView page. They cover the per-role page and its cookies, the offline
 * panel and its refresh button, how links are routed, lifecycle and keyboard events passed to the
 * page as scripts, and the first Back press. Most tests go through main(), which keeps the
 * activity controller and WebView in the two fields. Later steps in a test use those fields to
 * drive the lifecycle or to inspect the WebView. Each test signs in with its own phone number.
 */
package com.welbevia.longzmdyw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.welbevia.longzmdyw.view.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDisplay;

public class MainPageTest extends AppTestBase {
    private ActivityController<MainActivity> page;
    private WebView web;

    /**
     * Signs in, then runs MainActivity through Robolectric's setup() (create, start, resume,
     * visible) with the launch intent. It replaces both fields, so a second call in one test
     * leaves web pointing at the new activity's view.
     */
    private MainActivity main(String phone, int role) throws Exception {
        signIn(phone, role, "名字");
        page = Robolectric.buildActivity(MainActivity.class, launch()).setup();
        web = page.get().findViewById(R.id.dwebview);
        return page.get();
    }

    /**
     * The main looper is paused under Robolectric, so tasks the app posts with a delay run only
     * when its clock is advanced. The refresh button's text is checked only after this.
     */
    private static void idle1s() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void loadsRolePageWithCookies() throws Exception {
        // signIn returns the token that the page's cookie must carry.
        String token = signIn("13800001001", 1, "名字");
        web = open(launch()).findViewById(R.id.dwebview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "h5/student/index.html", url);
        String cookie = CookieManager.getInstance().getCookie(url);
        // matches() covers the whole string, so the three cookies must appear in this order with
        // nothing else. The status bar height depends on the display, hence \d+.
        assertTrue(cookie, cookie.matches("token=" + token + "; statusBarHeight=\\d+; platform=1"));
        // http images and media may load into an https page, http scripts (which reach the bridges) not
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());
        // Role 2 gives h5/teacher where role 1 gave h5/student.
        main("13800001002", 2);
        assertEquals(server.baseUrl() + "h5/teacher/index.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void noNetworkPanelAndRefresh() throws Exception {
        MainActivity m = main("13800001003", 1);
        String url = shadowOf(web).getLastLoadedUrl();
        WebViewClient client = shadowOf(web).getWebViewClient();
        View panel = m.findViewById(R.id.ll_refresh);
        Button refresh = m.findViewById(R.id.button_refresh);
        // With the network still active, a timeout error leaves the panel hidden. The panel
        // appears below only once there is no active network and a host lookup fails.
        client.onReceivedError(web, WebViewClient.ERROR_TIMEOUT, "timeout", url);
        assertEquals(View.GONE, panel.getVisibility());

        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        // Saved so it can be restored before the successful refresh.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", url);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        // While offline, a click shows the loading text, and after a second the button reverts
        // with the panel still up.
        refresh.performClick();
        assertEquals("加载中...", refresh.getText().toString());
        idle1s();
        assertEquals("刷新", refresh.getText().toString());
        assertEquals(View.VISIBLE, panel.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(network);
        // The WebView is moved away from the page first, so the assert below can only pass if
        // refresh reloads the page's URL.
        web.loadUrl("about:blank");
        refresh.performClick();
        idle1s();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void sameHostLinksStayOthersOpenOutside() throws Exception {
        main("13800001004", 1);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String same = server.baseUrl() + "h5/student/lesson.html?id=1";
        // A link on the page's own host is consumed and loaded in the WebView, and no activity is
        // started.
        assertTrue(client.shouldOverrideUrlLoading(web, same));
        assertEquals(same, shadowOf(web).getLastLoadedUrl());
        assertNull(nextStarted());
        // another host, and the page's host under another scheme
        for (String outside : new String[]{"https://example.com/a", "ftp://127.0.0.1/a"}) {
            // Each outside URL becomes an ACTION_VIEW intent with the same data, and the WebView
            // keeps its last page.
            assertTrue(client.shouldOverrideUrlLoading(web, outside));
            Intent view = nextStarted();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(outside, view.getDataString());
        }
        assertEquals(same, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void backgroundAndForegroundReachThePage() throws Exception {
        MainActivity m = main("13800001005", 1);
        // the launch screen has finished: stop it as the system would
        Instrumentation inst = InstrumentationRegistry.getInstrumentation();
        // Robolectric does not stop the launch screen by itself. If this loop were left out,
        // another activity would still be resumed when the main page stops.
        for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (a != m) {
                inst.callActivityOnPause(a);
                inst.callActivityOnStop(a);
            }
        }
        // String.valueOf turns a null result into "null" when no script has run yet.
        assertFalse(String.valueOf(lastJs(web)).contains("NATIVE_APP_GO_BACKGROUND"));
        page.pause().stop();
        assertTrue(lastJs(web).contains("\"method\":\"NATIVE_APP_GO_BACKGROUND\""));
        page.restart().resume();
        assertTrue(lastJs(web).contains("\"method\":\"NATIVE_APP_GO_FOREGROUND\""));
    }

    @Test
    public void keyboardClosedTellsThePage() throws Exception {
        MainActivity m = main("13800001006", 1);
        // The first child of android.R.id.content is the root of the activity's own layout, whose
        // tree observer is fired below.
        View content = ((ViewGroup) m.findViewById(android.R.id.content)).getChildAt(0);
        // the soft keyboard takes the lower half of the visible area, then goes
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        // Halving the display height imitates an open keyboard, for example a 1000 px root with
        // 500 px visible. Only restoring the full height should send onKeyboardClose.
        int height = content.getRootView().getHeight();
        display.setHeight(height / 2);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertFalse(String.valueOf(lastJs(web)).contains("onKeyboardClose"));
        display.setHeight(height);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertTrue(lastJs(web).contains("\"method\":\"onKeyboardClose\""));
    }

    @Test
    public void firstBackOnlyWarns() throws Exception {
        MainActivity m = main("13800001007", 1);
        // A single Back press must only warn and leave the activity running.
        m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(m.isFinishing());
    }
}

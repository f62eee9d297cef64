/*
 * Covers app start-up and the launch screen's routing. With no token it opens welcome, with a
 * named user's token it opens main, and for an unnamed user it opens profile completion with role
 * and user data as extras. Launch also loads server configuration into the AppInfo singleton.
 * Timeouts can come from system properties, and fixed defaults apply when the server is
 * unreachable, returns an error, or returns null. The defaults test stops the shared server, so it
 * must restart it on the same port and republish the storage settings for the tests that follow.
 */
package com.welbevia.longzmdyw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.welbevia.datalibrary.DataManager;
import com.welbevia.datalibrary.respresult.UserResult;
import com.welbevia.datalibrary.util.SysUtil;
import com.welbevia.longzmdyw.util.App;
import com.welbevia.longzmdyw.view.CompleteInfoActivity;
import com.welbevia.longzmdyw.view.LaunchActivity;
import com.welbevia.longzmdyw.view.MainActivity;
import com.welbevia.longzmdyw.view.WelcomeActivity;
import com.welbevia.utillibrary.AppInfo;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.server.ApiServer;
import standin.storage.StorageServer;

public class LaunchTest extends AppTestBase {
    @Test
    public void appStartsInItsProcess() {
        assertSame(app(), App.getInstance());
        assertEquals("customer", AppInfo.getInstance().getBuildType());
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // A created and resumed activity raises the app's reference count, and stopping it brings
        // the count back to zero.
        assertEquals(1, App.getInstance().getRefCount());
        welcome.pause().stop();
        assertEquals(0, App.getInstance().getRefCount());
    }

    @Test
    public void withoutSessionGoesToWelcomeWithServerConfig() throws Exception {
        // Set before launch reads the configuration and cleared in finally, so no other test
        // inherits them.
        System.setProperty("longzmdyw.api.musicTimeout", "12");
        System.setProperty("longzmdyw.api.xianshengTimeout", "45");
        try {
            assertEquals(WelcomeActivity.class.getName(), launch().getComponent().getClassName());
        } finally {
            System.clearProperty("longzmdyw.api.musicTimeout");
            System.clearProperty("longzmdyw.api.xianshengTimeout");
        }
        AppInfo info = AppInfo.getInstance();
        String base = server.baseUrl();
        assertEquals(base + "files", info.getQiNiuUrl());
        // The base URL is stored without the trailing slash that the server's baseUrl carries.
        assertEquals(base.substring(0, base.length() - 1), info.getBaseUrl());
        assertEquals(base + "h5/teacher/index.html", info.getTeacherUrl());
        assertEquals(base + "h5/student/index.html", info.getStudentUrl());
        assertEquals(base + "h5/agreement.html", info.getUserAgreementUrl());
        assertEquals(12, info.getMusicTimeout());
        assertEquals(45, info.getXianshengTimeout());
    }

    @Test
    public void namedUserGoesToMain() throws Exception {
        String token = signIn("13800000001", 1, "张三");
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals(token, AppInfo.getInstance().getX_token());
        assertEquals("13800000001", AppInfo.getInstance().getUserPhone());
    }

    @Test
    public void unnamedUserGoesToComplete() throws Exception {
        signIn("13800000002", 2, null);
        Intent next = launch();
        assertEquals(CompleteInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("login_type", 0));
        assertEquals("13800000002",
                ((UserResult.UserInfoBean) next.getSerializableExtra("login_data")).getPhone());
    }

    @Test
    public void unknownTokenGoesToWelcome() throws Exception {
        DataManager.saveUserPref(app(), "token", "expired");
        assertEquals(WelcomeActivity.class.getName(), launch().getComponent().getClassName());
        // The unknown token still stays in AppInfo even though launch falls back to welcome.
        assertEquals("expired", AppInfo.getInstance().getX_token());
    }

    // Fixed defaults: server unreachable, then HTTP 500 with a non-JSON body, then HTTP 200 "null"
    @Test
    public void configDefaultsWithoutServerValues() throws Exception {
        int port = server.port();
        // With the server stopped, the first round sees an unreachable host.
        server.stop();
        try {
            assertConfigDefaults();
            for (String[] reply : new String[][]{{"500", "oops"}, {"200", "null"}}) {
                // A bare server bound to the same port, so the app's configured address reaches
                // it. Each reply pair is a status and a body.
                HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                other.createContext("/", ex -> {
                    byte[] body = reply[1].getBytes();
                    // Connection: close asks the client not to reuse the connection, so the next
                    // round's fresh server receives the next request.
                    ex.getResponseHeaders().set("Connection", "close");
                    ex.sendResponseHeaders(Integer.parseInt(reply[0]), body.length);
                    ex.getResponseBody().write(body);
                    ex.close();
                });
                other.start();
                try {
                    assertConfigDefaults();
                } finally {
                    other.stop(0);
                }
            }
        } finally {
            // Restart on the same port, then publish the storage settings as system properties
            // again, restoring the state the other tests use.
            server = ApiServer.start(port);
            System.getProperties().putAll(StorageServer.start(server).settings());
        }
    }

    private static void assertConfigDefaults() throws Exception {
        Field instance = AppInfo.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulls the AppInfo singleton, so getInstance builds a new one and no earlier
        // configuration survives into the check.
        instance.set(null, null);
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // Advances the paused main looper by 1.1 seconds so launch work queued with a delay can
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        AppInfo info = AppInfo.getInstance();
        // The music timeout turns non-zero only once configuration has been applied, which marks
        // the point to start checking.
        waitFor(() -> info.getMusicTimeout() != 0);
        assertEquals("http://cdn.example", info.getQiNiuUrl());
        assertEquals(SysUtil.BASE_URL, info.getBaseUrl());
        assertEquals(SysUtil.getTeatherBaseUrl(), info.getTeacherUrl());
        assertEquals(SysUtil.getStudentBaseUrl(), info.getStudentUrl());
        assertEquals("https://m.example/terms.html", info.getUserAgreementUrl());
        assertEquals(5, info.getMusicTimeout());
        assertEquals(30, info.getXianshengTimeout());
    }
}

/*
 * Tests the app's HTTP client against the test server. A session ended on the server shows up as a
 * toast after the main screen's validity check. DataManager requests send each outcome to one of
 * three BaseCallback hooks. The test object subscribes to EventBus, so every SignInOtherDeviceMsg
 * code posted while requests run is collected in order. That lets the test check that both the
 * success reply and the 401 reply announced their codes.
 */
package com.welbevia.longzmdyw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welbevia.datalibrary.DataManager;
import com.welbevia.datalibrary.client.BaseCallback;
import com.welbevia.datalibrary.eventbusmsg.SignInOtherDeviceMsg;
import com.welbevia.datalibrary.respresult.UserResult;
import com.welbevia.datalibrary.util.SysUtil;
import com.welbevia.longzmdyw.model.MainModel;
import com.welbevia.longzmdyw.presenter.MainPresenter;
import com.welbevia.longzmdyw.view.MainActivity;
import com.welbevia.utillibrary.AppInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ClientTest extends AppTestBase {
    /**
     * Copy-on-write because the list is written from whichever thread posts the event and read
     * afterwards by the test thread in assertEquals.
     */
    private final List<Integer> codes = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onCode(SignInOtherDeviceMsg msg) {
        codes.add(msg.getCode());
    }

    @Test
    public void endedSessionCheckToastsServerMessage() throws Exception {
        String token = signIn("13800000011", 1, "李四");
        MainActivity main = open(launch());
        // Ending the session on the server first means the token held by the open main screen is
        // no longer accepted, so isEffective has to report expiry.
        post("logOut", token, new JSONObject());
        // The model is built directly, so the validity check runs once, on demand. The activity
        // fills each role the two constructors ask for.
        new MainModel(new MainPresenter(main, main), main).isEffective(main);
        waitFor(() -> "登录状态已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    // 200 with the body, non-200 with the JSON error body as E, failure; every JSON code posted
    @Test
    public void callbackPathsAndCodeEvents() throws Exception {
        // Registration has to come before the requests, or the codes posted for them are never
        // collected.
        EventBus.getDefault().register(this);
        AppInfo.getInstance().setBaseUrl(SysUtil.BASE_URL);
        AppInfo.getInstance().setX_token(signIn("13800000012", 2, "王五"));
        Object[] ok = getUserData(false);
        assertEquals("200", ok[0]);
        assertEquals("王五", ((UserResult) ok[1]).getUserInfo().getName());
        // An unknown token turns the same GET into a 401. Its JSON error body is parsed into a
        // UserResult and handed to onNon200Resp.
        AppInfo.getInstance().setX_token("stale");
        Object[] denied = getUserData(false);
        assertEquals("non200", denied[0]);
        assertEquals(401, ((UserResult) denied[1]).getCode());
        assertEquals("登录状态已过期，请重新登录", ((UserResult) denied[1]).getMessage());
        // One event per JSON reply so far, in request order: 200 from the first call, then 401.
        assertEquals(List.of(200, 401), codes);
        // The POST path looks for a getUserData taking a RequestBody. That lookup fails before
        // anything is sent, so the reflection error goes to onFailure.
        Object[] failed = getUserData(true);
        assertEquals("failure", failed[0]);
        assertTrue(failed[1] instanceof NoSuchMethodException);
    }

    // asPost: getUserData has no RequestBody parameter, so the call can't be made
    private static Object[] getUserData(boolean asPost) {
        // Slot 0 holds the path taken and slot 1 holds what that hook received. Each hook writes
        // slot 1 first, so by the time slot 0 is non-null the payload is already there for the
        // waiting thread.
        Object[] out = new Object[2];
        BaseCallback<UserResult> callback = new BaseCallback<UserResult>() {
            @Override
            protected void on200Resp(UserResult body) {
                out[1] = body;
                out[0] = "200";
            }

            @Override
            protected void onNon200Resp(UserResult result) {
                out[1] = result;
                out[0] = "non200";
            }

            @Override
            protected void onFailure(Throwable t) {
                out[1] = t;
                out[0] = "failure";
            }
        };
        if (asPost) {
            DataManager.sendPostHttpRequest("getUserData", new String[]{}, callback);
        } else {
            DataManager.sendGetHttpRequest("getUserData", new String[]{}, callback);
        }
        // Blocks until any one of the three hooks has run.
        waitFor(() -> out[0] != null);
        return out;
    }
}

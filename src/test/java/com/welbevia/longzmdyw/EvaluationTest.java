/*
 * Checks the bridge between the main screen's web page and the native recording and scoring
 * engine. Page calls under the xiansheng namespace start and stop a MediaRecorder take. The
 * engine's result returns to the page as a script calling a handler with a method name and a data
 * array, which pageCall parses. The engine and recorder are private, so they are read by
 * reflection to see when the engine exists or has been rebuilt and when the recorder is gone.
 * Engine errors either go to the page or cause the engine to be replaced.
 */
package com.welbevia.longzmdyw;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;

import com.welbevia.longzmdyw.view.MainActivity;
import com.welbevia.utillibrary.AppInfo;
import com.xs.SingEngine;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import wendu.dsbridge.DWebView;

public class EvaluationTest extends AppTestBase {
    private MainActivity main;
    private DWebView web;

    private void openMain(String phone) throws Exception {
        signIn(phone, 1, "赵六");
        main = open(launch());
        web = main.findViewById(R.id.dwebview);
        // Recording and file access need these permissions before the first take.
        shadowOf(app()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, RECORD_AUDIO);
        // The engine only appears some time after launch, and takes can't start until it exists.
        waitFor(() -> engine() != null);
    }

    private SingEngine engine() {
        return ReflectionHelpers.getField(main, "mSingEngine");
    }

    private int recorderState() {
        MediaRecorder r = ReflectionHelpers.getField(ReflectionHelpers.getField(main, "mRecoderUtils"), "mediaRecorder");
        // -1 means no recorder object is held, which take expects once stopRecord has run.
        return r == null ? -1 : shadowOf(r).getState();
    }

    /** The page's handler call {"method", "data"} from the last script. */
    private JSONObject pageCall() throws Exception {
        String js = lastJs(web);
        // Takes the text between the first '(' and the last ')', so a script such as
        // handler({...}) yields its JSON argument even when that JSON contains parentheses.
        return new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
    }

    /** One take from startRecord to stopRecord; returns the request in the result the page got. */
    private JSONObject take(JSONObject start) throws Exception {
        callNative(web, "xiansheng.startRecord", start);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorderState());
        callNative(web, "xiansheng.stopRecord", new JSONObject());
        assertEquals(-1, recorderState());
        JSONObject call = pageCall();
        assertEquals("oralEvaluatingDidEndWithResult", call.getString("method"));
        JSONObject result = call.getJSONArray("data").getJSONObject(0);
        // Asks for the take's WAV path by its tokenId. The path lands in AppInfo, and the file
        // must already exist there.
        callNative(web, "xiansheng.getRecordPath", new JSONObject().put("tokenId", result.getString("tokenId")));
        assertTrue(new File(AppInfo.getInstance().getLocalPath()).isFile());
        return result.getJSONObject("request");
    }

    @Test
    public void takeResultReachesPageWithRequest() throws Exception {
        openMain("13800000301");
        // oralType 9 becomes a sing.sight request. rank and precision pass through unchanged, and
        // each answerArray entry becomes an lm item with that text, so index 1 is "re".
        JSONObject sing = take(new JSONObject().put("oralType", "9").put("rank", "4").put("precision", "0.5")
                .put("answerArray", new JSONArray().put("do").put("re")));
        assertEquals("sing.sight", sing.getString("coreType"));
        assertEquals("4", sing.getString("rank"));
        assertEquals("0.5", sing.getString("precision"));
        assertEquals("re", sing.getJSONArray("lm").getJSONObject(1).getString("text"));
        // oralType 2 with text becomes en.sent.score. openFeed maps to feedback, and rank comes
        // out as 100 even though none was passed.
        JSONObject sentence = take(new JSONObject().put("oralType", "2").put("oralContent", "Good morning").put("openFeed", "1"));
        assertEquals("en.sent.score", sentence.getString("coreType"));
        assertEquals("Good morning", sentence.getString("refText"));
        assertEquals("1", sentence.getString("feedback"));
        assertEquals(100, sentence.getInt("rank"));
    }

    @Test
    public void recordPathStaysInRecordTemp() throws Exception {
        openMain("13800000302");
        callNative(web, "xiansheng.getRecordPath", new JSONObject().put("tokenId", "abc"));
        String path = new File(main.getFilesDir(), "record_temp/abc.wav").getPath();
        assertEquals(path, AppInfo.getInstance().getLocalPath());
        // A tokenId containing a parent-directory step leaves the stored path unchanged, so the
        // path never leaves record_temp.
        callNative(web, "xiansheng.getRecordPath", new JSONObject().put("tokenId", "../x"));
        assertEquals(path, AppInfo.getInstance().getLocalPath());
    }

    @Test
    public void engineErrorsReachPageOrRebuildEngine() throws Exception {
        openMain("13800000303");
        // Code 16385 is reported to the page as an evaluation error.
        main.onEnd(16385, "连接服务器失败");
        assertEquals("oralEvaluatingDidEndError", pageCall().getString("method"));
        SingEngine first = engine();
        main.onEnd(60001, "引擎失效");
        // Code 60001 replaces the engine instead. The new one is detected by reference inequality
        // with the old.
        waitFor(() -> engine() != first);
        // front VAD timeout: take dropped and recording stopped, so stopRecord brings no result
        callNative(web, "xiansheng.startRecord", new JSONObject().put("oralType", "1").put("oralContent", "cat").put("openFeed", "0"));
        main.onFrontVadTimeOut();
        // Reads the script left by the timeout before stopRecord runs.
        lastJs(web);
        assertEquals(-1, recorderState());
        callNative(web, "xiansheng.stopRecord", new JSONObject());
        assertEquals("oralEvaluatingDidEndError", pageCall().getString("method"));
    }
}

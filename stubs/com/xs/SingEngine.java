// Stand-in for the XianSheng evaluation SDK (a cloud scoring service, not rebuilt here): keeps the
// settings, runs a take from start to stop and writes it as <wavPath><tokenId>.wav. There is no
// microphone here, so the take is silence as long as it lasted; no score is made up, the result
// carries only the tokenId, the request and the take's length. Callbacks run on the caller's thread.
package com.xs;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.constraint.CoreProvideTypeEnum;
import com.constraint.OffLineSourceEnum;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * This stub only ever calls onReady, onBegin, onRecordStop and onResult on the listener. Volume,
 * buffer, VAD-timeout and onEnd callbacks never fire, unlike in the recording SDK.
 */
public class SingEngine extends BaseSingEngine {
    private static final String TAG = "SingEngine";
    private static final int SAMPLE_RATE = 16000;

    private OnRealTimeResultListener listener;
    private CoreProvideTypeEnum serverType;
    private OffLineSourceEnum offLineSource;
    private String wavPath;
    private int serverTimeout;
    private JSONObject cfg;
    private JSONObject startCfg;
    private JSONObject request;
    private long startTime = -1; // -1: no take running

    public static SingEngine newInstance(Context context) {
        return new SingEngine();
    }

    public void setListener(OnRealTimeResultListener listener) {
        this.listener = listener;
    }

    public void setServerType(CoreProvideTypeEnum serverType) {
        this.serverType = serverType;
    }

    public void setWavPath(String wavPath) {
        this.wavPath = wavPath;
    }

    public void setOffLineSource(OffLineSourceEnum offLineSource) {
        this.offLineSource = offLineSource;
    }

    public void setServerTimeout(int serverTimeout) {
        this.serverTimeout = serverTimeout;
    }

    public JSONObject buildInitJson(String appKey, String secretKey) {
        JSONObject json = new JSONObject();
        try {
            json.put("appKey", appKey).put("secretKey", secretKey);
        } catch (JSONException e) {
            Log.e(TAG, "buildInitJson " + e);
        }
        return json;
    }

    public void setNewCfg(JSONObject cfg) {
        this.cfg = cfg;
    }

    /**
     * The keys and cfg set earlier are never checked or sent anywhere. onReady is reported before
     * createEngine returns.
     */
    public void createEngine() {
        Log.i(TAG, "createEngine serverType = " + serverType + ", source = " + offLineSource
                + ", timeout = " + serverTimeout + ", wavPath = " + wavPath);
        listener.onReady();
    }

    public JSONObject buildStartJson(String userId, JSONObject request) {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId).put("request", request);
        } catch (JSONException e) {
            Log.e(TAG, "buildStartJson " + e);
        }
        return json;
    }

    public void setStartCfg(JSONObject startCfg) {
        this.startCfg = startCfg;
    }

    public void start() {
        request = startCfg.optJSONObject("request");
        startTime = SystemClock.elapsedRealtime();
        listener.onBegin();
    }

    public void stop() {
        // A stop with no running take only logs a warning. The listener gets no onEnd or other
        // callback.
        if (startTime < 0) {
            Log.w(TAG, "stop: no take running");
            return;
        }
        long waveTime = SystemClock.elapsedRealtime() - startTime;
        startTime = -1;
        listener.onRecordStop();
        String tokenId = UUID.randomUUID().toString().replace("-", "");
        try {
            writeSilentWav(new File(wavPath + tokenId + ".wav"), waveTime);
            JSONObject result = new JSONObject();
            result.put("tokenId", tokenId).put("request", request).put("wavetime", waveTime);
            listener.onResult(result);
        } catch (IOException | JSONException e) {
            Log.e(TAG, "stop: take not saved " + e);
        }
    }

    public void cancel() {
        startTime = -1;
        Log.i(TAG, "cancel: take dropped");
    }

    /** 16-bit mono PCM WAV at 16000 Hz holding waveTime ms of silence. */
    private static void writeSilentWav(File file, long waveTime) throws IOException {
        file.getParentFile().mkdirs();
        int dataLen = (int) (SAMPLE_RATE * waveTime / 1000) * 2;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataLen).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(dataLen);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(new byte[dataLen]);
        }
    }
}

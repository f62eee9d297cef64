/*
 * Lets WebView JavaScript drive native speech-evaluation recording. Each bridge method casts its
 * argument to a JSONObject and reads keys from it. reinit, startRecord and stopRecord pass work to
 * the onListener set through setListener; startRecord first asks for storage and record-audio
 * permissions. getRecordPath builds a per-token .wav path and stores it in the shared AppInfo
 * singleton. The playback and base64 methods only read keys and log.
 */
package com.welbevia.longzmdyw.webnative;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.welbevia.longzmdyw.R;
import com.welbevia.utillibrary.AppInfo;
import com.welbevia.utillibrary.AppLog;
import com.welbevia.utillibrary.util.ToastUtils;
import com.xs.utils.AiUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 讯神评测接口，此类主要供给 js 调用
 */
public class JsXianShengApi {

    /**
     * Last path accepted by getRecordPath; a rejected tokenId leaves the previous value in place.
     */
    private String tempPath;
    private Activity activity;
    /**
     * Stays null until setListener is called; each forwarding call checks it and silently does
     * nothing while it is null.
     */
    private onListener listener;

    public JsXianShengApi(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void reinit(Object arguments) throws JSONException {
        // The argument must be a JSONObject or the cast throws ClassCastException; getString
        // throws JSONException when a key is missing.
        JSONObject jsonObject = (JSONObject) arguments;
        String appKey = jsonObject.getString("appKey");
        String secretKey = jsonObject.getString("secretKey");
        AppLog.d("重新初始化 appKey = " + appKey);
        if (listener != null) {
            listener.reinit(appKey, secretKey);
        }
    }

    @JavascriptInterface
    public void stopRecord(Object arguments) {
        AppLog.d("停止录音");
        if (listener != null) {
            listener.stopXSRecord();
        }
    }

    /**
     * 评测：开始录音
     */
    @JavascriptInterface
    public void startRecord(Object arguments) throws JSONException {
        // Declared final so the permission callback can capture it; the JSON reaches startXSRecord
        // only after every requested permission is granted.
        final JSONObject jsonObject = (JSONObject) arguments;
        AppLog.i("startRecord = " + jsonObject.toString());
        XXPermissions.with(activity)
                .permission(Permission.Group.STORAGE)
                .permission(Permission.RECORD_AUDIO)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        AppLog.i("isAll = " + isAll);
                        // isAll is false when only some permissions were granted; the listener is
                        // then told to stop instead of start.
                        if (isAll) {
                            if (listener != null) {
                                listener.startXSRecord(jsonObject);
                            }
                        } else {
                            if (listener != null) {
                                listener.stopXSRecord();
                            }
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        AppLog.e("quick = " + quick);
                        // Denial stops recording the same way a partial grant does, before the
                        // user is told why.
                        if (listener != null) {
                            listener.stopXSRecord();
                        }
                        if (quick) {
                            //如果是被永久拒绝就就跳转到应用权限系统设置页面
                            ToastUtils.show(activity, activity.getResources().getString(R.string.util_permanent_permissions_fail));
                            XXPermissions.gotoPermissionSettings(activity);
                        } else {
                            ToastUtils.show(activity, activity.getResources().getString(R.string.util_permissions_fail));
                        }
                    }
                });
    }

    /**
     * 评测：播放录音（目前只记录日志）
     *
     * @param arguments tokenId,volume
     */
    @JavascriptInterface
    public void startPlayRecord(Object arguments) throws JSONException {
        JSONObject jsonObject = (JSONObject) arguments;
        String tokenId = jsonObject.getString("tokenId");
        // Both keys are required even though they are only logged; a missing one throws
        // JSONException back to the caller.
        String volume = jsonObject.getString("volume");
        AppLog.d("开始播放录音 tokenId = " + tokenId + "，volume = " + volume);
    }

    @JavascriptInterface
    public void stopPlayRecord(Object arguments) {
        AppLog.d("停止播放录音");
    }

    /**
     * 获取录音储存路径
     *
     * @param arguments tokenId
     */
    @JavascriptInterface
    public String getRecordPath(Object arguments) throws JSONException {
        JSONObject jsonObject = (JSONObject) arguments;
        String tokenId = jsonObject.getString("tokenId");
        //添加录音储存路径
        String recordDir = AiUtil.getFilesDir(activity.getApplicationContext()).getPath()
                + "/record_temp/";
        // Example: tokenId "abc" gives <filesDir>/record_temp/abc.wav.
        String recordPath = recordDir + tokenId + ".wav";
        // A tokenId such as "../x" gives <filesDir>/record_temp/../x.wav, which resolves to
        // <filesDir>/x.wav and fails the prefix check, so nothing is stored.
        if (!isInsideDir(new File(recordDir), new File(recordPath))) {
            AppLog.e("录音路径无效 tokenId = " + tokenId);
            return "";
        }
        tempPath = recordPath;
        // The accepted path goes into the shared singleton, where other code can read it through
        // getLocalPath.
        AppInfo.getInstance().setLocalPath(tempPath);
        AppLog.d("获取录音路径 = " + tempPath);
        return "";
    }

    /**
     * 获取录音字符串（目前返回空字符串）
     *
     * @param arguments tokenId
     */
    @JavascriptInterface
    public String getRecordBase64StringData(Object arguments) throws JSONException {
        JSONObject jsonObject = (JSONObject) arguments;
        // The value is discarded, but the call still throws JSONException when tokenId is absent.
        jsonObject.getString("tokenId");
        AppLog.d("获取录音 base64 字符串");
        return "";
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // Canonical paths resolve ".." and symlinks. The trailing separator stops a sibling
            // such as record_temp2 from matching the prefix. An IOException counts as outside.
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    public void setListener(onListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host: reinit receives the new keys, startXSRecord receives the raw JS
     * arguments, and stopXSRecord is used both for explicit stops and for permission failures.
     */
    public interface onListener {
        void reinit(String appKey, String secretKey);

        void startXSRecord(JSONObject jsonObject);

        void stopXSRecord();
    }
}

/*
 * Exposes general native functions to the web page and hands tasks that need host UI to the
 * onListener implementation: avatar picking, the date picker, logout, clearing keep-screen-on,
 * payment and WeChat sharing. Yes/no answers such as the microphone permission and WeChat checks
 * go back as the strings "1" or "0". Key/value storage goes through DataManager user preferences,
 * and empty or "null" values are normalised to "". Each method receives its argument as an Object
 * and either casts it to JSONObject or uses its string form, so a JSONObject-based method throws
 * ClassCastException on any other type.
 */
package com.welbevia.longzmdyw.webnative;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.welbevia.datalibrary.DataManager;
import com.welbevia.datalibrary.respresult.AudioNativePersistenceInfo;
import com.welbevia.datalibrary.util.PublicMethodUtils;
import com.welbevia.longzmdyw.R;
import com.welbevia.utillibrary.AppLog;
import com.welbevia.utillibrary.util.AppUtils;
import com.welbevia.utillibrary.util.ImageUtils;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

/**
 * 公共的基础方法
 */
public class JsBaseApi {

    private Activity activity;
    private onListener listener;


    public JsBaseApi(Activity activity) {
        this.activity = activity;
    }

    public void setListener(onListener listener) {
        this.listener = listener;
    }

    public interface onListener {

        /**
         * 选择头像
         */
        void onSetPic(CompletionHandler<String> handler);

        /**
         * 选择时间
         */
        void selectedDate();

        /**
         * 退出登陆
         */
        void loginOut();

        /**
         * 取消屏幕常亮
         */
        void setScreenDisabled();

        /**
         * 支付当前商品
         */
        void paymentOrder(String productID);

        /**
         * 微信分享
         */
        String shareWeiXin(String pathType, String contentType, String title, String describe, String urlString);

    }


    /**
     * 检测麦克风权限
     */
    @JavascriptInterface
    public String checkOpenMicrophonePermissionSeting(final Object jsonString) {
        // The boolean is encoded as "1" for granted and "0" otherwise.
        boolean visiable = PublicMethodUtils.getRecordPermission(activity);
        AppLog.i("检查麦克风权限 = " + visiable);
        if (visiable) {
            return "1";
        } else {
            return "0";
        }
    }


    /**
     * 设置状态栏颜色
     */
    @JavascriptInterface
    public void setStatusBarBackgroundColor(final Object jsonString) {
        // The colour text is prefixed with "#", so "FF0000" becomes "#FF0000".
        String hexString = "#" + jsonString.toString();
        AppLog.i("设置状态栏颜色 = " + hexString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });

    }

    /**
     * 校验订单
     */
    @JavascriptInterface
    public void requsetVerifyAllOrderData(final Object jsonString) {
        AppLog.i("requsetVerifyAllOrderData----------");

    }


    /**
     * 打开外部app
     */
    @JavascriptInterface
    public String openURL(final Object jsonObject) throws JSONException {
        // Only the Url field is read, and it is returned to the page unchanged.
        String url = ((JSONObject) jsonObject).getString("Url");
        AppLog.i("打开外部app = " + url);
        return url;
    }

    /**
     * 打电话
     */
    @JavascriptInterface
    public void callPhone(final Object jsonObject) throws JSONException {
        String phoneNum = ((JSONObject) jsonObject).getString("phoneNum");
        AppLog.i("打电话 = " + phoneNum);

        // The call is placed only when the permission check succeeds; otherwise the method returns
        // silently.
        if (PublicMethodUtils.getCallPermission(activity)) { //同意赋予拨打电话权限
            AppUtils.callPhone(activity, phoneNum);
        }
    }

    /**
     * 选取头像
     */
    @JavascriptInterface
    public void selectPicMethodAndCallBack(final Object jsonObject, CompletionHandler<String> handler) throws JSONException {
        AppLog.i("选取头像");

        if (listener != null) {
            // The handler is passed on so the host can send the chosen image back to the page
            // later.
            listener.onSetPic(handler);
        }
    }

    /**
     * 客户端数据存储-- 持久化
     */
    @JavascriptInterface
    public String setNativePersistence(final Object parms) throws JSONException {

        AudioNativePersistenceInfo info = new Gson().fromJson(String.valueOf(parms), AudioNativePersistenceInfo.class);
        String key = info.getKey();
        String value = info.getValue();

        // Empty values and the literal text "null" are both stored as "".
        if (TextUtils.isEmpty(value) || "null".equals(value)) {
            value = "";
        }

        AppLog.d("设置客户端持久化数据  key = " + key + "， value = " + value);
        // For the key noInterNet the page's value is discarded and replaced by the Base64 of the
        // bundled drawable webview_no_network.
        if ("noInterNet".equals(key)) { //断网图片base 64
            Bitmap mBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.webview_no_network);
            value = ImageUtils.bitmapToBase64(mBitmap);
        }

        DataManager.saveUserPref(activity, key, value);

        // The method returns "succeed" whenever the save call returns without throwing.
        return "succeed";
    }

    /**
     * 获取客户端持久化
     */
    @JavascriptInterface
    public String getNativePersistence(final Object parms) {

        String value;
        // An empty key returns "" without reading storage.
        if (TextUtils.isEmpty(parms.toString())) {
            value = "";
        } else {
            value = DataManager.getStringUserPref(activity, String.valueOf(parms));
        }

        // A stored "null" string or a missing value reaches the page as "", matching the
        // normalisation used when saving.
        if (TextUtils.isEmpty(value) || "null".equals(value)) {
            value = "";
        }

        AppLog.d("读取客户端持久化数据  key = " + parms + "， value = " + value);

        return value;
    }

    /**
     * 移除前后台监听
     */
    @JavascriptInterface
    public void removeObserverForForegroundAndBackground(final Object parms) {
        AppLog.i("移除前后台监听  = " + parms.toString());
    }

    /**
     * 添加 前后台监听
     */
    @JavascriptInterface
    public void addObserverForForegroundAndBackground(final Object parms) {
        AppLog.i("添加前后台监听  = " + parms.toString());
    }


    /**
     * 判断是否安装了微信
     */
    @JavascriptInterface
    public String checkIsWXAppInstalled(final Object parms) {
        boolean wxBoolean = AppUtils.isWeixinAvilible(activity);
        AppLog.i("判断是否安装了微信 = " + wxBoolean);
        if (wxBoolean) {
            return "1";
        } else {
            return "0";
        }
    }

    /**
     * 微信分享
     */
    @JavascriptInterface
    public String nativeForWechatShareRequestWithParams(final Object parms) throws JSONException {
        JSONObject json = (JSONObject) parms;

        // All five fields are required; a missing one throws JSONException before the host is
        // called.
        String pathType = json.getString("pathType");
        String contentType = json.getString("contentType");
        String title = json.getString("title");
        String describe = json.getString("describe");
        String urlString = json.getString("urlString");

        if (listener != null) {
            // The host's return value is discarded, and the page always receives "succeed".
            listener.shareWeiXin(pathType, contentType, title, describe, urlString);
        }
        return "succeed";
    }


    /**
     * 显示时间选择器
     */
    @JavascriptInterface
    public void getNativeDatePickView(final Object parms) {
        AppLog.i("显示时间选择器");
        if (listener != null) {
            listener.selectedDate();
        }
    }

    /**
     * 复制文本
     */
    @JavascriptInterface
    public void copyTextMethod(final Object parms) throws JSONException {

        // The text to copy is read from copyText; a missing field throws JSONException.
        String text = ((JSONObject) parms).getString("copyText");
        AppLog.i("复制文本");
        AppUtils.copyText(activity, text);
    }


    /**
     * 退出登录
     */
    @JavascriptInterface
    public void touchLogOut(final Object parms) {
        AppLog.i("退出登录");
        if (listener != null) {
            listener.loginOut();
        }
    }


    /**
     * 屏幕常亮
     */
    @JavascriptInterface
    public void setScreenTimerDisabledIsYes(final Object parms) {
        AppLog.i("屏幕常亮");
        // Window flags must be changed on the UI thread, while JavascriptInterface methods are
        // invoked on a WebView background thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });

    }

    /**
     * 非屏幕常亮
     */
    @JavascriptInterface
    public void setScreenTimerDisabledIsNo(final Object parms) {

        // Clearing keep-screen-on is left to the host, whereas setting it is done directly here.
        if (listener != null) {
            listener.setScreenDisabled();
        }
    }

    /**
     * 支付
     */
    @JavascriptInterface
    public void requestNativeProductsWithParams(final Object parms) throws JSONException {
        AppLog.i("支付内购 = " + parms.toString());
        // Only productId is read; other fields in the argument appear only in the log line above.
        String productId = ((JSONObject) parms).getString("productId");

        if (listener != null) {
            listener.paymentOrder(productId);
        }
    }

    /**
     * 移除内购监听
     */
    @JavascriptInterface
    public void removeInPurchaseTransaction(final Object parms) throws JSONException {
        AppLog.i("移除内购监听 = " + parms.toString());

    }

}

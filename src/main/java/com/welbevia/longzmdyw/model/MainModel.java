/*
 * Does the main screen's network work: Qiniu uploads of picture or audio files, a payment request
 * that posts a JSON order and returns a charge string, and calls for logout, a validity check,
 * user data and a public upload token. Results reach the view through the MainPresenter passed in;
 * isEffective shows a toast instead and getUserData only logs. The upload token is shared state:
 * getUploadToken writes it into the AppInfo singleton and uploadImg2QiNiu reads it from there as
 * each upload starts. Payment runs in an AsyncTask, so the HTTP POST happens off the main thread
 * and the presenter is called back on it.
 */
package com.welbevia.longzmdyw.model;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.welbevia.datalibrary.DataManager;
import com.welbevia.datalibrary.client.BaseCallback;
import com.welbevia.datalibrary.postreq.PaymentReq;
import com.welbevia.datalibrary.respresult.BaseResult;
import com.welbevia.datalibrary.respresult.QiniuJson;
import com.welbevia.datalibrary.respresult.UploadTokenResult;
import com.welbevia.datalibrary.respresult.UserResult;
import com.welbevia.longzmdyw.presenter.MainPresenter;
import com.welbevia.utillibrary.AppInfo;
import com.welbevia.utillibrary.AppLog;
import com.welbevia.utillibrary.Keys;
import com.welbevia.utillibrary.util.ToastUtils;
import com.welbevia.utillibrary.util.statusbar.DateUtil;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the presenter that receives results and one UploadManager that is built in the constructor
 * and reused for every upload.
 */
public class MainModel {
    private MainPresenter presenter;
    private UploadManager uploadManager;
    private Activity activity;

    public MainModel(MainPresenter presenter, Activity activity) {
        this.presenter = presenter;
        this.activity = activity;
        // The manager is built once here, so these timeout, HTTPS and zone settings apply to every
        // upload this model makes.
        Configuration config = new Configuration.Builder()
                .connectTimeout(10)// 链接超时
                .useHttps(true)// 是否使用https上传域名
                .responseTimeout(60)// 服务器响应超时
                .zone(FixedZone.zone0)
                .build();

        // 重用uploadManager。一般地，只需要创建一个uploadManager对象
        uploadManager = new UploadManager(config);
    }

    /**
     * 在这个方法中，携带的拍照res可能有两个 图片 和 音频
     * @param uri
     */
    public void uploadImg2QiNiu(String uri, final boolean isPic) {
        // The object key is generated here and not taken from the file, so two uploads get
        // distinct keys only if DateUtil returns different values for them.
        final String key = isPic ? DateUtil.getPicTime() : DateUtil.getAudioTime();
        AppLog.w("七牛上传 uri = " + uri + "，七牛上传 key = " + key);
        // The token is read through AppInfo, which getUploadToken writes on success, so the order
        // of those two calls decides which token is sent; the final null passes no extra upload
        // options.
        uploadManager.put(uri, key, AppInfo.getInstance().getPublicUploadToken(), 
                new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject jsonData) {
                AppLog.d("上传是否成功 = " + info.isOK() + "，错误 = " +
                        info.error);
                // Success is decided by info.isOK(): error answers carry a JSON body too. On
                // failure only info.error reaches the presenter.
                if (info.isOK()) {
                    // The reply is parsed into QiniuJson only to read its key; Gson leaves a
                    // missing key field null, and that null is what the presenter would get.
                    QiniuJson data = new Gson().fromJson(jsonData.toString(),
                            QiniuJson.class);
                    AppLog.d("key = " + data.getKey() + "，地址 = " + 
                            jsonData.toString());
                    presenter.getPicAudioSuccess(data.getKey(), isPic);
                } else {
                    presenter.getPicAudioFailed(info.error);
                }
            }
        }, null);
    }

    /**
     * doInBackground posts on a worker thread and returns the raw body or null, then onPostExecute
     * parses it on the main thread and calls exactly one of getPaySuccess or getPayFailed.
     */
    class PaymentTask extends AsyncTask<PaymentReq, Void, String> {
        @Override
        protected String doInBackground(PaymentReq... paymentReqs) {
            // Only the first request is read; paymentOrder always passes exactly one.
            PaymentReq req = paymentReqs[0];
            String data = null;
            try {
                Gson gson = new Gson();
                String json = gson.toJson(req);
                final String base_url = AppInfo.getInstance().getBaseUrl();
                // The body is the Gson form of PaymentReq, so its JSON field names follow that
                // class's fields.
                data = postJson(base_url + "/pingCharge", json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(String data) {
            // Null covers both a caught exception and any HTTP status other than Keys.CODE_200,
            // since postJson returns null for those.
            if (null == data) {
                AppLog.e("请求出错  请检查URL  URL无法获取charge");
                presenter.getPayFailed("支付失败");
            } else {
                AppLog.d("data = " + data);
                try {
                    JSONObject cha = new JSONObject(data);
                    // getString returns the value as text, so a numeric "code": 200 and a string
                    // "200" both match below; a missing code key throws and is handled in the
                    // catch.
                    final String code = cha.getString("code");
                    AppLog.d("code = " + code);
                    // Example: {"code":200,"charge":"c1"} calls getPaySuccess("c1"), while
                    // {"code":"500","message":"busy"} calls getPayFailed("busy").
                    if ("200".equals(code)) {
                        final String charge = cha.getString("charge");
                        AppLog.d("charge = " + charge);
                        presenter.getPaySuccess(charge);
                    } else {
                        // 注意其它网络请求的回调逻辑
                        final String msg = cha.getString("message");
                        AppLog.d("msg = " + msg);
                        presenter.getPayFailed(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppLog.e("error = " + e.toString());
                    presenter.getPayFailed("支付失败");
                }
            }
        }
    }

    /**
     * Sends data as the body of a JSON POST with the x-token header from AppInfo and returns the
     * response body only when the status equals Keys.CODE_200; other statuses return null and I/O
     * errors propagate to the caller.
     */
    private static String postJson(String urlStr, String data) throws IOException {
        URL url = new URL(urlStr);
        AppLog.w("urlStr = " + urlStr + "，url = " + url);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        conn.setConnectTimeout(8000);
        conn.setReadTimeout(8000);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("x-token", AppInfo.getInstance().getX_token());
        conn.setDoOutput(true);
        conn.setDoInput(true);
        // setDoOutput(true) must come before getOutputStream, and opening the stream commits the
        // request, so headers and method have to be set above this line.
        conn.getOutputStream().write(data.getBytes());

        // getResponseCode sends the request and waits for the status; for any non-matching status
        // the body is never read.
        int code = conn.getResponseCode();
        if (code == Keys.CODE_200) {
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
            StringBuilder sb = new StringBuilder();
            String str = null;
            // readLine drops line breaks and lines are appended with no separator, so a multi-line
            // body comes back joined into one line, which JSON parsing still accepts.
            while ((str = br.readLine()) != null) {
                sb.append(str);
            }
            return sb.toString();
        }
        return null;
    }

    /**
     * 支付
     *
     * @param orderNo
     * @param channel
     */
    public void paymentOrder(String orderNo, String channel) {
        // A new PaymentTask is created per call because an AsyncTask instance can be executed only
        // once; a second execute on it throws.
        PaymentReq req = new PaymentReq(orderNo, channel);
        new PaymentTask().execute(req);
    }

    /**
     * 注销
     */
    public void setLoginOut() {
        // On a 200 reply the presenter gets an empty message, on a non-200 reply the server's
        // message; a null result or a transport failure sends nothing to the presenter.
        DataManager.sendPostHttpRequest("logOut", new String[]{}, 
                new BaseCallback<BaseResult>() {
            @Override
            protected void on200Resp(BaseResult baseResult) {
                if (baseResult != null) {
                    presenter.getLoginState("");
                    AppLog.d("on200Resp = " + baseResult.getMessage());
                }
            }

            @Override
            protected void onNon200Resp(BaseResult baseResult) {
                super.onNon200Resp(baseResult);
                // 注销失败
                if (baseResult != null) {
                    presenter.getLoginState(baseResult.getMessage());
                    AppLog.d("onNon200Resp = " + baseResult.getMessage());
                }
            }

            @Override
            protected void onFailure(Throwable throwable) {
                super.onFailure(throwable);
            }
        });
    }

    /**
     * Only a non-200 reply reaches the user, as a toast on the given context; a 200 reply is just
     * logged and failures go to the BaseCallback default.
     */
    public void isEffective(final Context context) {
        DataManager.sendPostHttpRequest("isEffective", new String[]{},
                new BaseCallback<BaseResult>() {
                    @Override
                    protected void on200Resp(BaseResult baseResult) {
                        if (baseResult != null) {
                            AppLog.d("on200Resp = " + baseResult.getMessage());
                        }
                    }

                    @Override
                    protected void onNon200Resp(BaseResult baseResult) {
                        super.onNon200Resp(baseResult);
                        if (baseResult != null) {
                            ToastUtils.show(context, baseResult.getMessage());
                            AppLog.d("onNon200Resp = " + baseResult.getMessage());
                        }
                    }

                    @Override
                    protected void onFailure(Throwable throwable) {
                        super.onFailure(throwable);
                    }
                });
    }

    /**
     * 请求用户的数据
     */
    public void getUserData() {
        // The user data is only logged; the result is neither stored nor passed to the presenter.
        DataManager.sendGetHttpRequest("getUserData", new String[]{},
                new BaseCallback<UserResult>() {
                    @Override
                    protected void on200Resp(UserResult userResult) {
                        AppLog.d("200 成功");
                    }

                    @Override
                    protected void onNon200Resp(UserResult userResult) {
                        super.onNon200Resp(userResult);
                        AppLog.d("onNon200Resp  no200");
                    }

                    @Override
                    protected void onFailure(Throwable throwable) {
                        super.onFailure(throwable);
                        AppLog.d("onFailure 失败");
                    }
                });
    }

    /**
     * 获取上传需要的token
     */
    public void getUploadToken() {
        // On success the token in AppInfo is replaced, and a null result leaves the previous token
        // in place for later uploads.
        DataManager.sendGetHttpRequest("publicUploadToken", new String[]{},
                new BaseCallback<UploadTokenResult>() {
                    @Override
                    protected void on200Resp(UploadTokenResult uploadTokenResult) {
                        AppLog.d("200 成功");
                        if (uploadTokenResult != null) {
                            AppInfo.getInstance().setPublicUploadToken(
                                    uploadTokenResult.getUploadToken());
                        }
                    }

                    @Override
                    protected void onNon200Resp(UploadTokenResult uploadTokenResult) {
                        super.onNon200Resp(uploadTokenResult);
                        // Only code 401 is forwarded, through the same getLoginState path logout
                        // uses; other non-200 codes are left to the BaseCallback default.
                        if (uploadTokenResult != null && uploadTokenResult.getCode() == 401) {    // 已超时
                            presenter.getLoginState(uploadTokenResult.getMessage());
                            AppLog.d("onNon200Resp = " + uploadTokenResult.getMessage());
                        }
                    }

                    @Override
                    protected void onFailure(Throwable throwable) {
                        super.onFailure(throwable);
                        AppLog.d("onFailure 失败");
                    }
                });
    }
}

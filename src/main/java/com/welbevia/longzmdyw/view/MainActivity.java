/*
 * Hosts the app's web pages in a DWebView and answers their bridge calls with native features:
 * avatar capture and crop, payment, sharing, date picking, audio playback with a load timeout,
 * voice recording scored by a SingEngine, and mixing a voice file with background music. Page
 * calls arrive through the three bridge objects registered in onCreate, whose listeners call the
 * presenter, Android APIs or the engine. Results come back through the MainContract.View and
 * BaseActivity callbacks, which either call a page handler with dwebview.callHandler or complete
 * the stored CompletionHandler. Shared state ties the flows together: cHandler is kept until an
 * upload finishes, isBack links a recording start to its single result, and timer with time counts
 * down network audio loading.
 */
package com.welbevia.longzmdyw.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import cafe.adriel.androidaudioconverter.AndroidAudioConverter;
import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.Gson;
import com.welbevia.datalibrary.DataManager;
import com.welbevia.datalibrary.eventbusmsg.XianShengReinitMsg;
import com.welbevia.datalibrary.respresult.AudioTextInfo;
import com.welbevia.datalibrary.util.PublicMethodUtils;
import com.welbevia.datalibrary.util.XSConfig;
import com.welbevia.datalibrary.view.BaseActivity;
import com.welbevia.editaudiolibrary.util.IOUtils;
import com.welbevia.longzmdyw.R;
import com.welbevia.longzmdyw.contract.MainContract;
import com.welbevia.longzmdyw.presenter.MainPresenter;
import com.welbevia.longzmdyw.util.App;
import com.welbevia.longzmdyw.util.AudioMediaUtil;
import com.welbevia.longzmdyw.util.AudioRecoderUtils;
import com.welbevia.longzmdyw.util.InternetUtil;
import com.welbevia.longzmdyw.util.KeyBoardListener;
import com.welbevia.longzmdyw.webnative.JsAVApi;
import com.welbevia.longzmdyw.webnative.JsBaseApi;
import com.welbevia.longzmdyw.webnative.JsXianShengApi;
import com.welbevia.utillibrary.AppInfo;
import com.welbevia.utillibrary.AppLog;
import com.welbevia.utillibrary.Keys;
import com.welbevia.utillibrary.dialog.AlertSheetDialog;
import com.welbevia.utillibrary.dialog.LoadingDialog;
import com.welbevia.utillibrary.dialog.PaymentDialog;
import com.welbevia.utillibrary.util.AppUtils;
import com.welbevia.utillibrary.util.ImageUtils;
import com.welbevia.utillibrary.util.ProviderUtil;
import com.welbevia.utillibrary.util.ToastUtils;
import com.welbevia.utillibrary.util.statusbar.DateUtil;
import com.welbevia.utillibrary.view.KeyboardStateObserver;
import com.pingplusplus.android.Pingpp;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.xs.SingEngine;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;
import wendu.dsbridge.OnReturnValue;

/**
 * Acts as both the presenter's view and the recorder's status listener; the recorder is created in
 * onCreate and started or stopped alongside the SingEngine.
 */
public class MainActivity extends BaseActivity implements MainContract.View, AudioRecoderUtils.OnAudioStatusUpdateListener {

    /**
     * Created in onCreate with this activity as both context and view, so every presenter reply
     * comes back through the get... callbacks below.
     */
    private MainPresenter presenter;
    private DWebView dwebview;
    /**
     * Start page chosen in onCreate from the user role; cookies are written for it on each resume,
     * and isAppPage compares link hosts against its host.
     */
    private String url;
    /**
     * Built from the getQiNiuUrl base plus the uploaded name, e.g. base "b" and name "n" give
     * "b/n"; it is only logged, while the page receives the bare name.
     */
    private String picPath;
    /**
     * User phone plus "_avatar.jpg", so each user's photo always goes to the same file name and a
     * new shot replaces the last one.
     */
    private String imageName;
    private JsBaseApi jsBaseApi;
    private JsXianShengApi jsXianShengApi;
    private JsAVApi jsAVApi;

    /**
     * Compared only with Keys.TYPE_STUDENT; any other value gets the teacher URL.
     */
    private int role;
    /**
     * Holds the page's callback for the most recent avatar or mix request; a later request
     * replaces an earlier one, and getViewQiniuPicAudio completes whichever is stored.
     */
    private CompletionHandler cHandler;
    /**
     * Stays null until getInitSingEngine delivers a non-null engine; stop() checks for null, while
     * start() relies on its catch block.
     */
    private SingEngine mSingEngine = null;
    /**
     * Set false in onStop and back to true in onResume, so each return to the foreground notifies
     * the page only once.
     */
    private boolean isForground = true;//默认在手机前台
    /**
     * Set when a recording starts and cleared when the app goes to the background; otherwise it is
     * only logged.
     */
    private boolean isXSRecord = false;
    /**
     * True from a recording start until either its result is sent to the page or setScreenDisabled
     * stops it, so only one result per start reaches the page.
     */
    private boolean isBack = false;
    /**
     * Camera output file; set when the camera is launched and read again when the camera returns,
     * so both steps use the same path.
     */
    private File tempFile;
    private LoadingDialog loadingDialog;
    // 状态栏高度
    private int statusBarHeight;
    /**
     * Kept from the last synCookies call; removeCookie uses its own local reference.
     */
    private CookieManager cookieManager;
    /**
     * Panel with the refresh button, shown in place of the web view by setDisplay(false) when
     * there is no connection.
     */
    private LinearLayout ll_refresh;
    private Button button_refresh;
    private AudioRecoderUtils mRecoderUtils;

    /**
     * Cookies are cleared and then written again on every resume, so a token that changed while
     * the activity was away is in place before the page makes its next request.
     */
    @Override
    protected void onResume() {
        super.onResume();
        removeCookie(this);
        synCookies(url);
        // Only a return after onStop marked the app as backgrounded notifies the page.
        if (!isForground) {
            AppLog.d("进入前台");
            isForground = true;
            dwebview.callHandler("NATIVE_APP_GO_FOREGROUND", new OnReturnValue<String>() {
                @Override
                public void onValue(String retValue) {
                    AppLog.d("由后台进入前台 = " + retValue);
                }
            });
        }
    }

    /**
     * A background notice is sent only when App's ref count reads zero; stopping this activity
     * while another one is still counted leaves the page untouched.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // The loading dialog is dismissed here, so it never stays open across a trip to the
        // background.
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }

        if (App.getInstance().getRefCount() == 0) {
            AppLog.d("进入后台");
            isForground = false;
            dwebview.callHandler("NATIVE_APP_GO_BACKGROUND", new OnReturnValue<String>() {
                @Override
                public void onValue(String retValue) {
                    AppLog.d("进入后台结束 = " + retValue);
                }
            });
            if (isXSRecord) {
                isXSRecord = false;
            }
        }
    }

    /**
     * Releases what is left behind: both media players are stopped, a running load countdown is
     * cancelled, and the share API drops its reference to this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioMediaUtil.stopMediaPlayer();
        AudioMediaUtil.stopLocalMediaPlayer();
        if (timer != null) {
            timer.cancel();
        }
        UMShareAPI.get(this).release();
    }

    /**
     * Wires up the whole screen; the bridge objects are registered before the web client is
     * configured, the recorder is created last, and the keyboard observer reports each hide to the
     * page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        presenter = new MainPresenter(this, this);
        loadingDialog = new LoadingDialog(this);
        KeyBoardListener.getInstance(this).init();
        statusBarHeight = AppUtils.getStatusBarHeight(this);
        AppLog.i("状态栏高度 = " + statusBarHeight);
        CookieSyncManager.createInstance(this);
        // The file name depends on the phone stored at creation; a user change that does not
        // recreate this activity keeps the old name.
        imageName = AppInfo.getInstance().getUserPhone() + "_avatar.jpg";
        dwebview = findViewById(R.id.dwebview);
        ll_refresh = findViewById(R.id.ll_refresh);
        button_refresh = findViewById(R.id.button_refresh);
        // The button shows a loading label for one second before checking the connection; with
        // none it goes back to "刷新" and keeps the panel, otherwise it reloads the start URL and
        // shows the web view.
        button_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                button_refresh.setText("加载中...");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!InternetUtil.hasInternet()) {
                            button_refresh.setText("刷新");
                            setDisplay(false);
                        } else {
                            dwebview.loadUrl(url);
                            setDisplay(true);
                        }
                    }
                }, 1000);
            }
        });

        // Starts with the web view visible; the refresh panel appears only after a failed load or
        // a failed retry with no connection.
        setDisplay(true);
        role = AppInfo.getInstance().getUserRole();
        if (role == Keys.TYPE_STUDENT) {
            url = AppInfo.getInstance().getStudentUrl();
        } else {
            url = AppInfo.getInstance().getTeacherUrl();
        }

        /**
         * Webview 开发者调试工具
         */
        DWebView.setWebContentsDebuggingEnabled(true);
        jsBaseApi = new JsBaseApi(this);
        // Listener for calls under the "base" namespace: avatar, date, payment, logout, sharing
        // and turning off keep-screen-on.
        jsBaseApi.setListener(new JsBaseApi.onListener() {
            @Override
            public void onSetPic(CompletionHandler completionHandler) {
                AppLog.d("选取头像");
                // The handler is stored before the permission check, so if permission is denied it
                // stays pending and is replaced by the next request.
                cHandler = completionHandler;
                if (PublicMethodUtils.getCameraPermission(MainActivity.this)) {
                    // The upload token is requested up front so it is ready by the time the
                    // cropped photo is uploaded.
                    presenter.getQiNiuToken();
                    setPortrait();
                }
            }

            @Override
            public void selectedDate() {
                AppLog.i("选择时间");
                setSelectDate();
            }

            @Override
            public void paymentOrder(String productId) {
                setPayment(productId);
            }

            @Override
            public void loginOut() {
                presenter.loginOut();
            }

            // Maps pathType "0", "1" and "2" to the three WEIXIN targets; any other value leaves
            // shareMedia null and nothing is shared.
            @Override
            public String shareWeiXin(String pathType, String contentType, String title, String describe, String urlString) {
                AppLog.i("微信分享  pathType = " + pathType + "，contentType = " + contentType + "，title = " + title + "，describe = " + describe + "，urlString = " + urlString);

                SHARE_MEDIA shareMedia = null;
                if ("0".equals(pathType)) {
                    shareMedia = SHARE_MEDIA.WEIXIN;
                } else if ("1".equals(pathType)) {
                    shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
                } else if ("2".equals(pathType)) {
                    shareMedia = SHARE_MEDIA.WEIXIN_FAVORITE;
                }
                UMWeb umWeb = new UMWeb(urlString);
                umWeb.setTitle(title);//标题
                umWeb.setDescription(describe);//描述
                umWeb.setThumb(new UMImage(MainActivity.this, R.drawable.ic_thumb));  //本地缩略图

                if (shareMedia != null) {
                    new ShareAction(MainActivity.this)
                            .setPlatform(shareMedia)
                            .withMedia(umWeb)
                            .setCallback(mShareListener).share();
                }
                // Returns an empty string at once; the outcome reaches the page later through
                // mShareListener, and only a success calls WX_SHARE_CALLBACK.
                return "";
            }

            @Override
            public void setScreenDisabled() {
                AppLog.i("取消常亮");
                // Window flags must be changed on the UI thread, so the change is posted there
                // instead of being made on the bridge's calling thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                });

                // When a recording started by startXSRecord has not yet produced a result, it is
                // stopped here so engine and recorder do not keep running after the page leaves
                // keep-screen-on.
                if (isBack) {
                    isBack = false;
                    stop();
                    mRecoderUtils.stopRecord();
                }
            }
        });

        jsXianShengApi = new JsXianShengApi(this);
        // Listener for the "xiansheng" namespace, which starts and stops a scored recording.
        jsXianShengApi.setListener(new JsXianShengApi.onListener() {
            @Override
            public void startXSRecord(JSONObject jsonObject) {
                AppLog.w("开始录音时间 = " + DateUtil.getDate());
                isXSRecord = true;
                // isBack arms result delivery; getResultFromServer forwards the next result
                // carrying a tokenId and then clears it.
                isBack = true;
                // The engine is configured and started from the page's JSON before the local
                // recorder starts, and start() catches its own failures, so the recorder starts
                // either way.
                start(jsonObject);
                mRecoderUtils.startRecord();
            }

            @Override
            public void stopXSRecord() {
                // Stopping the engine leads to stopSingEngineSuccess, which stops the recorder
                // again on the UI thread.
                stop();
                mRecoderUtils.stopRecord();
            }

            @Override
            public void reinit(String userPhone, String userKey) {
            }
        });

        jsAVApi = new JsAVApi(this);
        // Listener for the "AV" namespace. Network playback runs a per-second countdown; any call
        // showing progress, pause, stop, end or error cancels it, and if it reaches zero the page
        // gets playMusicFailed.
        jsAVApi.setListener(new JsAVApi.onListener() {
            @Override
            public void playVideo(String playUrl) {
                Intent intent = new Intent(MainActivity.this, PlayViewActivity.class);
                intent.putExtra(Keys.PLAY_URL, playUrl);
                startActivity(intent);
            }

            @Override
            public void startPlayingListener(String key) {
                AppLog.w("网络音频播放开始 type = " + key + "，超时时间 = " + AppInfo.getInstance().getMusicTimeout());
                // Only network audio ("localmp3" excluded) gets the countdown, and any countdown
                // still running is cancelled first so two never run together.
                if (!"localmp3".equals(key)) {
                    if (timer != null) {
                        timer.cancel();
                    }
                    // Example: a timeout of 5 with ticks at 0, 1000, 2000, 3000 and 4000 ms takes
                    // time from 5 down to 0 on the fifth tick, so playMusicFailed fires about four
                    // seconds after start.
                    time = AppInfo.getInstance().getMusicTimeout();
                    timer = new Timer();
                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            time--;
                            timeHandler.sendEmptyMessage(1);
                        }
                    };
                    // First run at delay 0, then every 1000 ms on the Timer's own thread; the task
                    // only decrements and posts, and timeHandler does the checking.
                    timer.schedule(timerTask, 0, 1000);
                }
                dwebview.callHandler("startPlayingNetworkMusic", new OnReturnValue<String>() {
                    @Override
                    public void onValue(String retValue) {
                        AppLog.d("网络音频播放开始 retValue = " + retValue);
                    }
                });
            }

            @Override
            public void endPlayingListener() {
                if (timer != null) {
                    timer.cancel();
                }
                AppLog.w("音频结束时间 = " + DateUtil.getDate());
                dwebview.callHandler("addObserverAVPlayerFinished", new OnReturnValue<String>() {
                    @Override
                    public void onValue(String retValue) {
                        AppLog.d("网络音频播放结束 AVPlayer = " + retValue);
                    }
                });
            }

            @Override
            public void endLocalPlayingListener() {
                if (timer != null) {
                    timer.cancel();
                }
                dwebview.callHandler("audioPlayerDidFinishPlaying", new Object[]{"finish"}, new OnReturnValue<String>() {
                    @Override
                    public void onValue(String retValue) {
                        AppLog.d("本地音频播放结束 audioPlayer = " + retValue);
                    }
                });
            }

            @Override
            public void getAudioTime() {
                // A progress query shows playback is under way, so the load countdown is dropped
                // before reporting position and duration.
                if (timer != null) {
                    timer.cancel();
                }
                AppLog.d("网络音频时间 当前时间 = " + AudioMediaUtil.getInstance().getCurrentPosition() + " ，总时间 = " + AudioMediaUtil.getInstance().getDuration());
                // Sends current position and total duration as two arguments, both read from the
                // shared AudioMediaUtil instance.
                dwebview.callHandler("addObserverAVPlayerTimeWithCurrentTime", new Object[]{AudioMediaUtil.getInstance().getCurrentPosition(), AudioMediaUtil.getInstance().getDuration()}, new OnReturnValue<String>() {
                    @Override
                    public void onValue(String retValue) {
                        AppLog.d("网络音频时间 AudioTime = " + retValue);
                    }
                });
            }

            @Override
            public void getLocalAudioTime() {
                // Unlike getAudioTime, this local query leaves any countdown running.
                dwebview.callHandler("addObserverAudioTotolTimeWithCurrentTime", new Object[]{AudioMediaUtil.getInstance().getCurrentPosition(), AudioMediaUtil.getInstance().getDuration()}, new OnReturnValue<String>() {
                    @Override
                    public void onValue(String retValue) {
                        AppLog.d("本地音频时间 LocalAudioTime = " + retValue);
                    }
                });
            }

            @Override
            public void playError(String key, boolean isTimeOut) {
                if (timer != null) {
                    timer.cancel();
                }
                AppLog.e("网络音频播放失败 type = " + key + "，isTimeOut = " + isTimeOut);
                // Only a timeout on key "1" is reported to the page; other failures are only
                // logged.
                if ("1".equals(key) && isTimeOut) {
                    dwebview.callHandler("playMusicFailed", new OnReturnValue<String>() {
                        @Override
                        public void onValue(String retValue) {
                            AppLog.e("网络音频播放失败 1 = " + retValue);
                        }
                    });
                }
            }

            @Override
            public void localPlayError() {
                AppLog.e("本地音频播放失败");
                dwebview.callHandler("audioPlayerDecodeErrorDidOccur", new OnReturnValue<String>() {
                    @Override
                    public void onValue(String retValue) {
                        AppLog.e("本地音频播放失败  = " + retValue);
                    }
                });
            }

            @Override
            public void stopAVPlayMusic() {
                if (timer != null) {
                    timer.cancel();
                }
            }

            @Override
            public void pauseAVPlayMusic() {
                if (timer != null) {
                    timer.cancel();
                }
            }

            // Called when no connection is found before playback, so the page gets the same
            // failure call as a timeout, without a countdown.
            @Override
            public void preStartPlayListener() {
                AppLog.w("无网络直接弹窗");
                dwebview.callHandler("playMusicFailed", new OnReturnValue<String>() {
                    @Override
                    public void onValue(String retValue) {
                        AppLog.e("网络音频播放失败 1 = " + retValue);
                    }
                });
            }

            @Override
            public void getMusicCache(int progress) {
                // Only full buffering (100) counts as loaded: the countdown is cancelled and the
                // loading dialog closed; smaller values are ignored.
                if (progress == 100) {
                    AppLog.w("缓冲结束");
                    if (timer != null) {
                        timer.cancel();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
                }
            }

            @Override
            public void playBgMusic() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void playNativeBgMusic(String musicUrl) {
            }

            // Starts the mix: after a 500 ms delay it downloads the background music, keeps the
            // voice path and both volumes in fields for the conversion callback, requests an
            // upload token and converts the download to WAV.
            @Override
            public void onSyntheticSound(String voiceUrl, String backgroundMusic, float voiceVol, float backgroundMusicVol, CompletionHandler completionHandler) {
                cHandler = completionHandler;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String backgroundPath = PublicMethodUtils.downloadMusic(MainActivity.this, backgroundMusic);
                        // These three fields are read later by callback.onSuccess, so they have to
                        // be set before convert() is called.
                        mLocalMusicPath = voiceUrl;
                        mLocalVol = voiceVol;
                        mBgVol = backgroundMusicVol;
                        presenter.getQiNiuToken();
                        AppLog.i("背景音乐地址 = " + backgroundPath);
                        File file = new File(backgroundPath);
                        // The converter reports to the shared callback field, which mixes the
                        // voice over the WAV file and uploads the result with isPic false.
                        AndroidAudioConverter.with(MainActivity.this)
                                .setFile(file)
                                .setFormat(AudioFormat.WAV)
                                .setCallback(callback)
                                .convert();
                    }
                }, 500);

            }
        });

        // The namespaces "base", "xiansheng" and "AV" are what page scripts use to reach each
        // bridge object.
        dwebview.addJavascriptObject(jsBaseApi, "base");
        dwebview.addJavascriptObject(jsXianShengApi, "xiansheng");
        dwebview.addJavascriptObject(jsAVApi, "AV");

        //初始化WebView
        dwebview.getSettings().setDomStorageEnabled(true);
        dwebview.getSettings().setDatabaseEnabled(true);
        WebSettings webSettings = dwebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        // Fixes text scaling at 100 percent so the system font size setting does not change the
        // page layout.
        webSettings.setTextZoom(100);
        // 允许自动播放
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        //https页面中的http图片、音视频可加载，http脚本不加载
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The constant is only available from Lollipop on, so older devices keep the default
            // mixed-content handling.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        dwebview.loadUrl(url);
        dwebview.setWebViewClient(new WebViewClient() {
            // On any certificate error the load is cancelled, so the page stops rather than
            // loading over a failed TLS check.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时不继续加载
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String requestUrl) {
                if (isAppPage(requestUrl)) {
                    webView.loadUrl(requestUrl);
                    AppLog.d("重载后的 url = " + requestUrl);
                } else {
                    try {
                        // A scheme no installed app handles makes startActivity throw; the failure
                        // is logged and the current page stays.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(requestUrl)));
                    } catch (Exception e) {
                        AppLog.e("无法打开 url = " + requestUrl);
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                AppLog.w("webview onPageStarted  url = " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                AppLog.w("webview onPageFinished  url = " + url);
                // Reveals the web view only with a connection, so a finished load while offline
                // leaves the refresh panel in place.
                if (InternetUtil.hasInternet()) {
                    setDisplay(true);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                AppLog.e("webview onReceivedError  errorCode = " + errorCode + "，description = " + description);
                // Without a connection the refresh panel replaces the page; with one, the web view
                // stays visible with whatever the error produced.
                if (!InternetUtil.hasInternet()) {
                    button_refresh.setText("刷新");
                    setDisplay(false);
                } else {
                    setDisplay(true);
                }
            }
        });

        dwebview.setWebChromeClient(new WebChromeClient());

        mRecoderUtils = new AudioRecoderUtils();
        mRecoderUtils.setOnAudioStatusUpdateListener(this);

        KeyboardStateObserver.getKeyboardStateObserver(this).
                setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
                    @Override
                    public void onKeyboardShow() {
                        AppLog.i("键盘弹出");
                    }

                    @Override
                    public void onKeyboardHide() {
                        AppLog.i("键盘收回");
                        dwebview.callHandler("onKeyboardClose", new OnReturnValue<String>() {
                            @Override
                            public void onValue(String retValue) {
                                AppLog.d("关闭软键盘 = " + retValue);
                            }
                        });
                    }
                });


    }

    private boolean isAppPage(String target) {
        // An empty link or a start URL not yet set counts as external.
        if (TextUtils.isEmpty(target) || TextUtils.isEmpty(url)) {
            return false;
        }
        Uri targetUri = Uri.parse(target);
        String scheme = targetUri.getScheme();
        String host = targetUri.getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(url).getHost())
                && ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme));
    }

    /**
     * Web view and refresh panel are always set to opposite visibility, so exactly one of them is
     * shown.
     */
    private void setDisplay(boolean isDisplay) {
        if (isDisplay) {
            dwebview.setVisibility(View.VISIBLE);
            ll_refresh.setVisibility(View.GONE);
        } else {
            dwebview.setVisibility(View.GONE);
            ll_refresh.setVisibility(View.VISIBLE);
        }
    }


    // 将 token、状态栏高度和平台写入 WebView 的 cookie
    private void synCookies(String url) {
        CookieSyncManager.createInstance(this);
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        StringBuffer stringBuffer = new StringBuffer()
                .append("token=" + AppInfo.getInstance().getX_token() + ";");
        StringBuffer stringBuffer2 = new StringBuffer()
                .append("statusBarHeight=" + statusBarHeight + ";");
        StringBuffer stringBuffer3 = new StringBuffer()
                .append("platform=1");
        cookieManager.setCookie(url, stringBuffer.toString());
        cookieManager.setCookie(url, stringBuffer2.toString());
        cookieManager.setCookie(url, stringBuffer3.toString());
        CookieSyncManager.getInstance().sync();
        // Logs only whether a cookie string exists for the URL, never its contents.
        AppLog.i("cookie: " + (cookieManager.getCookie(url) != null ? "set" : "null"));
    }

    /**
     * 清除Cookie
     *
     * @param context
     */
    private void removeCookie(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieManager.removeExpiredCookie();
        cookieManager.removeSessionCookie();
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Back is routed through exitApp here and in onKeyDown, so back never navigates the web view's
     * history.
     */
    @Override
    public void onBackPressed() {
        exitApp();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Time of the last back press that showed the leave toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long exitTime = 0;

    /**
     * A second back press within 2000 ms of the toast exits. Example: presses at t and t+1500
     * exit, while a press at t+2500 only shows the toast again and restarts the window.
     */
    private void exitApp() {
        if (System.currentTimeMillis() - exitTime > 2000) {
            ToastUtils.show(getApplicationContext(), getString(R.string.confirm_to_leave));
            exitTime = System.currentTimeMillis();
        } else {
            // The analytics sign-off and kill notice go first, then the activity finishes and the
            // process ends.
            MobclickAgent.onProfileSignOff();
            MobclickAgent.onKillProcess(this);
            finish();
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Builds the picker with year, month, day, hour and minute columns (seconds off) and shows it
     * as a bottom dialog; every scroll change sends the formatted date to addObserverSelectedDate,
     * while confirm and cancel are only logged.
     */
    private void setSelectDate() {
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                AppLog.d("选择的时间 = " + DateUtil.getSimpleSSDate(date));
            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        AppLog.d("时间确定 = " + DateUtil.getSimpleSSDate(date));
                        dwebview.callHandler("addObserverSelectedDate", new Object[]{DateUtil.getSimpleSSDate(date)}, new OnReturnValue<String>() {
                            @Override
                            public void onValue(String retValue) {
                                AppLog.d("选择的时间 返回 = " + retValue);
                            }
                        });
                    }
                })
                .setType(new boolean[]{true, true, true, true, true, false})
                .isDialog(true)
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLog.d("时间取消");
                    }
                })
                .build();
        Dialog mDialog = pvTime.getDialog();
        // The dialog exists only in dialog mode; the container spans the full width at the bottom
        // with a light dim.
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.1f);
            }
        }
        pvTime.show();

    }

    /**
     * Offers camera or gallery; each choice starts an activity for result with its own request
     * code, and onActivityResult passes the image on to cropping.
     */
    private void setPortrait() {
        //        添加拍照或者是从相册选取头像
        new AlertSheetDialog(this)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setCancel(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLog.d("AlertSheetDialog  取消");
                    }
                })
                .setPhoto(getString(R.string.util_photo), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLog.d("AlertSheetDialog  拍照");
                        Intent takeCameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                        tempFile = new File(AppUtils.getFilePath(), imageName);
                        // 高于7.0 的 注意文件读取权限
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                            takeCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                        } else {
                            takeCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    FileProvider.getUriForFile(MainActivity.this,
                                            ProviderUtil.getFileProviderName(MainActivity.this),
                                            new File(AppUtils.getFilePath(), imageName)));
                        }
                        takeCameraIntent.putExtra(Keys.KEY_IMAGE_NAME, imageName);
                        startActivityForResult(takeCameraIntent, Keys.PHOTO_REQUEST_CAMERA);
                    }
                })
                .setAlbum(getString(R.string.util_album), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLog.d("AlertSheetDialog  相册");
                        @SuppressLint("IntentReset") Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK);
                        // 如果要限制上传到服务器的图片类型时可以直接写如："image/jpeg 、 image/png等的类型"
                        pickPhotoIntent.setType("image/*");
                        startActivityForResult(pickPhotoIntent, Keys.PHOTO_REQUEST_GALLERY);
                    }
                })
                .show();
    }

    /**
     * Shows a choice between the Keys.CHANNEL_WECHAT and Keys.CHANNEL_ALIPAY channels; the order
     * is placed through the presenter, and its charge comes back in getPaySuccess.
     */
    private void setPayment(final String productId) {
//        支付宝支付还是微信支付选项
        new PaymentDialog(this)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setWxpay(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLog.d("微信支付");
                        // The wechat channel is used only if AppUtils reports its app installed;
                        // otherwise a toast appears and no order is placed.
                        if (AppUtils.isWeixinAvilible(MainActivity.this)) {
                            presenter.paymentOrder(productId, Keys.CHANNEL_WECHAT);
                        } else {
                            ToastUtils.show(getApplicationContext(), "未安装微信");
                        }
                    }
                })
                .setAlipay(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLog.d("支付宝支付");
                        presenter.paymentOrder(productId, Keys.CHANNEL_ALIPAY);
                    }
                })
                .show();

    }

    /**
     * Every result goes to the share API first; after that only RESULT_OK is handled. Gallery and
     * camera results go to cropping, a crop result is uploaded as the avatar, and a payment result
     * is passed on to the page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Keys.PHOTO_REQUEST_GALLERY) {
                if (data != null) {
                    // 得到图片的全路径
                    Uri uri = data.getData();
                    String type = data.getType();
                    AppLog.d("uri = " + uri.toString());
                    AppLog.d("type = " + type);
                    //小米的测试 com.miui.gallery.open uri = com.miui.gallery.open://media/V1/...
                    if (uri.toString().contains("com.miui.gallery.open")) {
                        String realFilePath = ImageUtils.getRealFilePath(this, uri);
                        File file = new File(realFilePath);
                        uri = ImageUtils.getImageContentUri(this, file);
                    }
                    PublicMethodUtils.startUCrop(this, uri);
                }
            } else if (requestCode == Keys.PHOTO_REQUEST_CAMERA) {
                Uri uri;
                // 拍照返回，裁剪拍得的图片
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    uri = Uri.fromFile(tempFile);
                } else {
                    uri = FileProvider.getUriForFile(this, ProviderUtil.getFileProviderName(this), tempFile);
                }
                PublicMethodUtils.startUCrop(this, uri);
            } else if (requestCode == UCrop.REQUEST_CROP) {
                AppLog.d("裁剪成功");
                Uri resultUri = UCrop.getOutput(data);
                Bitmap bitmap;
                try {
                    // The cropped image is decoded, the stream closed, and the bitmap saved to a
                    // file whose path is uploaded with isPic true.
                    InputStream in = getContentResolver().openInputStream(resultUri);
                    bitmap = BitmapFactory.decodeStream(in);
                    IOUtils.closeQuietly(in);
                    presenter.getQiniuPicAudio(ImageUtils.saveBitmap(this, bitmap), true);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
                //充值调用支付
                int code = data.getExtras().getInt("code");
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
                AppLog.i("code = " + code + "，result = " + result);
                AppLog.i("errorMsg = " + errorMsg);
                AppLog.i("extraMsg = " + extraMsg);
                // Only the pay_result "success" counts as paid; anything else, including a cancel,
                // sends INPurchasePayFailed with "0".
                if ("success".equals(result)) {
                    AppLog.i("成功 = " + result);
                    //充值成功
                    dwebview.callHandler("INPurchasePaySuccuss", new Object[]{"1"}, new OnReturnValue<String>() {
                        @Override
                        public void onValue(String retValue) {
                            AppLog.d("支付成功 = " + retValue);
                        }
                    });
                } else {
                    //充值失败
                    dwebview.callHandler("INPurchasePayFailed", new Object[]{"0"}, new OnReturnValue<String>() {
                        @Override
                        public void onValue(String retValue) {
                            AppLog.d("支付失败 = " + retValue);
                        }
                    });
                }
            }
        }
    }

    /**
     * Upload result for both flows: a picture completes the stored handler with the bare name,
     * audio with a JSON object holding "filepath".
     */
    @Override
    public void getViewQiniuPicAudio(String name, boolean isPic) {
        picPath = AppInfo.getInstance().getQiNiuUrl()
                + "/" + name;
        AppLog.d("头像或者音频地址 = " + picPath);
        AppLog.d("pic = " + name);
        if (isPic) {
            cHandler.complete(name);
        } else {
            try {
                JSONObject object = new JSONObject();
                object.put("filepath", name);
                cHandler.complete(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void getViewQiniuPicAudioFailed(String message) {
        ToastUtils.show(getApplicationContext(), message);
    }

    /**
     * The presenter's charge JSON is passed to Pingpp, whose result comes back in onActivityResult
     * under REQUEST_CODE_PAYMENT.
     */
    @Override
    public void getPaySuccess(String json) {
        AppLog.d("开始调用ping++ = " + json);
        Pingpp.createPayment(MainActivity.this, json);
    }

    @Override
    public void getPayFailed(String message) {
        ToastUtils.show(getApplicationContext(), message);
        //充值失败
        dwebview.callHandler("INPurchasePayFailed", new OnReturnValue<String>() {
            @Override
            public void onValue(String retValue) {
                AppLog.d("支付失败 = " + retValue);
            }
        });
    }

    /**
     * Shows the message if there is one, clears stored preferences, and starts WelcomeActivity in
     * a new cleared task, so the existing back stack is dropped.
     */
    @Override
    public void getLoginState(String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.show(getApplicationContext(), message);
        }
        DataManager.clearPref(this);
        // 然后跳转到登录页面
        Intent intent = new Intent(MainActivity.this, WelcomeActivity.class);
        //设置新Activity成为新的任务栈的任务
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * A null engine is ignored, so a previously delivered engine stays in use.
     */
    @Override
    protected void getInitSingEngine(SingEngine engine) {
        if (null != engine) {
            AppLog.i("engine init  success");
            mSingEngine = engine;
        }
    }

    /**
     * Mix inputs kept between onSyntheticSound and the conversion callback.
     */
    private float mLocalVol;
    private float mBgVol;
    private String mLocalMusicPath;
    /**
     * On success, mixes the voice at mLocalVol over the converted WAV at mBgVol; an empty path
     * means nothing was produced and nothing is uploaded. A failure is only logged.
     */
    IConvertCallback callback = new IConvertCallback() {
        @Override
        public void onSuccess(File convertedFile) {
            AppLog.d("成功 文件路径 = " + convertedFile.getAbsolutePath());

            String path = PublicMethodUtils.getAudio(MainActivity.this, mLocalMusicPath, convertedFile.getAbsolutePath(), mLocalVol, mBgVol);
            if (!TextUtils.isEmpty(path)) {
                presenter.getQiniuPicAudio(path, false);
            }
        }

        @Override
        public void onFailure(Exception error) {
            AppLog.e("main 失败 error = " + error.toString());
        }
    };

    /**
     * Only results carrying a tokenId are considered, and only while isBack is set; clearing it
     * first means a second result for the same recording is dropped.
     */
    @Override
    protected void getResultFromServer(JSONObject eval) {

        // 获取评测结果
        AppLog.d("获取评测结果 = " + eval.toString());
        try {
            if (eval.has("tokenId")) {
                AppLog.w("tokenID = " + eval.getString("tokenId") + "，isXSRecord = " + isXSRecord + "，isBack = " + isBack);
                if (isBack) {
                    isBack = false;
                    dwebview.callHandler("oralEvaluatingDidEndWithResult", new Object[]{eval}, new OnReturnValue<String>() {
                        @Override
                        public void onValue(String retValue) {
                            AppLog.d("评测结束 retValue = " + retValue);
                        }
                    });
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 0 is ignored; the three listed codes send oralEvaluatingDidEndError to the page; the
     * two 6000x codes post XianShengReinitMsg on the default EventBus; any other code is only
     * logged.
     */
    @Override
    protected void getResultFromServerError(int errorCode, String message) {
        AppLog.w("评测结果 Code = " + errorCode + "，msg = " + message);
        switch (errorCode) {
            case 0:
                break;
            case 16385:
            case 16386:
            case 16388:
                dwebview.callHandler("oralEvaluatingDidEndError", new OnReturnValue<String>() {
                    @Override
                    public void onValue(String retValue) {
                        AppLog.d("评测失败 连接服务器失败 = " + retValue);
                    }
                });
                break;
            case 60001:
            case 60002:
                EventBus.getDefault().post(new XianShengReinitMsg());
                break;

        }
    }

    @Override
    protected void stopSingEngineSuccess() {

        // The recorder is stopped on the UI thread, since this callback may run on the engine's
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRecoderUtils.stopRecord();
            }
        });
    }

    @Override
    public void onUpdate(double db) {

    }

    /**
     * Safe to call before the engine exists; the null check turns it into a no-op.
     */
    private void stop() {
        if (null != mSingEngine)
            mSingEngine.stop();
    }

    /**
     * oralType "9" builds the request from rank, precision and the answerArray texts through
     * AudioTextInfo and Gson; every other type sends coreType, refText from oralContent, feedback
     * from openFeed and a fixed rank of 100.
     */
    private void start(JSONObject jsonObject) {
        try {
            JSONObject request;
            String type = jsonObject.getString("oralType");
            String coreType = XSConfig.getOralType(type);
            if (type.equals("9")) {//视唱基本函数
                AudioTextInfo audioTextInfo = new AudioTextInfo();
                audioTextInfo.setCoreType(coreType);
                audioTextInfo.setRank(jsonObject.getString("rank"));
                audioTextInfo.setPrecision(jsonObject.getString("precision"));
                JSONArray jsonArray = jsonObject.getJSONArray("answerArray");
                List<AudioTextInfo.LmBean> lm = new ArrayList<>();
                // Each answerArray entry becomes one LmBean, in order; an empty array gives an
                // empty list.
                for (int i = 0; i < jsonArray.length(); i++) {
                    String txt = jsonArray.getString(i);
                    AudioTextInfo.LmBean bean = new AudioTextInfo.LmBean();
                    bean.setText(txt);
                    lm.add(bean);
                }

                audioTextInfo.setLm(lm);

                Gson gson = new Gson();
                String jsonTxt = gson.toJson(audioTextInfo);
                request = new JSONObject(jsonTxt);

            } else {
                request = new JSONObject();
                String oralContent = jsonObject.getString("oralContent");
                String openFeed = jsonObject.getString("openFeed");
                request.put("coreType", coreType)
                        .put("refText", oralContent)
                        .put("feedback", openFeed)
                        .put("rank", 100);
            }
            AppLog.d("request = " + request.toString());

            // The engine wraps the request with the user's phone; the config has to be set before
            // start() for this recording to use it.
            JSONObject buildStartJson = mSingEngine.buildStartJson(AppInfo.getInstance().getUserPhone(), request);
            mSingEngine.setStartCfg(buildStartJson);
            mSingEngine.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Timer timer;
    private TimerTask timerTask;
    /**
     * Seconds left in the load countdown; reset from getMusicTimeout each time network playback
     * starts.
     */
    private int time = 5;
    /**
     * Created with the activity, so it runs on the main thread; each tick checks the count and,
     * once it reaches zero or less, pins it at 0, stops the Timer and tells the page playback
     * failed.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (time <= 0) {
                    AppLog.e("倒计时结束");
                    time = 0;
                    timer.cancel();
                    dwebview.callHandler("playMusicFailed", new OnReturnValue<String>() {
                        @Override
                        public void onValue(String retValue) {
                            AppLog.e("网络音频播放失败 1 = " + retValue);
                            // The network player is stopped only after the page answers the
                            // failure call.
                            AudioMediaUtil.stopMediaPlayer();
                        }
                    });
                } else {
                    AppLog.w("倒计时 = " + time);
                }
            }
        }
    };

    /**
     * Only a successful share reaches the page, as WX_SHARE_CALLBACK with errCode 0; start, error
     * and cancel are only logged.
     */
    private UMShareListener mShareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
            AppLog.i("微信分享 onStart = " + platform.toString());
        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            try {
                String media = platform.toString();
                AppLog.i("微信分享 onResult = " + media);
                JSONObject object = new JSONObject();
                object.put("errCode", 0);
                dwebview.callHandler("WX_SHARE_CALLBACK", new Object[]{object}, new OnReturnValue<String>() {
                    @Override
                    public void onValue(String retValue) {
                        AppLog.d("微信返回结果 = " + retValue);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * @param platform 平台类型
         * @descrption 分享失败的回调
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            AppLog.i("微信分享 onError = " + platform.toString() + "，throwable = " + t.toString());
        }

        /**
         * @param platform 平台类型
         * @descrption 分享取消的回调
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            AppLog.i("微信分享 onCancel = " + platform.toString());
        }
    };
}

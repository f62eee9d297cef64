/*
 * Base activity for screens that use the speech evaluation engine. onCreate starts building a
 * SingEngine on a background thread and registers this activity as its listener. Engine callbacks
 * then flow into the abstract hooks getInitSingEngine, getResultFromServer,
 * getResultFromServerError and stopSingEngineSuccess, which subclasses implement. It also pins the
 * font scale at 1, registers with ActivityManagerUtil for the activity's lifetime and reports
 * resume and pause to MobclickAgent. Between onStart and onStop it rebuilds the engine whenever a
 * XianShengReinitMsg arrives over EventBus.
 */
package com.welbevia.datalibrary.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.constraint.CoreProvideTypeEnum;
import com.constraint.OffLineSourceEnum;
import com.gyf.immersionbar.ImmersionBar;
import com.welbevia.datalibrary.eventbusmsg.XianShengReinitMsg;
import com.welbevia.datalibrary.util.XSConfig;
import com.welbevia.utillibrary.AppInfo;
import com.welbevia.utillibrary.AppLog;
import com.welbevia.utillibrary.R;
import com.welbevia.utillibrary.util.ActivityManagerUtil;
import com.welbevia.utillibrary.util.AnimationUtils;
import com.umeng.analytics.MobclickAgent;
import com.xs.BaseSingEngine;
import com.xs.SingEngine;
import com.xs.utils.AiUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public abstract class BaseActivity extends RootBaseActivity implements BaseSingEngine.OnRealTimeResultListener {
    /**
     * Written by the engine thread in initEngine and read by the callbacks below. It stays null
     * until that thread has assigned it, and it is overwritten on each reinitialization.
     */
    private SingEngine mSingEngine = null;
    private Thread mThread;


    /**
     * Forces the font scale to 1 so the system text-size setting does not enlarge this activity's
     * text. For example, a user fontScale of 1.3 is reset to 1, which makes scaledDensity equal
     * density, so sp sizes render the same as dp.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        if (resources != null && configuration.fontScale != 1.0f) {
            // 防止字体放大
            configuration.fontScale = 1f;
            // From API 17 the returned resources come from a configuration context; older versions
            // update the existing resources in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Context context = createConfigurationContext(configuration);
                resources = context.getResources();
                displayMetrics.scaledDensity = displayMetrics.density
                        * configuration.fontScale;
            } else {
                resources.updateConfiguration(configuration, displayMetrics);
            }
        }
        return resources;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-applies the font-scale override when the new configuration carries a non-default
        // scale; the returned resources are discarded.
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManagerUtil.addActivity(this);
        // Engine creation starts here, so onReady and getInitSingEngine can fire at any point
        // after onCreate.
        initEngine();
        ImmersionBar.with(this)
                .navigationBarColor(R.color.util_white)
                .statusBarDarkFont(true, 0.2f).init();

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManagerUtil.finishActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key finishes through AnimationUtils, and the event is still passed on to
            // the superclass below.
            AnimationUtils.finish(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 评测引擎就绪后回调
     */
    protected abstract void getInitSingEngine(SingEngine singEngine);

    /**
     * 获取评测结果
     */
    protected abstract void getResultFromServer(JSONObject result);

    /**
     * 获取评测结果失败错误码
     */
    protected abstract void getResultFromServerError(int errID, String errMessage);

    /**
     * 语音检测超时后评测停止
     */
    protected abstract void stopSingEngineSuccess();

    /**
     * 获取实时返回结果
     */
    protected void getResultFromServerRealTime(JSONObject realtimeResult) {
    }

    @Override
    public void onBegin() {
        AppLog.i("内部 onBegin");
    }

    @Override
    public void onRecordingBuffer(byte[] buffer, int size) {
    }

    @Override
    public void onUpdateVolume(int volume) {
    }

    @Override
    public void onRecordLengthOut() {
    }

    @Override
    public void onPlayCompeleted() {
        AppLog.i("内部 onPlayCompeleted");
    }

    @Override
    public void onRecordStop() {
        AppLog.i("内部 onRecordStop");
    }


    /**
     * 初始化评测引擎
     */
    private void initEngine() {

        // 在子线程中创建评测引擎
        mThread = new Thread() {
            @Override
            public void run() {
                // Any exception during setup is only printed, and the subclass gets no error hook
                // for it.
                try {
                    mSingEngine = SingEngine.newInstance(BaseActivity.this);
                    // Listening as this activity routes onReady, onResult, onEnd and the VAD
                    // timeout callbacks below into the subclass hooks.
                    mSingEngine.setListener(BaseActivity.this);
                    mSingEngine.setServerType(CoreProvideTypeEnum.CLOUD); // 初始化本地或者云端
                    mSingEngine.setWavPath(AiUtil.getFilesDir(getApplicationContext()).getPath() + "/record_temp/");
                    mSingEngine.setOffLineSource(OffLineSourceEnum.SOURCE_EN);
                    mSingEngine.setServerTimeout(AppInfo.getInstance().getXianshengTimeout());

                    // The init JSON carries the XSConfig credentials and is set before
                    // createEngine.
                    JSONObject cfg = mSingEngine.buildInitJson(XSConfig.APPKEY, XSConfig.SECERTKEY);
                    mSingEngine.setNewCfg(cfg);
                    mSingEngine.createEngine();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mThread.start();
    }


    @Override
    public void onResult(JSONObject result) {
        AppLog.i("内部 onResult = " + result.toString());
        getResultFromServer(result);
    }

    @Override
    public void onEnd(int errorID, String errorMessage) {
        AppLog.i("onEnd:[" + errorID + "]  message: " + errorMessage);
        getResultFromServerError(errorID, errorMessage);
    }

    @Override
    public void onFrontVadTimeOut() {
        // Cancel and the subclass hook run on the UI thread; cancel is skipped if the engine has
        // not been assigned yet.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mSingEngine != null) {
                    mSingEngine.cancel();
                }
                stopSingEngineSuccess();
            }
        });
    }

    @Override
    public void onBackVadTimeOut() {
        AppLog.i("内部 onBackVadTimeOut");
        // Unlike the front timeout, this calls the hook directly on the calling thread and does
        // not cancel the engine.
        stopSingEngineSuccess();
    }

    @Override
    public void onRealTimeEval(JSONObject realtime) {
        getResultFromServerRealTime(realtime);
    }

    @Override
    public void onReady() {
        AppLog.i("内部 onReady");
        // Subclasses receive the engine only through this hook, because the field is private.
        getInitSingEngine(mSingEngine);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Registration covers only the started state, so reinit messages posted while the activity
        // is stopped do not reach engineReInit.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void engineReInit(XianShengReinitMsg xsMsg) {
        AppLog.w("重新初始化 key = " + XSConfig.APPKEY);
        // Starts another creation thread, which overwrites mSingEngine when it runs; onReady then
        // hands the new engine to the subclass.
        initEngine();
    }
}

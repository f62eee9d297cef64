/*
 * Application subclass that does all its setup only when it runs in the app's main process. In
 * that process it stores a static context and instance, starts the utility, analytics and sharing
 * libraries, logs the channel and device identifiers, registers an activity lifecycle listener and
 * loads the audio converter. To find the main process, it takes the name of the running process
 * whose pid matches this one and compares it with the package name. Other processes skip every
 * step and leave the static fields null. attachBaseContext installs MultiDex before onCreate runs.
 */
package com.welbevia.longzmdyw.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import androidx.multidex.MultiDex;

import cafe.adriel.androidaudioconverter.AndroidAudioConverter;
import cafe.adriel.androidaudioconverter.callback.ILoadCallback;

import com.welbevia.longzmdyw.R;
import com.welbevia.utillibrary.AppInfo;
import com.welbevia.utillibrary.AppLog;
import com.welbevia.utillibrary.util.AppUtils;
import com.welbevia.utillibrary.util.MobileInfoUtil;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.util.List;

public class App extends Application {
    public static Context context;
    private ActivityLifecycleListener activityLifecycleListener;

    private static App _instance;

    @Override
    public void onCreate() {
        super.onCreate();
        if (isAppProcess()) {
            App.context = getApplicationContext();
            AppUtils.init(this);
            _instance = App.this;
            AppInfo.getInstance().setBuildType(getResources().getString(R.string.buildType));
            UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
            PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
            UMShareAPI.get(this);
            AppLog.i("渠道 channel = " + AnalyticsConfig.getChannel(context));
            String imei = MobileInfoUtil.getIMEI(context);
            String mac = MobileInfoUtil.getMobileMAC(context);
            String ip = MobileInfoUtil.getIPAddress(context);
            AppLog.i("手机 imei = " + imei);
            AppLog.i("手机  mac = " + mac);
            AppLog.i("手机   ip = " + ip);
            activityLifecycleListener = new ActivityLifecycleListener();
            registerActivityLifecycleCallbacks(activityLifecycleListener);
            // The load result comes back through the callback and is only logged, so nothing here
            // records whether conversion is supported.
            AndroidAudioConverter.load(this, new ILoadCallback() {
                @Override
                public void onSuccess() {
                    AppLog.d("支持转码");
                }

                @Override
                public void onFailure(Exception error) {
                    AppLog.e("不支持转码 error = " + error.toString());
                }
            });
        }
    }

    /**
     * Valid only in the main process, because onCreate creates the listener only there.
     */
    public int getRefCount() {
        return activityLifecycleListener.getRefCount();
    }

    /**
     * Returns null until onCreate has run in the main process, and always in any other process.
     */
    public static App getInstance() {
        return _instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // 在加载其它dex中的类之前安装
        MultiDex.install(this);
    }

    public boolean isAppProcess() {
        String processName = getNewProcessName();
        // The main process carries the package name, while other processes of the same app add a
        // suffix such as ":push", so they fail this test.
        return processName != null && processName.equalsIgnoreCase(getPackageName());
    }

    /**
     * Scans the running processes for the entry whose pid equals Process.myPid(). Returns null if
     * no entry matches.
     */
    public String getNewProcessName() {
        String processName = null;
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            try {
                if (process.pid == myPid) {
                    processName = process.processName;
                    break;
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }
}

/*
 * Entry screen offering student or teacher login; each choice opens LoginActivity with the
 * matching LOGIN_TYPE extra. getResources pins the font scale to 1, so this layout ignores the
 * system font size, and onConfigurationChanged reapplies that when the setting changes. Back,
 * through either onBackPressed or onKeyDown, goes to exitApp. exitApp needs two presses within two
 * seconds before it ends the process.
 */
package com.welbevia.longzmdyw.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.gyf.immersionbar.ImmersionBar;
import com.welbevia.datalibrary.view.TopBarBaseActivity;
import com.welbevia.longzmdyw.R;
import com.welbevia.utillibrary.Keys;
import com.welbevia.utillibrary.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

public class WelcomeActivity extends TopBarBaseActivity {
    private LinearLayout ll_login_student;
    private LinearLayout ll_login_teacher;

    @Override
    protected int getContentView() {
        return R.layout.activity_welcome;
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();
        // When the system font scale is not 1 it is set to 1. From API 17, resources come from a
        // context built with that configuration, and scaledDensity is set equal to density so sp
        // sizes render like dp. Older versions update the configuration in place.
        if (res != null && config.fontScale != 1) {
            config.fontScale = 1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                res = createConfigurationContext(config).getResources();
                dm.scaledDensity = dm.density * config.fontScale;
            } else {
                res.updateConfiguration(config, dm);
            }
        }
        return res;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.fontScale != 1) {
            // Called for its effect of forcing the font scale back to 1; the returned Resources is
            // discarded.
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        isVisibleTitle(false);
        setTopBarBgColor(getResources().getColor(R.color.util_white));

        ll_login_student = findViewById(R.id.ll_login_student);
        ll_login_student.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                intent.putExtra(Keys.LOGIN_TYPE, Keys.TYPE_STUDENT);
                startActivity(intent);
            }
        });

        ll_login_teacher = findViewById(R.id.ll_login_teacher);
        ll_login_teacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                intent.putExtra(Keys.LOGIN_TYPE, Keys.TYPE_TEACHER);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.util_white)
                .init();
    }

    @Override
    public void onBackPressed() {
        exitApp();
    }

    //点击两次退出
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //这里是拦截返回键事件
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            exitApp();
            // Returning true consumes the back key, so the default handling does not finish the
            // screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exitApp() {
        // exitTime starts at 0, so the first press always shows the prompt. Example: a press at
        // time t shows the toast; a second press at t+1500 ms exits; one at t+2500 ms shows the
        // toast again and restarts the window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            ToastUtils.show(getApplicationContext(), getString(R.string.confirm_to_leave));
            exitTime = System.currentTimeMillis();
        } else {

            // 统计API
            MobclickAgent.onProfileSignOff();
            // Analytics sign-off and the kill notification are sent before the process is ended.
            MobclickAgent.onKillProcess(this);

            // finish, System.exit and killProcess run in turn to close the activity and end the
            // process.
            finish();
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }


}

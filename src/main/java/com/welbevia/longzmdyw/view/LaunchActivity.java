/*
 * Launch screen that waits one second, sets the base URL and requests the app config, then routes
 * by the stored login. With no token it opens WelcomeActivity; otherwise the token, role and phone
 * are loaded into AppInfo and the presenter fetches user data, and its returnUserData callback
 * picks the next screen through jumpPage.
 */
package com.welbevia.longzmdyw.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.welbevia.datalibrary.DataManager;
import com.welbevia.datalibrary.respresult.UserResult;
import com.welbevia.datalibrary.util.SysUtil;
import com.welbevia.datalibrary.view.TopBarBaseActivity;
import com.welbevia.longzmdyw.R;
import com.welbevia.longzmdyw.contract.LaunchContract;
import com.welbevia.longzmdyw.presenter.LaunchPresenter;
import com.welbevia.utillibrary.AppInfo;
import com.welbevia.utillibrary.Keys;
import com.umeng.analytics.MobclickAgent;

/**
 * 启动页
 */
public class LaunchActivity extends TopBarBaseActivity implements LaunchContract.View {

    private LaunchPresenter presenter;

    /**
     * Read from prefs and forwarded to CompleteInfoActivity as its login type.
     */
    private int role;
    private String token;
    private String phone;

    @Override
    protected int getContentView() {
        return R.layout.activity_launch;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        presenter = new LaunchPresenter(LaunchActivity.this, this);

        isVisibleTitle(false);
        setTopBarBgColor(getResources().getColor(R.color.util_white));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                AppInfo.getInstance().setBaseUrl(SysUtil.BASE_URL);
                presenter.onGetAppConfig();

                token = DataManager.getStringUserPref(LaunchActivity.this, Keys.USER_TOKEN);
                phone = DataManager.getStringUserPref(LaunchActivity.this, Keys.USER_PHONE);
                role = DataManager.getIntUserPref(LaunchActivity.this, Keys.USER_ROLE);
                // An empty or missing token counts as logged out and leads to WelcomeActivity.
                if (!TextUtils.isEmpty(token)) {
                    AppInfo.getInstance().setX_token(token);
                    AppInfo.getInstance().setUserRole(role);
                    AppInfo.getInstance().setUserPhone(phone);

                    MobclickAgent.onProfileSignIn(phone);

                    presenter.onGetUserData();
                } else {
                    jumpPage(2, null);
                }
            }
        }, 1000);
    }

    /**
     * Type 1 opens CompleteInfoActivity with the user bean and role, type 2 opens WelcomeActivity,
     * and any other value opens MainActivity; the launcher then finishes so back does not return
     * to it.
     */
    private void jumpPage(int type, UserResult.UserInfoBean bean) {
        Intent intent = new Intent();
        if (type == 1) {
            intent.setClass(this, CompleteInfoActivity.class);
            intent.putExtra(Keys.LOGIN_DATA, bean);
            intent.putExtra(Keys.LOGIN_TYPE, role);
        } else if (type == 2){
            intent.setClass(this, WelcomeActivity.class);
        } else {
            intent.setClass(this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void returnUserData(int type, UserResult.UserInfoBean bean) {
        jumpPage(type, bean);
    }

}

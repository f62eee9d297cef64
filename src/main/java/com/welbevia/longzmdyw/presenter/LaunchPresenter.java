/*
 * Passes the launch screen's requests for app configuration and user data to LaunchModel and hands
 * user data back to the view, with its result code, unchanged. LaunchModel receives this presenter
 * at construction, so its results come back here.
 */
package com.welbevia.longzmdyw.presenter;

import android.app.Activity;

import com.welbevia.datalibrary.respresult.UserResult;
import com.welbevia.longzmdyw.contract.LaunchContract;
import com.welbevia.longzmdyw.model.LaunchModel;

public class LaunchPresenter implements LaunchContract.Presenter {
    private LaunchContract.View view;
    private LaunchModel model;

    public LaunchPresenter(LaunchContract.View view, Activity activity) {
        this.view = view;
        model = new LaunchModel(this, activity);
    }

    @Override
    public void onGetAppConfig() {
        model.getAppConfig();
    }

    @Override
    public void onGetUserData() {
        model.getUserData();
    }

    @Override
    public void onReturnUserData(int code, UserResult.UserInfoBean userInfoBean) {
        view.returnUserData(code, userInfoBean);
    }
}

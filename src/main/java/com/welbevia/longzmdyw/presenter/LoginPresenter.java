/*
 * Relays the login screen: verification code requests and login requests go to LoginModel, and the
 * success and failure methods pass that model's outcomes to the view without change. The model is
 * built with this presenter in the constructor, which is how its results reach those methods.
 */
package com.welbevia.longzmdyw.presenter;

import android.app.Activity;

import com.welbevia.datalibrary.postreq.CodeReq;
import com.welbevia.datalibrary.postreq.LoginReq;
import com.welbevia.datalibrary.respresult.UserResult;
import com.welbevia.longzmdyw.contract.LoginContract;
import com.welbevia.longzmdyw.model.LoginModel;

public class LoginPresenter implements LoginContract.Presenter {
    private LoginContract.View view;
    private LoginModel model;

    public LoginPresenter(LoginContract.View view, Activity activity) {
        this.view = view;
        model = new LoginModel(this, activity);
    }

    @Override
    public void getCode(CodeReq codeReq) {
        model.getCode(codeReq);
    }

    @Override
    public void onCodeSuccess(String message) {
        view.onCodeSuccess(message);
    }

    @Override
    public void onCodeFailed(String message) {
        view.onCodeFailed(message);
    }

    @Override
    public void onLogin(LoginReq loginReq) {
        model.onLogin(loginReq);
    }

    @Override
    public void onSuccess(UserResult.UserInfoBean userInfoBean) {
        view.onSuccess(userInfoBean);
    }

    @Override
    public void onFailed(String message) {
        view.onFailed(message);
    }
}

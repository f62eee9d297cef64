/*
 * Links the main screen's view with MainModel, forwarding upload, payment, logout and token
 * requests to the model and relaying upload, payment and login-state results back unchanged. The
 * isPic flag travels from getQiniuPicAudio through the model and back in getPicAudioSuccess, so
 * the view learns which kind of file a key belongs to.
 */
package com.welbevia.longzmdyw.presenter;

import android.app.Activity;

import com.welbevia.longzmdyw.contract.MainContract;
import com.welbevia.longzmdyw.model.MainModel;

public class MainPresenter implements MainContract.Presenter {
    private MainContract.View view;
    private MainModel model;

    public MainPresenter(MainContract.View view, Activity activity) {
        this.view = view;
        model = new MainModel(this, activity);
    }

    @Override
    public void getQiniuPicAudio(String uriString, boolean isPic) {
        model.uploadImg2QiNiu(uriString, isPic);
    }

    @Override
    public void getPicAudioSuccess(String key, boolean isPic) {
        view.getViewQiniuPicAudio(key, isPic);
    }

    @Override
    public void getPicAudioFailed(String message) {
        view.getViewQiniuPicAudioFailed(message);
    }

    @Override
    public void paymentOrder(String orderNo, String channel) {
        model.paymentOrder(orderNo, channel);
    }

    @Override
    public void getPaySuccess(String charge) {
        view.getPaySuccess(charge);
    }

    @Override
    public void getPayFailed(String message) {
        view.getPayFailed(message);
    }

    @Override
    public void loginOut() {
        model.setLoginOut();
    }

    /**
     * The message is empty after a successful logout and holds the server's message after a failed
     * logout or a 401 token reply.
     */
    @Override
    public void getLoginState(String message) {
        view.getLoginState(message);
    }

    @Override
    public void getQiNiuToken() {
        // No view callback follows directly: the model stores the token in AppInfo, and only a 401
        // reply comes back, through getLoginState.
        model.getUploadToken();
    }
}

/*
 * Pairs View and Presenter callbacks for reading login state, logging out, paying an order through
 * a channel, and uploading a picture or audio file, where the isPic flag given with the path is
 * passed again with the resulting key.
 */
package com.welbevia.longzmdyw.contract;

/**
 * 文件名：MainContract
 */
public interface MainContract {
  interface View {

    void getLoginState(String msg);

    void getViewQiniuPicAudio(String key, boolean isPic);

    void getViewQiniuPicAudioFailed(String msg);

    void getPaySuccess(String charge);

    void getPayFailed(String msg);
  }

  interface Presenter {

    void getPaySuccess(String charge);

    void getPayFailed(String msg);

    void getLoginState(String state);

    void getQiNiuToken();

    void getPicAudioSuccess(String key, boolean isPic);

    void getPicAudioFailed(String msg);

    void loginOut();

    void getQiniuPicAudio(String path, boolean isPic);

    void paymentOrder(String orderNo, String channel);

  }
}

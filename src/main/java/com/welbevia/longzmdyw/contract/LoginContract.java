/*
 * Pairs View and Presenter callbacks for login: getCode requests a code and answers through
 * onCodeSuccess or onCodeFailed, while onLogin ends in onSuccess with user info or onFailed with a
 * message, both called from LoginModel.
 */
package com.welbevia.longzmdyw.contract;

import com.welbevia.datalibrary.postreq.CodeReq;
import com.welbevia.datalibrary.postreq.LoginReq;
import com.welbevia.datalibrary.respresult.UserResult;

/**
 * 文件名：LoginContract
 */
public interface LoginContract {
  interface View {

    void onSuccess(UserResult.UserInfoBean userInfoBean);

    void onFailed(String msg);

    void onCodeSuccess(String msg);

    void onCodeFailed(String msg);
  }

  interface Presenter {

    void getCode(CodeReq req);

    void onCodeSuccess(String msg);

    void onCodeFailed(String msg);

    void onLogin(LoginReq req);

    void onSuccess(UserResult.UserInfoBean userInfoBean);

    void onFailed(String msg);
  }
}

/*
 * Performs login for LoginPresenter in two chained requests. onLogin posts the LoginReq; when the
 * reply carries user info it stores the token, phone and role in AppInfo and in user preferences,
 * then calls getUserData, whose result decides onSuccess or onFailed. getCode separately posts a
 * CodeReq and reports onCodeSuccess or onCodeFailed. Every failure path reaches the presenter with
 * either the server message or a localized error string from the Activity's resources.
 */
package com.welbevia.longzmdyw.model;

import android.app.Activity;

import com.welbevia.datalibrary.DataManager;
import com.welbevia.datalibrary.client.BaseCallback;
import com.welbevia.datalibrary.postreq.CodeReq;
import com.welbevia.datalibrary.postreq.LoginReq;
import com.welbevia.datalibrary.respresult.CodeResult;
import com.welbevia.datalibrary.respresult.LoginResult;
import com.welbevia.datalibrary.respresult.UserResult;
import com.welbevia.longzmdyw.R;
import com.welbevia.longzmdyw.presenter.LoginPresenter;
import com.welbevia.utillibrary.AppInfo;
import com.welbevia.utillibrary.Keys;

public class LoginModel {

  private LoginPresenter presenter;
  private Activity activity;

  public LoginModel(LoginPresenter presenter, Activity activity) {
    this.presenter = presenter;
    this.activity = activity;
  }

  public void getCode(CodeReq req) {
    DataManager.sendPostHttpRequest("sendCode", req, new BaseCallback<CodeResult>() {
      @Override
      protected void on200Resp(CodeResult result) {
        if (result != null) {
          // An HTTP 200 can still carry a failure: the inner result code is compared with
          // Keys.CODE_200, and its message goes to onCodeSuccess or onCodeFailed accordingly.
          if (result.getResult().getCode() == Keys.CODE_200) {
            presenter.onCodeSuccess(result.getResult().getMessage());
          } else {
            presenter.onCodeFailed(result.getResult().getMessage());
          }
        } else {
          // With no body to read, the fixed login_sendcode_error string is used, the same message
          // sent for non-200 and transport failure.
          presenter.onCodeFailed(activity.getResources().getString(R.string.login_sendcode_error));
        }
      }

      @Override
      protected void onNon200Resp(CodeResult result) {
        super.onNon200Resp(result);
        presenter.onCodeFailed(activity.getResources().getString(R.string.login_sendcode_error));
      }

      @Override
      protected void onFailure(Throwable t) {
        super.onFailure(t);
        presenter.onCodeFailed(activity.getResources().getString(R.string.login_sendcode_error));
      }
    });
  }

  /**
   * Sends the login; only a successful login goes on to getUserData, with the new token.
   */
  public void onLogin(LoginReq req) {
    DataManager.sendPostHttpRequest("loginInfo", req, new BaseCallback<LoginResult>() {
      @Override
      protected void on200Resp(LoginResult result) {
        if (result != null) {
          // User info is the success marker; a 200 without it counts as a failed login and
          // forwards the server message.
          if (result.getUserInfo() != null) {
            // The token is set in AppInfo before getUserData is sent; the preference copies hold
            // the same three values under Keys.USER_TOKEN, USER_PHONE and USER_ROLE.
            AppInfo.getInstance().setX_token(result.getToken());
            AppInfo.getInstance().setUserPhone(result.getUserInfo().getPhone());
            AppInfo.getInstance().setUserRole(result.getUserInfo().getRole());

            DataManager.saveUserPref(activity, Keys.USER_TOKEN, result.getToken());
            DataManager.saveUserPref(activity, Keys.USER_PHONE, result.getUserInfo().getPhone());
            DataManager.saveUserPref(activity, Keys.USER_ROLE, result.getUserInfo().getRole());
            getUserData();
          } else {
            presenter.onFailed(result.getMessage());
          }
        } else {
          presenter.onFailed(activity.getResources().getString(R.string.app_login_error));
        }
      }

      @Override
      protected void onNon200Resp(LoginResult result) {
        super.onNon200Resp(result);
        if (result != null) {
          // Error responses may still carry a body with a message; without one the generic
          // app_login_error string is used.
          presenter.onFailed(result.getMessage());
        } else {
          presenter.onFailed(activity.getResources().getString(R.string.app_login_error));
        }
      }

      @Override
      protected void onFailure(Throwable t) {
        super.onFailure(t);
        presenter.onFailed(activity.getResources().getString(R.string.app_login_error));
      }
    });
  }

  /**
   * Private second step reached only from a successful onLogin; presenter.onSuccess is called only
   * here, so a login is reported done only once user data also loads.
   */
  private void getUserData() {
    DataManager.sendGetHttpRequest("getUserData", new String[]{}, new BaseCallback<UserResult>() {
      @Override
      protected void on200Resp(UserResult result) {
        if (result != null) {
          if (result.getUserInfo() != null) {
            presenter.onSuccess(result.getUserInfo());
          } else {
            presenter.onFailed(result.getMessage());
          }
        } else {
          presenter.onFailed(activity.getResources().getString(R.string.app_login_error));
        }
      }

      @Override
      protected void onNon200Resp(UserResult result) {
        super.onNon200Resp(result);
        if (result != null) {
          presenter.onFailed(result.getMessage());
        } else {
          presenter.onFailed(activity.getResources().getString(R.string.app_login_error));
        }
      }

      @Override
      protected void onFailure(Throwable t) {
        super.onFailure(t);
        presenter.onFailed(activity.getResources().getString(R.string.app_login_error));
      }
    });
  }
}

/*
 * Fetches start-up data for LaunchPresenter. getUserData sorts the user record into code 0 (name
 * set), 1 (name empty) or 2 (no body, error status or failure) and passes it to onReturnUserData.
 * getAppConfig fills the AppInfo singleton with the image prefix URL, API server URL, three H5
 * URLs and two timeouts. It takes them from the response when a body arrives and writes one fixed
 * set of defaults on a null body, an error status or a failure.
 */
package com.welbevia.longzmdyw.model;

import android.app.Activity;
import android.text.TextUtils;

import com.welbevia.datalibrary.DataManager;
import com.welbevia.datalibrary.client.BaseCallback;
import com.welbevia.datalibrary.respresult.AppConfigResult;
import com.welbevia.datalibrary.respresult.UserResult;
import com.welbevia.datalibrary.util.SysUtil;
import com.welbevia.longzmdyw.presenter.LaunchPresenter;
import com.welbevia.utillibrary.AppInfo;
import com.welbevia.utillibrary.AppLog;

public class LaunchModel {

  private LaunchPresenter presenter;
  private Activity activity;

  public LaunchModel(LaunchPresenter presenter, Activity activity) {
    this.presenter = presenter;
    this.activity = activity;
  }


  public void getUserData() {
    DataManager.sendGetHttpRequest("getUserData", new String[]{}, new BaseCallback<UserResult>() {
      @Override
      protected void on200Resp(UserResult result) {
        AppLog.d("200 成功");
        if (result != null) {
          // TextUtils.isEmpty treats null and "" alike, so a missing name also yields code 1; for
          // example a name of "" gives onReturnUserData(1, info), with the bean still passed
          // along.
          if (!TextUtils.isEmpty(result.getUserInfo().getName())) {
            presenter.onReturnUserData(0, result.getUserInfo());
          } else {
            presenter.onReturnUserData(1, result.getUserInfo());
          }
        } else {
          // A 200 with no body is treated like an error: code 2 with a null bean, the same outcome
          // as the non-200 and failure paths below.
          presenter.onReturnUserData(2, null);
        }
      }

      @Override
      protected void onNon200Resp(UserResult result) {
        super.onNon200Resp(result);
        AppLog.d("onNon200Resp  no200");
        presenter.onReturnUserData(2, null);
      }

      @Override
      protected void onFailure(Throwable t) {
        super.onFailure(t);
        AppLog.d("onFailure 失败");
        presenter.onReturnUserData(2, null);
      }
    });
  }

  /**
   * Config values are written to AppInfo rather than returned, and no presenter method is called
   * here, so readers of AppInfo see the new values only after one of these three callbacks has
   * run.
   */
  public void getAppConfig() {
    DataManager.sendGetHttpRequest("getAppConfig", new String[]{}, new BaseCallback<AppConfigResult>() {
      @Override
      protected void on200Resp(AppConfigResult result) {
        AppLog.d("200 成功");
        if (result != null) {
          String qiniuUrl = result.getResult().getImgPrefixUrl();
          String baseUrl = result.getResult().getServer_url().getApiServer();
          String teacherUrl = result.getResult().getH5_url().getTeacherUrl();
          String studentUrl = result.getResult().getH5_url().getStudentUrl();
          String userAgreementUrl = result.getResult().getH5_url().getUserAgreementUrl();
          // Both timeouts are parsed from the response's strings into ints, so a value of "5" is
          // stored as 5.
          int musicTimeout = Integer.parseInt(result.getResult().getMusicTimeout());
          int xianshengTimeout = Integer.parseInt(result.getResult().getXianshengTimeout());
          AppLog.i("qiniuUrl = " + qiniuUrl);
          AppLog.i("baseUrl = " + baseUrl);
          AppLog.i("teacherUrl = " + teacherUrl);
          AppLog.i("studentUrl = " + studentUrl);
          AppLog.i("userAgreementUrl = " + userAgreementUrl);
          AppLog.i("musicTimeout = " + musicTimeout);
          AppLog.i("xianshengTimeout = " + xianshengTimeout);
          // 保存七牛图片服务器地址
          AppInfo.getInstance().setQiNiuUrl(qiniuUrl);
          // 保存接口服务器地址
          AppInfo.getInstance().setBaseUrl(baseUrl);
          // 保存老师端h5地址
          AppInfo.getInstance().setTeacherUrl(teacherUrl);
          // 保存学生端h5地址
          AppInfo.getInstance().setStudentUrl(studentUrl);
          // 保存用户协议h5地址
          AppInfo.getInstance().setUserAgreementUrl(userAgreementUrl);
          AppInfo.getInstance().setMusicTimeout(musicTimeout);
          AppInfo.getInstance().setXianshengTimeout(xianshengTimeout);
        } else {
          // 保存图片服务器地址
          AppInfo.getInstance().setQiNiuUrl("http://cdn.example");
          // 保存接口服务器地址
          AppInfo.getInstance().setBaseUrl(SysUtil.BASE_URL);
          // 保存老师端h5地址
          AppInfo.getInstance().setTeacherUrl(SysUtil.getTeatherBaseUrl());
          // 保存学生端h5地址
          AppInfo.getInstance().setStudentUrl(SysUtil.getStudentBaseUrl());
          // 保存用户协议h5地址
          AppInfo.getInstance().setUserAgreementUrl("https://m.example/terms.html");
          // These fallback timeouts, 5 and 30, also appear in onNon200Resp and onFailure; the
          // three default blocks write identical values and must be changed together to stay
          // consistent.
          AppInfo.getInstance().setMusicTimeout(5);
          AppInfo.getInstance().setXianshengTimeout(30);
        }
      }

      // Unlike getUserData, an error status here tells no one; it only writes the same defaults
      // used for a null body.
      @Override
      protected void onNon200Resp(AppConfigResult result) {
        super.onNon200Resp(result);
        AppLog.d("onNon200Resp  no200");
        // 保存图片服务器地址
        AppInfo.getInstance().setQiNiuUrl("http://cdn.example");
        // 保存接口服务器地址
        AppInfo.getInstance().setBaseUrl(SysUtil.BASE_URL);
        // 保存老师端h5地址
        AppInfo.getInstance().setTeacherUrl(SysUtil.getTeatherBaseUrl());
        // 保存学生端h5地址
        AppInfo.getInstance().setStudentUrl(SysUtil.getStudentBaseUrl());
        // 保存用户协议h5地址
        AppInfo.getInstance().setUserAgreementUrl("https://m.example/terms.html");
        AppInfo.getInstance().setMusicTimeout(5);
        AppInfo.getInstance().setXianshengTimeout(30);
      }

      @Override
      protected void onFailure(Throwable t) {
        super.onFailure(t);
        AppLog.d("onFailure 失败");
        // 保存图片服务器地址
        AppInfo.getInstance().setQiNiuUrl("http://cdn.example");
        // 保存接口服务器地址
        AppInfo.getInstance().setBaseUrl(SysUtil.BASE_URL);
        // 保存老师端h5地址
        AppInfo.getInstance().setTeacherUrl(SysUtil.getTeatherBaseUrl());
        // 保存学生端h5地址
        AppInfo.getInstance().setStudentUrl(SysUtil.getStudentBaseUrl());
        // 保存用户协议h5地址
        AppInfo.getInstance().setUserAgreementUrl("https://m.example/terms.html");
        AppInfo.getInstance().setMusicTimeout(5);
        AppInfo.getInstance().setXianshengTimeout(30);
      }
    });
  }
}

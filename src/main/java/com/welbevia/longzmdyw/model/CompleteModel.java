/*
 * Runs the network side of the completion flow for CompletePresenter. getUploadToken fetches a
 * public upload token and stores it in AppInfo before calling presenter.qiNiuToken.
 * uploadImg2QiNiu sends a local file through the Qiniu SDK using that stored token and reports the
 * returned key. setCompleteData posts a CompleteDataReq. Results go back through presenter
 * callbacks, and the upload reads its token from AppInfo, so it depends on an earlier successful
 * token fetch.
 */
package com.welbevia.longzmdyw.model;

import android.app.Activity;

import com.google.gson.Gson;
import com.welbevia.datalibrary.DataManager;
import com.welbevia.datalibrary.client.BaseCallback;
import com.welbevia.datalibrary.postreq.CompleteDataReq;
import com.welbevia.datalibrary.respresult.CompleteResult;
import com.welbevia.datalibrary.respresult.QiniuJson;
import com.welbevia.datalibrary.respresult.UploadTokenResult;
import com.welbevia.longzmdyw.presenter.CompletePresenter;
import com.welbevia.utillibrary.AppInfo;
import com.welbevia.utillibrary.AppLog;
import com.welbevia.utillibrary.util.statusbar.DateUtil;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONObject;

public class CompleteModel {

  private CompletePresenter presenter;
  private Activity activity;

  public CompleteModel(CompletePresenter presenter, Activity activity) {
    this.presenter = presenter;
    this.activity = activity;
  }

  /**
   * 上传图片（公开）
   */
  public void uploadImg2QiNiu(String localPath) {
    Configuration config = new Configuration.Builder()
        .connectTimeout(10)            // 链接超时
        .useHttps(true)                // 是否使用https上传域名
        .responseTimeout(60)           // 服务器响应超时
        .zone(FixedZone.zone0)           // 设置七牛云对应的机房
        .build();
    UploadManager uploadManager = new UploadManager(config);
    // The token is read from AppInfo at the moment put is called, so an upload started before
    // getUploadToken succeeds uses whatever token AppInfo held then; the object key passed in
    // comes from DateUtil.getPicTime().
    uploadManager.put(localPath, DateUtil.getPicTime(), AppInfo.getInstance().getPublicUploadToken(),
        new UpCompletionHandler() {
          @Override
          public void complete(String key, ResponseInfo info, JSONObject res) {
            AppLog.d("图片上传是否成功 = " + info.isOK() + "，错误 = " + info.error);
            // The storage service answers errors with a JSON body too, so success is info.isOK();
            // on success the key is read from the parsed body, not the key argument.
            if (info.isOK()) {
              QiniuJson qiniu = new Gson().fromJson(res.toString(), QiniuJson.class);
              AppLog.d("key = " + qiniu.getKey() + "，图片地址 = " + res.toString());
              presenter.getPicSuccess(qiniu.getKey());
            } else {
              presenter.getPicFailed(info.error);
            }
          }
        }, null);
  }

  //初始化资料
  public void setCompleteData(CompleteDataReq req) {
    // Only non-null bodies reach the presenter: a null 200 or null non-200 body produces no
    // callback at all, while a transport failure passes t.toString() as the failure message.
    DataManager.sendPostHttpRequest("completeData", req, new BaseCallback<CompleteResult>() {
      @Override
      protected void on200Resp(CompleteResult completeResult) {
        if (completeResult != null) {
          presenter.onCompleteSuccess(completeResult);
        }
      }

      @Override
      protected void onNon200Resp(CompleteResult completeResult) {
        super.onNon200Resp(completeResult);
        if (completeResult != null) {
          presenter.onCompleteFailed(completeResult.getMessage());
        }
      }

      @Override
      protected void onFailure(Throwable t) {
        super.onFailure(t);
        presenter.onCompleteFailed(t.toString());
      }
    });
  }

  public void getUploadToken() {
    // On a 200 with a body the token is cached in AppInfo first and only then does
    // presenter.qiNiuToken signal it is ready; non-200 and failure only log, so the presenter
    // hears nothing in those cases.
    DataManager.sendGetHttpRequest("publicUploadToken", new String[]{}, new BaseCallback<UploadTokenResult>() {
      @Override
      protected void on200Resp(UploadTokenResult result) {
        AppLog.d("200 成功");
        if (result != null) {
          AppInfo.getInstance().setPublicUploadToken(result.getUploadToken());
          presenter.qiNiuToken();
        }
      }

      @Override
      protected void onNon200Resp(UploadTokenResult result) {
        super.onNon200Resp(result);
        AppLog.d("onNon200Resp  no200");
      }

      @Override
      protected void onFailure(Throwable t) {
        super.onFailure(t);
        AppLog.d("onFailure 失败");
      }
    });
  }
}

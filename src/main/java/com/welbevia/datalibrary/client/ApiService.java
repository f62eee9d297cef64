package com.welbevia.datalibrary.client;

import com.welbevia.datalibrary.respresult.AppConfigResult;
import com.welbevia.datalibrary.respresult.BaseResult;
import com.welbevia.datalibrary.respresult.CodeResult;
import com.welbevia.datalibrary.respresult.CompleteResult;
import com.welbevia.datalibrary.respresult.LoginResult;
import com.welbevia.datalibrary.respresult.UploadTokenResult;
import com.welbevia.datalibrary.respresult.UserResult;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The server API. RetrofitClient calls these by name: POST methods take exactly one RequestBody,
 * GET methods only String parameters. Paths are relative to the base URL.
 */
public interface ApiService {

    // 发送验证码
    @POST("sendCode")
    Call<CodeResult> sendCode(@Body RequestBody body);

    // 登录
    @POST("loginInfo")
    Call<LoginResult> loginInfo(@Body RequestBody body);

    // 完善资料
    @POST("completeData")
    Call<CompleteResult> completeData(@Body RequestBody body);

    // 注销
    @POST("logOut")
    Call<BaseResult> logOut(@Body RequestBody body);

    // 登录是否有效
    @POST("isEffective")
    Call<BaseResult> isEffective(@Body RequestBody body);

    // 用户信息
    @GET("getUserData")
    Call<UserResult> getUserData();

    // 七牛上传token
    @GET("publicUploadToken")
    Call<UploadTokenResult> publicUploadToken();

    // 应用配置
    @GET("getAppConfig")
    Call<AppConfigResult> getAppConfig();
}

package com.welbevia.datalibrary.client;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.welbevia.datalibrary.respresult.BaseModel;
import com.welbevia.utillibrary.AppLog;
import com.welbevia.utillibrary.Keys;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Splits a reply into three paths: HTTP 200 -> on200Resp (body may be null), any other status ->
 * onNon200Resp, network or parse failure -> onFailure. Subclasses are anonymous classes that name
 * E, e.g. new BaseCallback&lt;UserResult&gt;() {...}.
 */
public abstract class BaseCallback<E extends BaseModel> implements Callback<E> {

    /**
     * Replies are handed on on the main thread, where Retrofit delivers them on a device; a JVM
     * host calls back on OkHttp's own thread.
     */
    @Override
    public void onResponse(Call<E> call, Response<E> response) {
        // Other 2xx statuses were already converted by Retrofit; errors come as errorBody.
        final E result = response.isSuccessful() ? response.body() : readErrorBody(response);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (response.code() == Keys.CODE_200) {
                on200Resp(result);
            } else {
                onNon200Resp(result);
            }
        });
    }

    @Override
    public void onFailure(Call<E> call, Throwable t) {
        new Handler(Looper.getMainLooper()).post(() -> onFailure(t));
    }

    protected abstract void on200Resp(E body);

    protected void onNon200Resp(E result) {
        AppLog.e("onNon200Resp result = " + (result == null ? null
                : "code = " + result.getCode() + "，message = " + result.getMessage()));
    }

    protected void onFailure(Throwable t) {
        AppLog.e("onFailure t = " + t);
    }

    /**
     * The error body read as E, the type argument of the subclass's generic superclass; null when
     * the body is not a JSON object.
     */
    private E readErrorBody(Response<E> response) {
        try {
            String json = response.errorBody().string();
            Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            AppLog.e("readErrorBody e = " + e.getMessage());
            return null;
        }
    }
}

/*
 * Builds one shared Retrofit instance lazily and lets callers run its ApiService methods by name
 * through reflection, so a request is chosen by a string rather than a direct call. get passes
 * String arguments matched by their runtime classes; post serializes any object to a JSON body and
 * looks for a method taking a single RequestBody. Both enqueue the resulting Call with the
 * caller's BaseCallback and report lookup or invocation errors to that same callback. Every
 * response passes through TokenInterceptor, which attaches the stored x-token, reads the body's
 * code field and posts it on the default EventBus before handing the body on.
 */
package com.welbevia.datalibrary.client;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welbevia.datalibrary.eventbusmsg.SignInOtherDeviceMsg;
import com.welbevia.datalibrary.respresult.BaseModel;
import com.welbevia.utillibrary.AppInfo;
import com.welbevia.utillibrary.AppLog;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    /**
     * Assigned together once under the class lock in initRetrofitClient and not replaced
     * afterwards.
     */
    private static Retrofit retrofit;
    private static ApiService service;

    public RetrofitClient() {
        EventBus.getDefault().register(this);
    }

    private static void initRetrofitClient() {
        if (retrofit == null || service == null) {
            synchronized (RetrofitClient.class) {
                // The base URL is read from AppInfo only on this first build, so a later change to
                // it does not reach requests made through this instance.
                if (retrofit == null) {
                    retrofit = new Retrofit.Builder()
                            .baseUrl(AppInfo.getInstance().getBaseUrl())
                            .addConverterFactory(
                                    GsonConverterFactory.create(new GsonBuilder().serializeNulls().create()))
                            .client(getOkHttpClient())
                            .build();
                    service = retrofit.create(ApiService.class);
                }
            }
        }
    }

    private static OkHttpClient getOkHttpClient() {
        // Connect, write and read each wait up to 60 seconds before the call fails with a timeout.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS);
        // Both arguments come from the platform's default trust store, so server certificates are
        // checked as the system would check them.
        builder.sslSocketFactory(SSLSocketFactoryUtils.createSSLSocketFactory(), SSLSocketFactoryUtils.createDefaultTrustManager());
        builder.hostnameVerifier(new SSLSocketFactoryUtils.DefaultHostnameVerifier());
        // TokenInterceptor is added before the logger, which logs only request and status lines.
        builder.addInterceptor(new TokenInterceptor());
        builder.addInterceptor(getHttpLoggingInterceptor());
        return builder.build();
    }

    private static HttpLoggingInterceptor getHttpLoggingInterceptor() {
        // BASIC level: no headers or bodies, so neither x-token nor the login reply reaches the log.
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.BASIC;
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                AppLog.d("HttpLoggingInterceptor  OkHttpMessage:" + message);
            }
        });
        logging.setLevel(level);
        return logging;
    }

    /**
     * Every caller gets the same ApiService; the first call triggers the build.
     */
    public static ApiService requestHttp() {
        initRetrofitClient();
        return service;
    }

    public static Object invokeMethod(Object target, String methodName, Object[] params)
            throws Exception {
        Class<?> clazz = target.getClass();
        // Parameter types come from the arguments' runtime classes, so for get every element is a
        // String and the target method must declare exactly that many String parameters; a null
        // element throws NullPointerException here.
        Class[] parTypes = new Class[params.length];
        for (int index = 0, len = params.length; index < len; index++) {
            parTypes[index] = params[index].getClass();
        }
        return clazz.getMethod(methodName, parTypes).invoke(target, params); //方法参数不定义类型不行
    }

    /**
     * Returns the enqueued Call, or null when the method is missing or invoking it throws; in that
     * case callBack.onFailure has already been called and no request is sent. For example,
     * post("submit", req, cb) needs ApiService to declare submit(RequestBody).
     */
    public static <T, E extends BaseModel> Call<E> post(String methodName, T t, BaseCallback<E> callBack) {
        RequestBody body = getRequestBody(t);
        Call<E> call = null;
        try {
            Class in[] = {RequestBody.class};
            // getDeclaredMethod looks only at methods declared on ApiService itself, with exactly
            // one RequestBody parameter.
            Method method = ApiService.class.getDeclaredMethod(methodName, in);
            call = (Call<E>) method.invoke(requestHttp(), body);
            call.enqueue(callBack);
        } catch (NoSuchMethodException e) {
            Log.e("TAG", "NoSuchMethodException e = " + e.getMessage());
            callBack.onFailure(e);
        } catch (IllegalAccessException e) {
            Log.e("TAG", "IllegalAccessException e = " + e.getMessage());
            callBack.onFailure(e);
        } catch (InvocationTargetException e) {
            Log.e("TAG", "InvocationTargetException e = " + e.getMessage());
            callBack.onFailure(e);
        } catch (Exception e) {
            Log.e("TAG", "Exception e = " + e.getMessage());
            callBack.onFailure(e);
        }
        return call;
    }

    public static <T> RequestBody getRequestBody(T t) {
        // A plain Gson is used here, without serializeNulls, so null fields are left out: an
        // object with name "a" and a null age becomes {"name":"a"}.
        Gson gson = new Gson();
        String json = gson.toJson(t);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return body;
    }

    public static <E extends BaseModel> Call<E> get(String methodName, String[] params, BaseCallback<E> callBack) {
        Call<E> call = null;
        try {
            // A ClassCastException from a method that does not return a Call, or a
            // NullPointerException from a null element, lands in the final catch and is reported
            // through callBack.onFailure.
            call = (Call<E>) invokeMethod(requestHttp(), methodName, params);
            call.enqueue(callBack);
        } catch (NoSuchMethodException e) {
            Log.e("TAG", "NoSuchMethodException e = " + e.getMessage());
            callBack.onFailure(e);
        } catch (IllegalAccessException e) {
            Log.e("TAG", "IllegalAccessException e = " + e.getMessage());
            callBack.onFailure(e);
        } catch (InvocationTargetException e) {
            Log.e("TAG", "InvocationTargetException e = " + e.getMessage());
            callBack.onFailure(e);
        } catch (Exception e) {
            Log.e("TAG", "Exception e = " + e.getMessage());
            callBack.onFailure(e);
        }
        return call;
    }



    private static class TokenInterceptor implements Interceptor {
        public TokenInterceptor() {
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response;
            // The header is added only when a token is stored; with none, the request goes out
            // unchanged.
            if (!TextUtils.isEmpty(AppInfo.getInstance().getX_token())) {
                response = chain.proceed(request.newBuilder()
                        .addHeader("x-token", AppInfo.getInstance().getX_token())
                        .build());
            } else {
                response = chain.proceed(request);
            }
            MediaType mediaType = response.body().contentType();
            // string() reads the whole body and closes it, so it can be read only once; it is
            // rebuilt from content below so that Retrofit's converter can still read it.
            String content = response.body().string();

            try {
                JSONObject jsonObject = new JSONObject(content);
                // getInt throws JSONException when the body is not a JSON object or has no code
                // field; the error is only logged and the response is still returned.
                int respCode = jsonObject.getInt("code");
                AppLog.i("requestUrl = " + request.url() + "; respCode = " + respCode);
                // Every parsed code is posted, not only 401, so subscribers must check the value
                // themselves.
                EventBus.getDefault().post(new SignInOtherDeviceMsg(respCode));
                //如果code等于401
                if (respCode == 401) {
                    AppLog.d("单点登录，被踢了，需要重新登录");
                }
            } catch (IllegalStateException ise) {
                AppLog.e("TokenInterceptor IllegalStateException! e = " + ise.getMessage());
            } catch (JSONException je) {
                AppLog.e("TokenInterceptor JSONException! e = " + je.getMessage());
            } catch (Exception e) {
                AppLog.e("TokenInterceptor Exception! e = " + e.getMessage());
            }

            // The new body carries the same content and media type, while status and headers are
            // kept from the original response.
            return response.newBuilder()
                    .body(ResponseBody.create(mediaType, content))
                    .build();
        }
    }

}

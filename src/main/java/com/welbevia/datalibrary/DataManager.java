/*
 * Gives the rest of the library one static entry point: the two request methods pass straight to
 * RetrofitClient, and the remaining methods read, write or wipe key/value pairs in one private
 * SharedPreferences file named by USER_INFO_SHARED_PREFERENCE. Each preference call looks that
 * file up again through the application context, so no state is held here and a caller may pass
 * any Context, including a short-lived Activity, without it being kept.
 */
package com.welbevia.datalibrary;

import android.content.Context;
import android.content.SharedPreferences;

import com.welbevia.datalibrary.client.BaseCallback;
import com.welbevia.datalibrary.client.RetrofitClient;
import com.welbevia.datalibrary.respresult.BaseModel;

import retrofit2.Call;

public class DataManager {
    private static final String USER_INFO_SHARED_PREFERENCE = "userInfo";

    /**
     * methodName must match an ApiService method whose parameters are all String, one per element
     * of params, because RetrofitClient.get finds it by those runtime types; on a failed lookup or
     * invocation callBack.onFailure is called and null is returned.
     */
    public static <E extends BaseModel> Call<E> sendGetHttpRequest(String methodName, String[] params, BaseCallback<E> callBack) {
        return RetrofitClient.get(methodName, params, callBack);
    }

    /**
     * body is serialized to a JSON RequestBody, so the named ApiService method must take exactly
     * one RequestBody parameter.
     */
    public static <T, E extends BaseModel> Call<E> sendPostHttpRequest(String methodName, T body, BaseCallback<E> callBack) {
        return RetrofitClient.post(methodName, body, callBack);
    }

    public static void saveUserPref(Context context, String key, String value) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(USER_INFO_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        // commit() writes to disk synchronously on the calling thread before returning, unlike
        // apply(); the same holds for every saveUserPref overload and clearPref.
        sp.edit().putString(key, value).commit();
    }

    public static void saveUserPref(Context context, String key, boolean value) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(USER_INFO_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        sp.edit().putBoolean(key, value).commit();
    }

    public static void saveUserPref(Context context, String key, int value) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(USER_INFO_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        sp.edit().putInt(key, value).commit();
    }

    public static void saveUserPref(Context context, String key, long value) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(USER_INFO_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        sp.edit().putLong(key, value).commit();
    }

    public static void saveUserPref(Context context, String key, float value) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(USER_INFO_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        sp.edit().putFloat(key, value).commit();
    }

    public static String getStringUserPref(Context context, String key) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(USER_INFO_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        // Returns null when the key has never been stored.
        return sp.getString(key, null);
    }

    public static String getStringUserPref(Context context, String key, String defaultValue) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(USER_INFO_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }

    /**
     * A missing key reads as 0 here and in the long and float getters, so a stored 0 cannot be
     * told apart from an absent key.
     */
    public static int getIntUserPref(Context context, String key) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(USER_INFO_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return sp.getInt(key, 0);
    }

    public static long getLongUserPref(Context context, String key) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(USER_INFO_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return sp.getLong(key, 0);
    }

    public static float getFloatUserPref(Context context, String key) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(USER_INFO_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return sp.getFloat(key, 0);
    }

    public static boolean getBooleanUserPref(Context context, String key) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(USER_INFO_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        // Unlike the numeric getters, a missing key reads as true, so a flag that was never saved
        // counts as set.
        return sp.getBoolean(key, true);
    }

    public static void clearPref(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(USER_INFO_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        // Removes every key in the file at once, written synchronously.
        sp.edit().clear().commit();
    }
}

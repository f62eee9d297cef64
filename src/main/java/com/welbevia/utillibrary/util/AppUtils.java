/*
 * Static helpers for phone validation, hint text, files, system values and intents. Only
 * getFilePath uses the context stored by init, so init must run before it. The other methods take
 * their own context, activity or view.
 */
package com.welbevia.utillibrary.util;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.widget.EditText;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Static helpers; init(Application) keeps the context they need.
 */
public class AppUtils {
    /**
     * The application context, so holding it statically keeps no activity alive.
     */
    private static Context context;
    // 大陆手机号：1 开头，第二位 3-9，共 11 位
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static void init(Application app) {
        context = app.getApplicationContext();
    }

    public static boolean isTelPhoneNumber(String phone) {
        // Null gives false instead of an exception; e.g. 13812345678 matches, 12812345678 fails on
        // the second digit, and a 10-digit number fails on length.
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * Sets the hint at the given size (sp).
     */
    public static void setEditTextHintSize(EditText editText, String hint, int sp) {
        SpannableString ss = new SpannableString(hint);
        // The span covers the whole hint; true makes the size density-independent.
        ss.setSpan(new AbsoluteSizeSpan(sp, true), 0, ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        editText.setHint(ss);
    }

    /**
     * The app's picture folder (external files, else internal files), created when missing.
     */
    public static String getFilePath() {
        // Null when external storage is unavailable, hence the fallback to internal files.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks the platform's status_bar_height dimension up by name; an id of 0 means not found,
        // which returns 0.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * 是否安装了微信
     */
    public static boolean isWeixinAvilible(Context context) {
        try {
            // Finding any package info means installed; only NameNotFoundException counts as
            // absent.
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void callPhone(Activity activity, String phoneNum) {
        // ACTION_CALL dials without a confirm screen and needs CALL_PHONE to be granted, e.g.
        // through PublicMethodUtils.getCallPermission; otherwise startActivity throws a
        // SecurityException.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
        activity.startActivity(intent);
    }

    public static void copyText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the current clipboard contents; the label only describes the clip.
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}

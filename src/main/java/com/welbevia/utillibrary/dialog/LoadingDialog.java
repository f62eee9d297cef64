/*
 * Wraps a Dialog whose content is a bare ProgressBar on a transparent window. It cannot be
 * cancelled by Back or by touching outside, so only dismiss closes it. show and dismiss first
 * check the dialog and the owning activity, so calls made after the screen closes do nothing or
 * are swallowed.
 */
package com.welbevia.utillibrary.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Modal progress dialog, view built in code.
 */
public class LoadingDialog {
    private final Context context;
    private final Dialog dialog;

    public LoadingDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // getWindow may return null, hence the check before styling the background.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void show() {
        // Showing on a finishing or destroyed activity throws a bad-token error; an already
        // showing dialog needs nothing.
        if (!isGone() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Safe when not showing or when the screen is going away.
     */
    public void dismiss() {
        if (dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // 窗口已不在
            }
        }
    }

    // 页面已关闭或正在关闭
    private boolean isGone() {
        // Only an Activity context can be checked; any other context counts as still present.
        return context instanceof Activity
                && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
    }
}

/*
 * Bottom-anchored chooser with a WeChat Pay row and an Alipay row. Use order: construct, call
 * builder() to inflate the layout and set the window's position and size, then the setters, then
 * show(). Each row runs its listener and then closes the dialog.
 */
package com.welbevia.utillibrary.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.welbevia.utillibrary.R;

@SuppressWarnings("ALL")
public class PaymentDialog {
    private Context context;
    private Dialog dialog;
    private LinearLayout ll_dialog_wxpay,ll_dialog_alipay;

    /**
     * Needs no Display because the height wraps its content.
     */
    public PaymentDialog(Context context) {
        this.context = context;
    }

    public PaymentDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.util_dialog_payment, null);
        // 获取自定义Dialog布局中的控件
        ll_dialog_wxpay = view.findViewById(R.id.ll_dialog_wxpay);
        ll_dialog_alipay = view.findViewById(R.id.ll_dialog_alipay);
        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.UtilAlertDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        //底部 位置
        params.gravity = Gravity.BOTTOM;
        //充满屏幕
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Removing decor padding lets the MATCH_PARENT width reach the screen edges.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.setAttributes(params);
        return this;
    }

    public PaymentDialog setWxpay(final View.OnClickListener listener) {
        ll_dialog_wxpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener throws NullPointerException on tap, and the dialog stays open.
                listener.onClick(view);
                dismiss();
            }
        });
        return this;
    }

    public PaymentDialog setAlipay(final View.OnClickListener listener) {
        ll_dialog_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
                dismiss();
            }
        });
        return this;
    }


    public void dismiss() {
        // Does nothing before builder() or when the dialog is not showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void show() {
        // Requires builder() first, or dialog is null.
        dialog.show();
    }

    public PaymentDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public PaymentDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }
}

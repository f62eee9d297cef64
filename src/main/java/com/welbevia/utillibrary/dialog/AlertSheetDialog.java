/*
 * Bottom sheet offering take-photo, choose-from-album and cancel options. Use order: construct,
 * call builder() to inflate views and size the window, then the setters, then show(). Calling a
 * setter or show() before builder() throws NullPointerException. Each option runs its listener and
 * then dismisses.
 */
package com.welbevia.utillibrary.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbevia.utillibrary.R;

@SuppressWarnings("ALL")
public class AlertSheetDialog {
    private Context context;
    private Dialog dialog;
    private TextView tv_sheet_dialog_photo, tv_sheet_dialog_album, tv_sheet_dialog_cancel;
    private LinearLayout lLayout_bg;
    private Display display;

    public AlertSheetDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // The display is stored but not read by this class's other methods.
        display = windowManager.getDefaultDisplay();
    }

    public AlertSheetDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.util_alert_sheet_dialog, null);
        // 获取自定义Dialog布局中的控件
        lLayout_bg = view.findViewById(R.id.lLayout_bg);
        tv_sheet_dialog_cancel = view.findViewById(R.id.tv_sheet_dialog_cancel);
        tv_sheet_dialog_photo = view.findViewById(R.id.tv_sheet_dialog_photo);
        tv_sheet_dialog_album = view.findViewById(R.id.tv_sheet_dialog_album);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.UtilAlertDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Edits the window's layout params, which take effect when passed back through
        // setAttributes.
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        //底部 位置
        params.gravity = Gravity.BOTTOM;
        //充满屏幕
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Zero decor padding plus MATCH_PARENT width let the sheet reach both screen edges instead
        // of being inset by the theme.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.setAttributes(params);
        return this;
    }

    /**
     * Unlike setPhoto and setAlbum, this keeps the cancel text from the layout.
     */
    public AlertSheetDialog setCancel(final View.OnClickListener listener) {
        tv_sheet_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener throws NullPointerException here before dismiss runs.
                listener.onClick(view);
                dismiss();
            }
        });
        return this;
    }

    public AlertSheetDialog setPhoto(String msg, final View.OnClickListener listener) {
        tv_sheet_dialog_photo.setText(msg);
        tv_sheet_dialog_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
                dismiss();
            }
        });
        return this;
    }

    public AlertSheetDialog setAlbum(String msg, final View.OnClickListener listener) {
        tv_sheet_dialog_album.setText(msg);
        tv_sheet_dialog_album.setOnClickListener(new View.OnClickListener() {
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

    public AlertSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public AlertSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }
}

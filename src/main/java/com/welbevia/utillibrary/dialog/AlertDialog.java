/*
 * Bottom-anchored picker dialog with a non-cyclic wheel and cancel and confirm buttons, configured
 * by chained calls. Use order: construct, call builder() to inflate views and create the Dialog,
 * then the setters, then show(). Until builder() runs the view and dialog fields are null, so
 * setters and show() throw NullPointerException. Either button runs its listener and then
 * dismisses.
 */
package com.welbevia.utillibrary.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.welbevia.utillibrary.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class AlertDialog {
    private Context context;
    private Dialog dialog;
    private LinearLayout lLayout_bg;
    private TextView tv_dialog_cancel,tv_dialog_sure;
    private WheelView wheelView;
    private Display display;

    public AlertDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // The display is captured once here and sizes the panel in builder.
        display = windowManager.getDefaultDisplay();
    }

    public AlertDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.util_alert_dialog, null);
        // 获取自定义Dialog布局中的控件
        lLayout_bg = view.findViewById(R.id.lLayout_bg);
        tv_dialog_cancel =  view.findViewById(R.id.tv_dialog_cancel);
        tv_dialog_sure =  view.findViewById(R.id.tv_dialog_sure);
        wheelView = view.findViewById(R.id.wheelview_dialog);
        // Non-cyclic, so scrolling stops at the first and last items instead of wrapping around.
        wheelView.setCyclic(false);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.UtilAlertDialogDimStyle);
        dialog.setContentView(view);
        // Pins the window to the bottom edge and stretches it across the screen width.
        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);

        //调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (display.getHeight() * 0.33)));


        return this;
    }

    public AlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public AlertDialog setTextCancel(String msg, final View.OnClickListener listener) {
        tv_dialog_cancel.setText(msg);
        tv_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss; a null listener throws NullPointerException on
                // click, and the dialog then stays open.
                listener.onClick(view);
                dismiss();
            }
        });
        return this;
    }

    public AlertDialog setTextSure(String msg, final View.OnClickListener listener) {
        tv_dialog_sure.setText(msg);
        tv_dialog_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
                dismiss();
            }
        });
        return this;
    }

    public AlertDialog setWheelViewData(List<String> data, int select, OnItemSelectedListener selectedListener) {
        // A null list becomes an empty one so the adapter always gets a list.
        if (data == null)
            data = new ArrayList<>();
        wheelView.setAdapter(new ArrayWheelAdapter<>(data));
        // The index is passed to the wheel unchecked.
        wheelView.setCurrentItem(select);
        wheelView.setOnItemSelectedListener(selectedListener);
        return this;
    }

    public void dismiss(){
        // Does nothing before builder() or when the dialog is not showing.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    public void show() {
        dialog.show();
    }

    public AlertDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

}

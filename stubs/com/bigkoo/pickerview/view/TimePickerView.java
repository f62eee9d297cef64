// Stand-in for the picker view library (com.bigkoo.pickerview, not served here): one wheel per shown
// field (year 1900-2100, month, day, hour, minute, second) starting at now, with 取消 / 确定 buttons;
// shown in a dialog, or over the activity's content when not a dialog.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int[] FIRST = {1900, 1, 1, 0, 0, 0};
    private final Context context;
    private final Calendar cal = Calendar.getInstance();
    private final WheelView[] wheels = new WheelView[6];
    private final FrameLayout root;
    private final LinearLayout container;
    private final Dialog dialog;
    private final OnTimeSelectChangeListener changeListener;

    public TimePickerView(Context context, final OnTimeSelectListener selectListener, OnTimeSelectChangeListener changeListener,
                          boolean[] type, boolean isDialog, final View.OnClickListener cancelListener) {
        this.context = context;
        this.changeListener = changeListener;
        cal.set(Calendar.MILLISECOND, 0);
        root = new FrameLayout(context);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);
        root.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        LinearLayout bar = new LinearLayout(context);
        Button cancel = new Button(context), sure = new Button(context);
        cancel.setText("取消");
        sure.setText("确定");
        cancel.setOnClickListener(v -> {
            if (cancelListener != null) cancelListener.onClick(v);
            dismiss();
        });
        sure.setOnClickListener(v -> {
            if (selectListener != null) selectListener.onTimeSelect(cal.getTime(), v);
            dismiss();
        });
        bar.addView(cancel);
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(sure);
        container.addView(bar);

        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < 6; i++) {
            if (!type[i]) {
                if (i >= 3) cal.set(FIELDS[i], 0); // hidden time fields count as 0
                continue;
            }
            final int field = i;
            wheels[i] = new WheelView(context);
            // Every wheel but the year wraps around here, while the library's wheels don't wrap
            // unless the builder's setCyclic asks for it.
            wheels[i].setCyclic(i != 0);
            fill(i);
            wheels[i].setOnItemSelectedListener(index -> onWheel(field, index));
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        container.addView(row);

        dialog = isDialog ? new Dialog(context) : null;
        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(root);
        }
    }

    /** Sets a wheel's items (the day wheel follows the month) and its position from the time. */
    private void fill(int i) {
        int count = i == 0 ? 201 : i == 1 ? 12 : i == 2 ? cal.getActualMaximum(Calendar.DAY_OF_MONTH) : i == 3 ? 24 : 60;
        List<String> items = new ArrayList<>();
        for (int n = FIRST[i]; n < FIRST[i] + count; n++) items.add(i < 3 ? String.valueOf(n) : String.format(Locale.US, "%02d", n));
        wheels[i].setAdapter(new ArrayWheelAdapter<>(items));
        wheels[i].setCurrentItem(cal.get(FIELDS[i]) + (i == 1 ? 1 : 0) - FIRST[i]);
    }

    private void onWheel(int i, int index) {
        int value = FIRST[i] + index - (i == 1 ? 1 : 0);
        if (i < 2) { // year or month: keep the day inside the new month
            int day = cal.get(Calendar.DAY_OF_MONTH);
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.set(FIELDS[i], value);
            cal.set(Calendar.DAY_OF_MONTH, Math.min(day, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
            if (wheels[2] != null) fill(2);
        } else {
            cal.set(FIELDS[i], value);
        }
        if (changeListener != null) changeListener.onTimeSelectChanged(cal.getTime());
    }

    /** The dialog holding the picker, or null when not built as a dialog. */
    public Dialog getDialog() {
        return dialog;
    }

    /** The picker's layout; its parent is a FrameLayout. */
    public ViewGroup getDialogContainerLayout() {
        return container;
    }

    public void show() {
        if (dialog != null) dialog.show();
        else if (root.getParent() == null) ((ViewGroup) ((Activity) context).findViewById(android.R.id.content)).addView(root);
    }

    private void dismiss() {
        if (dialog != null) dialog.dismiss();
        else if (root.getParent() != null) ((ViewGroup) root.getParent()).removeView(root);
    }
}

/*
 * Infers whether the soft keyboard is shown from layout passes. Each global layout compares the
 * window's visible height with the root view's height. The listener is called only when that
 * inferred state changes.
 */
package com.welbevia.utillibrary.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Watches the content view's visible height and reports the soft keyboard appearing and going.
 */
public class KeyboardStateObserver {
    private final View content;
    private boolean keyboardShown;
    private OnKeyboardVisibilityListener listener;

    public static KeyboardStateObserver getKeyboardStateObserver(Activity activity) {
        return new KeyboardStateObserver(activity);
    }

    private KeyboardStateObserver(Activity activity) {
        FrameLayout frame = activity.findViewById(android.R.id.content);
        // Uses the content frame's first child, or the frame itself when it has no children.
        content = frame.getChildAt(0) != null ? frame.getChildAt(0) : frame;
        // Registered once in the constructor and never removed here, so check runs on every layout
        // for as long as the view tree lives.
        content.getViewTreeObserver().addOnGlobalLayoutListener(this::check);
    }

    // 可用高度比根视图矮 1/4 以上视为键盘弹出
    private void check() {
        Rect r = new Rect();
        content.getWindowVisibleDisplayFrame(r);
        int rootHeight = content.getRootView().getHeight();
        // For example, a 2000 px root with 1400 px visible leaves 600, which is more than 500, so
        // the keyboard counts as shown.
        boolean shown = rootHeight - (r.bottom - r.top) > rootHeight / 4;
        // Only changes are reported. keyboardShown starts false, so a first layout with the
        // keyboard hidden reports nothing.
        if (shown == keyboardShown) {
            return;
        }
        keyboardShown = shown;
        if (listener != null) {
            if (shown) {
                listener.onKeyboardShow();
            } else {
                listener.onKeyboardHide();
            }
        }
    }

    /**
     * Changes that happen before a listener is set still update keyboardShown but are not
     * reported.
     */
    public void setKeyboardVisibilityListener(OnKeyboardVisibilityListener listener) {
        this.listener = listener;
    }

    public interface OnKeyboardVisibilityListener {
        void onKeyboardShow();

        void onKeyboardHide();
    }
}

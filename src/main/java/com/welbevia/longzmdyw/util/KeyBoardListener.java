/*
 * init hooks a global-layout listener onto the first child of the activity's content frame. On
 * each layout pass, resizeChildOfContent compares the visible window height with the root view's
 * height. It shrinks the child to the visible part while the keyboard is up and restores
 * match_parent once it is gone.
 */
package com.welbevia.longzmdyw.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Keeps the page above the soft keyboard: the content's height follows the visible area.
 */
public class KeyBoardListener {
    private final Activity activity;
    private View childOfContent;
    /**
     * The last height applied; an unchanged height returns early, which stops the requestLayout
     * below from triggering the listener again and again.
     */
    private int usableHeightPrevious;

    public static KeyBoardListener getInstance(Activity activity) {
        return new KeyBoardListener(activity);
    }

    private KeyBoardListener(Activity activity) {
        this.activity = activity;
    }

    public void init() {
        FrameLayout content = activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        // Nothing to resize when the content has no child yet, e.g. before setContentView.
        if (childOfContent == null) {
            return;
        }
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this::resizeChildOfContent);
    }

    private void resizeChildOfContent() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        // The visible frame excludes the area covered by the soft keyboard.
        int usableHeightNow = r.bottom - r.top;
        if (usableHeightNow == usableHeightPrevious || usableHeightNow <= 0) {
            return;
        }
        // A gap over a quarter of the root height counts as a keyboard: e.g. root 2000 and visible
        // 1200 leave 800 > 500, so the height becomes 1200, while visible 1900 leaves 100 and
        // gives match_parent.
        int fullHeight = childOfContent.getRootView().getHeight();
        ViewGroup.LayoutParams lp = childOfContent.getLayoutParams();
        // 键盘弹出：高度缩到可见区域；收回：恢复铺满
        lp.height = fullHeight - usableHeightNow > fullHeight / 4 ? usableHeightNow : ViewGroup.LayoutParams.MATCH_PARENT;
        childOfContent.requestLayout();
        usableHeightPrevious = usableHeightNow;
    }
}

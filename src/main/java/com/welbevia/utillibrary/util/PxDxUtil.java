package com.welbevia.utillibrary.util;

import android.content.res.Resources;

public class PxDxUtil {

    /**
     * dp to px with the system display density.
     */
    public static int dip2px(float dpValue) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }
}

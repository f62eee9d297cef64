package com.welbevia.utillibrary.util;

import android.app.Activity;

public class AnimationUtils {

    /**
     * Closes the screen (Back and the title-bar back button).
     */
    public static void finish(Activity activity) {
        activity.finish();
    }
}

// Stand-in for the XianSheng evaluation SDK's file helper (SDK not served here).
package com.xs.utils;

import android.content.Context;

import java.io.File;

public class AiUtil {

    public static File getFilesDir(Context context) {
        return context.getFilesDir();
    }
}

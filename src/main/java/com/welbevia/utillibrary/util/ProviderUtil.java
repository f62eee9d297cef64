package com.welbevia.utillibrary.util;

import android.content.Context;

public class ProviderUtil {

    /**
     * The FileProvider authority declared in the manifest.
     */
    public static String getFileProviderName(Context context) {
        return context.getPackageName() + ".fileprovider";
    }
}

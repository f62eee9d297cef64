package com.welbevia.editaudiolibrary.util;

import android.content.Context;

import com.welbevia.utillibrary.AppInfo;

public class FileUtil {

    /**
     * Playable address of the music the page names: a URL or local path as it is, else the file
     * under the storage base URL.
     */
    public static String getAudioUrl(Context context, String name) {
        if (name.startsWith("http://") || name.startsWith("https://")
                || name.startsWith("/") || name.startsWith("file:")) {
            return name;
        }
        return AppInfo.getInstance().getQiNiuUrl() + "/" + name;
    }
}

package com.welbevia.utillibrary.util.statusbar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * Storage key for a picture.
     */
    public static String getPicTime() {
        return "img_" + format("yyyyMMddHHmmssSSS", new Date()) + ".jpg";
    }

    /**
     * Storage key for audio.
     */
    public static String getAudioTime() {
        return "audio_" + format("yyyyMMddHHmmssSSS", new Date()) + ".wav";
    }

    /**
     * Now, for the logs.
     */
    public static String getDate() {
        return format("yyyy-MM-dd HH:mm:ss.SSS", new Date());
    }

    /**
     * The date text the page receives from the date picker.
     */
    public static String getSimpleSSDate(Date date) {
        return format("yyyy-MM-dd HH:mm:ss", date);
    }
}

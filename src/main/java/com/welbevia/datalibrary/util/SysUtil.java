package com.welbevia.datalibrary.util;

/**
 * Server addresses used when the app config gives none.
 */
public class SysUtil {

    // The "longzmdyw.api.url" system property, read once when the class loads; by default the API
    // stand-in on this machine. It must end with "/" (Retrofit's base URL).
    public static final String BASE_URL = System.getProperty("longzmdyw.api.url", "http://127.0.0.1:8089/");

    // 老师端h5地址
    public static String getTeatherBaseUrl() {
        return BASE_URL + "h5/teacher/index.html";
    }

    // 学生端h5地址
    public static String getStudentBaseUrl() {
        return BASE_URL + "h5/student/index.html";
    }
}

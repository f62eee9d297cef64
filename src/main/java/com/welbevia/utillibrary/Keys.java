/*
 * Shared constants: role codes, photo request codes, build-type and payment-channel strings,
 * storage key names and local path fragments.
 */
package com.welbevia.utillibrary;

public class Keys {
    /**
     * Same numbers that AppInfo.userRole uses for student and teacher.
     */
    public final static int TYPE_STUDENT = 1;
    public final static int TYPE_TEACHER = 2;
    public final static int CODE_200 = 200;
    /**
     * These request codes reuse 1 to 3, overlapping the role codes, so they are distinct only
     * within their own use.
     */
    public final static int PHOTO_REQUEST_CAMERA = 1;// 拍照
    public final static int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    public final static int PHOTO_REQUEST_CUT = 3;// 结果
    public static final String BUILD_TYPE_TEST = "test";
    public static final String BUILD_TYPE_CUSTOMER = "customer";
    public final static String CHANNEL_ALIPAY = "alipay";
    public final static String CHANNEL_WECHAT = "wx";
    public final static String CHARGE_URL = "http://api-dev.example/pingCharge";
    public final static String USER_PHONE = "phone";
    public final static String USER_TOKEN = "token";
    public final static String USER_ROLE = "user_role";
    public final static String LOGIN_TYPE = "login_type";
    public final static String LOGIN_DATA = "login_data";
    public final static String PLAY_URL = "play_url";
    public final static String WEB_URL = "web_url";
    public final static String KEY_IMAGE_NAME = "imageName";
    /**
     * LOCAL_PATH is a relative fragment, while LOCAL_SDCARD_PATH is an absolute path.
     */
    public final static String LOCAL_PATH = "/lzmdyw/";
    public final static String LOCAL_SDCARD_PATH = "/sdcard/lzmdyw/";


}

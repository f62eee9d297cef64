/*
 * Holds session and configuration values for the whole process in one lazily created singleton:
 * login token, phone, upload token, role, URLs and timeouts. Every field is reached through a
 * plain getter and setter and starts as null or 0 until set. The singleton does not save or
 * validate anything. Only the instance reference is volatile; the fields themselves are plain.
 */
package com.welbevia.utillibrary;

public class AppInfo {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile AppInfo instance = null;
    private String buildType;//当前是测试版本还是发布版本
    private String x_token = null;//当前用户的凭证
    private String userPhone = null;//当前用户的手机号码
    private String publicUploadToken = null;//七牛的公共 token
    /**
     * Starts at 0, which matches neither role; 1 and 2 equal Keys.TYPE_STUDENT and
     * Keys.TYPE_TEACHER.
     */
    private int userRole;//用户角色，1学生，2老师
    /**
     * JsXianShengApi.getRecordPath writes the recording file path here.
     */
    private String localPath = null;//本地的图片或者音频路径
    private String qiNiuUrl = null;//七牛的域名
    private String baseUrl = null;
    private String teacherUrl = null;//老师前端的版本 url
    private String studentUrl = null;//学生前端的版本 url
    private String userAgreementUrl = null;//用户协议 url
    private int musicTimeout = 0;//背景音乐超时时间
    private int xianshengTimeout = 0;//讯神评测录音超时时间

    /**
     * Private so getInstance is the only way to obtain an AppInfo.
     */
    private AppInfo() {
        //Do nothing.
    }


    public static AppInfo getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (AppInfo.class) {
                if (instance == null) {
                    instance = new AppInfo();
                }
            }
        }
        return instance;
    }

    public String getBuildType() {
        return buildType;
    }

    public void setBuildType(String buildType) {
        this.buildType = buildType;
    }

    public String getX_token() {
        return x_token;
    }

    public void setX_token(String x_token) {
        this.x_token = x_token;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getPublicUploadToken() {
        return publicUploadToken;
    }

    public void setPublicUploadToken(String publicUploadToken) {
        this.publicUploadToken = publicUploadToken;
    }

    public int getUserRole() {
        return userRole;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getQiNiuUrl() {
        return qiNiuUrl;
    }

    public void setQiNiuUrl(String qiNiuUrl) {
        this.qiNiuUrl = qiNiuUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getTeacherUrl() {
        return teacherUrl;
    }

    public void setTeacherUrl(String teacherUrl) {
        this.teacherUrl = teacherUrl;
    }

    public String getStudentUrl() {
        return studentUrl;
    }

    public void setStudentUrl(String studentUrl) {
        this.studentUrl = studentUrl;
    }

    public String getUserAgreementUrl() {
        return userAgreementUrl;
    }

    public void setUserAgreementUrl(String userAgreementUrl) {
        this.userAgreementUrl = userAgreementUrl;
    }

    public int getMusicTimeout() {
        return musicTimeout;
    }

    public void setMusicTimeout(int musicTimeout) {
        this.musicTimeout = musicTimeout;
    }

    public int getXianshengTimeout() {
        return xianshengTimeout;
    }

    public void setXianshengTimeout(int xianshengTimeout) {
        this.xianshengTimeout = xianshengTimeout;
    }
}

/*
 * Maps the getAppConfig reply: one result object holds the image URL prefix, the API server
 * address, three page URLs and two timeouts. The fields are filled by name from the JSON, so
 * server_url and h5_url keep the JSON's snake-case keys.
 */
package com.welbevia.datalibrary.respresult;

/**
 * Reply to getAppConfig. The timeouts arrive as text (seconds).
 */
public class AppConfigResult extends BaseModel {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String imgPrefixUrl;
        /**
         * Null when the reply has no server_url object, so callers must check it before reading
         * apiServer.
         */
        private ServerUrlBean server_url;
        private H5UrlBean h5_url;
        /**
         * Kept as text, so a caller must parse it and decide what to do with null or non-numeric
         * values.
         */
        private String musicTimeout;
        private String xianshengTimeout;

        public String getImgPrefixUrl() {
            return imgPrefixUrl;
        }

        public ServerUrlBean getServer_url() {
            return server_url;
        }

        public H5UrlBean getH5_url() {
            return h5_url;
        }

        public String getMusicTimeout() {
            return musicTimeout;
        }

        public String getXianshengTimeout() {
            return xianshengTimeout;
        }
    }

    public static class ServerUrlBean {
        private String apiServer;

        public String getApiServer() {
            return apiServer;
        }
    }

    public static class H5UrlBean {
        private String teacherUrl;
        private String studentUrl;
        private String userAgreementUrl;

        public String getTeacherUrl() {
            return teacherUrl;
        }

        public String getStudentUrl() {
            return studentUrl;
        }

        public String getUserAgreementUrl() {
            return userAgreementUrl;
        }
    }
}

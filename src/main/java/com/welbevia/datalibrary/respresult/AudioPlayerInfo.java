/*
 * Holds four string arguments the page passes for network audio: type, resouceUrl, abserveMethod
 * and isRequirement. All are read-only text, the flag included.
 */
package com.welbevia.datalibrary.respresult;

/**
 * The page's network audio arguments.
 */
public class AudioPlayerInfo {
    private String type;
    private String resouceUrl;
    private String abserveMethod;
    private String isRequirement;

    public String getType() {
        return type;
    }

    public String getResouceUrl() {
        return resouceUrl;
    }

    public String getAbserveMethod() {
        return abserveMethod;
    }

    public String getIsRequirement() {
        return isRequirement;
    }
}

package com.welbevia.datalibrary.respresult;

/**
 * The storage service's answer to an upload.
 */
public class QiniuJson {
    private String key;

    public String getKey() {
        return key;
    }
}

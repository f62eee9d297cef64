/*
 * Carries one uploadToken string on top of the shared code and message.
 */
package com.welbevia.datalibrary.respresult;

/**
 * Reply to publicUploadToken.
 */
public class UploadTokenResult extends BaseModel {
    private String uploadToken;

    public String getUploadToken() {
        return uploadToken;
    }
}

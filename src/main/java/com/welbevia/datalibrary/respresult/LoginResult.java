/*
 * Adds a session token and the signed-in user's details, reusing UserResult's UserInfoBean for the
 * user.
 */
package com.welbevia.datalibrary.respresult;

/**
 * Reply to loginInfo.
 */
public class LoginResult extends BaseModel {
    private String token;
    private UserResult.UserInfoBean userInfo;

    public String getToken() {
        return token;
    }

    public UserResult.UserInfoBean getUserInfo() {
        return userInfo;
    }
}

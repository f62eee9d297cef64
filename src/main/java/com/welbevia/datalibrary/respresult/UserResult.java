/*
 * Wraps the user's details in userInfo. LoginResult nests the same UserInfoBean type, so both
 * replies share one user shape.
 */
package com.welbevia.datalibrary.respresult;

import java.io.Serializable;

/**
 * Reply to getUserData.
 */
public class UserResult extends BaseModel {
    private UserInfoBean userInfo;

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    /**
     * Serializable because it travels as the "login_data" extra. role: 1 student, 2 teacher.
     */
    public static class UserInfoBean implements Serializable {
        private String name;
        private String avatar;
        private String phone;
        /**
         * A primitive int, so a reply without role leaves it at 0, which matches neither 1 nor 2.
         */
        private int role;

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getPhone() {
            return phone;
        }

        public int getRole() {
            return role;
        }
    }
}

/*
 * Carries the phone, the code and the numeric type as the loginInfo request body, all fixed at
 * construction.
 */
package com.welbevia.datalibrary.postreq;

/**
 * Body of loginInfo. type: 1 student, 2 teacher.
 */
public class LoginReq {
    private String phone;
    private String code;
    private int type;

    public LoginReq(String phone, String code, int type) {
        this.phone = phone;
        this.code = code;
        this.type = type;
    }
}

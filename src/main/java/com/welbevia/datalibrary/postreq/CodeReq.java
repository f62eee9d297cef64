/*
 * Holds the phone number sent as the sendCode request body.
 */
package com.welbevia.datalibrary.postreq;

/**
 * Body of sendCode.
 */
public class CodeReq {
    private String phone;

    public CodeReq(String phone) {
        this.phone = phone;
    }
}

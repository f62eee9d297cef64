package com.welbevia.datalibrary.eventbusmsg;

/**
 * Posted for every reply whose JSON has an integer code; 401 means signed in on another device.
 */
public class SignInOtherDeviceMsg {
    private int code;

    public SignInOtherDeviceMsg(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

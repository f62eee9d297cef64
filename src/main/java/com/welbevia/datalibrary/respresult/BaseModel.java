/*
 * Base of every reply type; BaseCallback reads code and message from it for logging.
 */
package com.welbevia.datalibrary.respresult;

/**
 * Fields every server reply carries.
 */
public class BaseModel {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

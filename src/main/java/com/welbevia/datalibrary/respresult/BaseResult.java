package com.welbevia.datalibrary.respresult;

/**
 * A reply with only code and message (logOut, isEffective).
 */
public class BaseResult extends BaseModel {
}

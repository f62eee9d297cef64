package com.welbevia.datalibrary.respresult;

/**
 * Reply to completeData.
 */
public class CompleteResult extends BaseModel {
}

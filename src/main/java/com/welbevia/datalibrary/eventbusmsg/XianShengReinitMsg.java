package com.welbevia.datalibrary.eventbusmsg;

/**
 * Asks BaseActivity to create the evaluation engine again.
 */
public class XianShengReinitMsg {
}

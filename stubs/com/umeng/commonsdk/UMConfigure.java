// Stand-in for the Umeng analytics SDK's start call: the served SDK (com.umeng.umsdk:common 9.8.9)
// fails JVM bytecode verification under the host ("Expecting a stackmap frame"), and an analytics
// service is not rebuilt here. It only records and logs the start.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;


    public static void init(Context context, int deviceType, String pushSecret) {
        Log.i("UMConfigure", "init deviceType = " + deviceType);
    }

}

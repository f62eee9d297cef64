/*
 * Reads three identifiers: the telephony device id, the wlan0 hardware address and the first
 * non-loopback IPv4 address. Each read catches Throwable, so a missing permission, a missing
 * service or a missing interface all give "" and never an exception.
 */
package com.welbevia.utillibrary.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device identifiers for the logs; "" whenever the device will not tell.
 */
public class MobileInfoUtil {

    public static String getIMEI(Context context) {
        try {
            // A null service, or the SecurityException thrown without phone permission, ends in
            // the catch below.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getMobileMAC(Context context) {
        try {
            // Only the interface named wlan0 is asked. Any other name for the Wi-Fi interface
            // gives "".
            NetworkInterface ni = NetworkInterface.getByName("wlan0");
            byte[] mac = ni == null ? null : ni.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // The separator goes before every byte except the first, so bytes {0x0A, 0xFF}
                // give "0A:FF".
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getIPAddress(Context context) {
        try {
            // The first IPv4 address that is not loopback wins, in the order the system lists its
            // interfaces. A null enumeration makes Collections.list throw, and the catch turns
            // that into "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Throwable e) {
            // 获取不到
        }
        return "";
    }
}

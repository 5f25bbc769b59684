/*
 * Static getters for device identifiers and build info. The IMEI, Android ID and MAC getters
 * return an empty string instead of null when the value is missing or cannot be read.
 */
package com.galmelix.hlsdk.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;

/**
 * 设备信息
 */
public class DeviceUtil {

    public static String GetImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception, such as a SecurityException when permission is missing, is caught
            // below and gives an empty string, and so does a null id.
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            // Android 10 起普通应用无权读取
            return "";
        }
    }

    public static String GetAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String GetFacNo(Context context) {
        return Build.MANUFACTURER;
    }

    public static String GetDeviceInfo(Context context) {
        return Build.MODEL;
    }

    public static String GetDeviceVer(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String GetMacAddress(Context context) {
        try {
            // Only the interface named wlan0 is read; if it is missing or has no hardware address,
            // the result is an empty string.
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // Each byte becomes two lowercase hex digits, joined by colons: bytes 0x0A and
                // 0xFF give 0a:ff, and %02x prints a negative byte as its unsigned value.
                sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}

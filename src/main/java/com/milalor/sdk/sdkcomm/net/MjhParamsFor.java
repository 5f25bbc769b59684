/*
 * Builds the encoded request body for SDK API calls. BuildUrlString merges fixed device and app
 * fields with the caller's values, and BuildSign signs the merged map with the app key. GetUrlStr
 * then packs the map as JSON beside the sign into a form-encoded string of the shape
 * data=...&sign=....
 */
package com.milalor.sdk.sdkcomm.net;

import android.app.Activity;
import android.content.Context;

import com.milalor.sdk.sdkcomm.comm.MjhComm;
import com.milalor.sdk.sdkcomm.comm.MjhLog;
import com.milalor.sdk.sdkcomm.util.MjhDeviceUtil;
import com.milalor.sdk.sdkcomm.util.MjhUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONObject;

//-封装各种请求参数用到的参数
public class MjhParamsFor {
    //-组合参数
    public static String BuildUrlString(Activity act, Map<String, Object> params) {
        Map<String, Object> bMap = new HashMap<>();
        // Common fields go in first, so putAll below lets a caller value replace any common field
        // that has the same key.
        BuildCommParams(act, bMap);
        if (params != null) {
            bMap.putAll(params);
        }
        return GetUrlStr(act, bMap);
    }

    private static void BuildCommParams(Activity act, Map<String, Object> map) {
        // With a null activity nothing is added, so only the caller's params are sent and signed.
        if (act == null || map == null) return;
        // Request time in whole seconds since the epoch, sent as a string.
        map.put("req_time", ""+(int)(System.currentTimeMillis()/1000));
        map.put("app_id", MjhComm.Appid);
        map.put("server_id", MjhComm.ZhuanFuId);
        map.put("channel_id", MjhComm.ChannelId);
        map.put("fac_no", MjhDeviceUtil.GetFacNo(act));
        map.put("imei", MjhDeviceUtil.GetImei(act));
        map.put("oaid", MjhComm.Current_Oaid);
        map.put("android_id", MjhDeviceUtil.GetAndroidId(act));
        map.put("mac", MjhDeviceUtil.GetMacAddress(act));
        map.put("device_info", MjhDeviceUtil.GetDeviceInfo(act));
        map.put("os_ver", MjhDeviceUtil.GetDeviceVer(act));
        map.put("package_name", MjhUtil.GetPackageName(act));
        map.put("package_version", MjhUtil.GetPackageVer(act));
        map.put("sdk_version", "1.0.0");
        map.put("os_type", 0);
    }

    //-按key排序拼接参数加appkey后取md5
    private static String BuildSign(Map<String, Object> m) {
        String sign = "";

        // With an empty app key the sign stays an empty string.
        if (!MjhComm.Appkey.equals("")) {
            StringBuffer buff = new StringBuffer();
            TreeSet<String> sortedKeys = new TreeSet<>(m.keySet());

            // Pairs are joined in sorted key order with no separator between them, e.g. {b:2, a:1}
            // with key K gives "a=1b=2K" before hashing.
            for (String key : sortedKeys) {
                buff.append(key);
                buff.append("=");
                buff.append(m.get(key).toString());
            }

            buff.append(MjhComm.Appkey);

            sign = MjhUtil.GetMd5(buff.toString());
            sign = sign.toLowerCase();
        }
        return sign;
    }

    private static String GetUrlStr(Context con, Map<String, Object> bMap) {
        String result = "";

        //-sign
        String sign = BuildSign(bMap);

        Map<String, String> finalMap = new HashMap<>();
        try {

            // The JSON is percent-encoded here and again in the loop below, so data reaches the
            // output encoded twice.
            finalMap.put("data", URLEncoder.encode(new JSONObject(bMap).toString(), "UTF-8"));
            finalMap.put("sign", sign);

        } catch (Exception ex) {
        	MjhLog.e("GetUrlStr set data error:" + ex.getMessage(), ex);
        }
        StringBuffer buff = new StringBuffer();
        try {
            // HashMap order, so data and sign may come out in either order.
            for (Map.Entry<String, String> entry : finalMap.entrySet()) {
                String entryVal = URLEncoder.encode(entry.getValue(), "utf-8");
                buff.append(entry.getKey());
                buff.append("=");
                buff.append(entryVal);
                buff.append("&");
            }
            // Drops the trailing & after the last pair; an empty map yields an empty string.
            if (finalMap.size() > 0) {
                buff.deleteCharAt(buff.length() - 1);
            }
            result = buff.toString();
        } catch (Exception ex) {
        	MjhLog.e("GetUrlStr tourlstr error:" + ex.getMessage(), ex);
        }
        return result;
    }
}

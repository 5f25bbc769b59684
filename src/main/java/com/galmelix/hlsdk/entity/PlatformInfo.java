/*
 * Loads the platform id and a parameter map from the asset m9_platform_config.json on
 * construction, falling back to GuanFang and an empty map.
 */
package com.galmelix.hlsdk.entity;

import android.content.Context;

import com.galmelix.hlsdk.comm.M9Log;
import com.galmelix.hlsdk.util.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PlatformInfo {

    //platform id
    public PlatForm mPlatform;
    public Map<String, Object> mParams;

    /**
     * Each mId equals the constant's declaration position, which lets the constructor index
     * values() directly with the numeric platformid.
     */
    public enum PlatForm {
        NONE(0),
        Toutiao(1),
        GDT(2),
        KuaiShou(3),
        BaiDu(4),
        GuanFang(5),
        UC(6),
        ZuiYou(7),
        HuYa(8),
        ;
        private int mId;

        private PlatForm(int id) {
            this.mId = id;
        }
    }

    public PlatformInfo(Context context) {
        this.mPlatform = PlatForm.GuanFang;
        this.mParams = new HashMap<String, Object>();
        try {
            StringBuffer buffer = new StringBuffer();
            InputStreamReader in = new InputStreamReader(context.getResources().getAssets().open("m9_platform_config.json"));
            BufferedReader bufferReader = new BufferedReader(in);
            String inputString = null;
            // The lines are joined without separators, which is fine for JSON, where newlines only
            // act as whitespace between tokens.
            while ((inputString = bufferReader.readLine()) != null) {
                buffer.append(inputString);
            }
            bufferReader.close();
            JSONObject config=new JSONObject(buffer.toString());
            // An out-of-range id such as 9 or -1 keeps GuanFang. Any exception is logged and the
            // fields keep what was set before it, so a missing params key still leaves the
            // platform read from the file.
            if ((config.getInt("platformid") >= 0) && (config.getInt("platformid") < PlatForm.values().length)) {
                this.mPlatform = PlatForm.values()[config.getInt("platformid")];
            }
            this.mParams = Utils.GetMapForJsonString(config.getString("params"));
        } catch (Exception e) {
            M9Log.e("read platformcofig error " + e.getMessage(), e);
        }
    }
}

/*
 * Holds SDK-wide state in static fields: app credentials, channel, game and platform ids, the
 * logged-in user's details and screen inset sizes. InitBaseParamss must succeed first to set the
 * credentials and ids. ToGetBaseUserInfo later fills the user's mobile, ID card, name and
 * real-name flag from a server request. ReClearUserInfo resets that user data.
 */
package com.galmelix.hlsdk.comm;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.galmelix.hlsdk.inf.IRequesCall;
import com.galmelix.hlsdk.request.RequestAction;
import com.galmelix.hlsdk.ui.GetGiftDialog;
import com.galmelix.hlsdk.util.ResUtil;
import com.galmelix.hlsdk.util.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全局变量类
 * @no_doc
 */
public class SdkComm {

    public static String Appid= "";
    public static String Appkey= "";
    /**
     * Defaults kept when InitBaseParamss finds no channel file and the manifest lacks mj_channelid
     * or mj_gameid.
     */
    public static int ChannelId = 1288;
    public static int GameId = 1011;
    //平台id
    public static int PlatformId = 5;
    public  static boolean RealCanContinueLogin=false;

    public static String Current_Mobile = "";
    public static String Current_PassWord = "";
    public static String Current_Token = "";
    public static String Current_UserName = "";
    public static String Current_Oaid = "";
    public static String Current_AccoutId = "";
    public static Bitmap[] Current_bm = null;
    public static String Current_CustomerQq = "123456789";
    public static String Current_CustomerUrl = "";
    public static int Current_ReportInterval = 1;
    public static boolean CurrentOpen_Limit = false;
    public static boolean CurrentOpen_Gift = false;
    public static String Current_IdCard = "";
    public static String Current_PeopleName = "";
    public static boolean Current_AlreadyReal = false;
    //状态 0-未提交，1=提交成功，-1=提交失败
    public static int Current_RealStatus = 0;
    //状态 0-未绑定，1=绑定成功
    public static int Current_BindStatus = 0;
    public static String Current_GiftCode = "";
    //顶部被状态栏或刘海占去的高度
    public static int Current_TopBar=0;
    //底部被刘海占去的高度，没有时为0
    public static int Current_BottomBar=0;
    public static boolean Current_ShowReal=false;
    public static boolean IsInPayCanCancleReal=false;
    //网络错误时重新请求的次数，每次请求本身已在ReqTool重试3次
    public static final int NetRetryTimes = 1;


    /**
     * 初始化基本参数
     */
    public static boolean InitBaseParamss(Activity act,String appid, String appkey) {
        boolean isfinish=true;
        // Both values must be non-null and non-empty. Otherwise nothing is stored, the ids keep
        // their current values and false is returned.
        if ((appid == null) || (appid.equals("")) || appkey == null
                || appkey.equals("")) {
            isfinish=false;
        } else {
            Appid= appid;
            Appkey= appkey;
            // A channel JSON file found through the hlsdk_channel entry takes priority over
            // manifest meta-data, and only that file can change PlatformId.
            String channelfile = Utils.GetFileStringByMetaInfo(act, "hlsdk_channel");
            if (channelfile != null)
            {
                try {
                    JSONObject jb = new JSONObject(channelfile);
                    // optInt gives 0 for a missing or non-numeric key, so a file without
                    // channel_id sets ChannelId to 0 instead of keeping 1288. A parse error is
                    // only logged, and the method still returns true.
                    ChannelId =  jb.optInt("channel_id");
                    GameId=  jb.optInt("game_id");
                    PlatformId = jb.optInt("platform_id");
                } catch (JSONException e) {
                    M9Log.e(e.getMessage());
                }
            }
            else {
                try {
                    ApplicationInfo  ainfo = act.getPackageManager().getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);
                    // Each key is checked before it is read, so an absent key leaves the current
                    // value unchanged.
                    if (ainfo.metaData.containsKey("mj_gameid"))
                        GameId =  ainfo.metaData.getInt("mj_gameid",1011);

                    if (ainfo.metaData.containsKey("mj_channelid"))
                        ChannelId =  ainfo.metaData.getInt("mj_channelid",1288);

                } catch (PackageManager.NameNotFoundException e) {
                    M9Log.e("get meta error "+e.getMessage(), e);
                }
            }

        }
        return isfinish;
    }

    /**
     * Resets only the phone, real-name, limit and bind data. Token, user name, account id and gift
     * code are left as they are.
     */
    public static void ReClearUserInfo()
    {
        Current_Mobile = "";
        Current_IdCard= "";
        Current_PeopleName = "";
        Current_AlreadyReal = false;
        Current_BindStatus = 0;
        CurrentOpen_Limit = false;
        Current_RealStatus = 0;
    }
    /**
     * 获取用户基本信息，如手机等等。
     */
    public static void ToGetBaseUserInfo(final Activity activity, final String accountId, final int retry) {

        RequestAction.Request_BaseUserInfo(activity, accountId,
                new IRequesCall() {
                    @Override
                    public void OnApiSuccessCallback(
                            int code,
                            String msg,
                            Map<String, Object> data) {
                        try {
                            String mobile="";
                            String idcard="";
                            String peopleName="";
                            boolean isrealcard=false;
                            String giftcode="";
                            // Text equal to "null" is treated as absent and leaves the empty
                            // default. The keys mobile, account_idcard, true_name and is_real_id
                            // must all be present. If one is missing, toString throws, the catch
                            // below logs it, and no Current_ field changes.
                            if(!"null".equals(data.get("mobile").toString()))
                            {
                                mobile=data.get("mobile").toString();
                            }
                            if(!"null".equals(data.get("account_idcard").toString()))
                            {
                                idcard=data.get("account_idcard").toString();
                            }
                            if(!"null".equals(data.get("true_name").toString()))
                            {
                                peopleName=data.get("true_name").toString();
                            }

                            String isreal="0";
                            if(!"null".equals(data.get("is_real_id").toString()))
                            {
                                isreal=data.get("is_real_id").toString();
                            }

                            // Only the exact text "1" counts as verified. "0", "null" or any other
                            // value leaves isrealcard false.
                            if(isreal.equals("1")){
                                isrealcard=true;
                            }

                            // gift_code is optional, so unlike the four keys above its presence is
                            // checked first.
                            if(data.containsKey("gift_code")&&!"null".equals(data.get("gift_code").toString()))
                            {
                                giftcode=data.get("gift_code").toString();
                            }

                            // These fields are assigned only after every read has succeeded, so a
                            // failed parse never leaves a mix of old and new values.
                            Current_Mobile = mobile;
                            Current_IdCard = idcard;
                            Current_PeopleName = peopleName;
                            Current_AlreadyReal = isrealcard;

                            // The dialog appears only when gifts are switched on and the server
                            // sent a non-empty code. Otherwise Current_GiftCode keeps any earlier
                            // value.
                            if (CurrentOpen_Gift && giftcode != null && !giftcode.equals("")) {
                                Current_GiftCode = giftcode;
                                GetGiftDialog dl = new GetGiftDialog(activity, ResUtil.GetStyleId(activity, "M9Dialog"));
                                dl.show();
                            }

                        } catch (Exception ex) {
                            M9Log.e("ToGetBaseUserInfo receiver error:"+ex.getMessage(), ex);
                        }
                    }

                    // API failures and unknown errors leave the current user fields untouched.
                    @Override
                    public void OnApiFailueCallback(
                            int code,
                            String msg,
                            Map<String, Object> data) {
                    }

                    @Override
                    public void OnUnKnowError(String msg) {

                    }

                    @Override
                    public void OnNetWorkErrCallback() {
                        // NetRetryTimes is 1, so a call started with retry 0 that hits a network
                        // error calls itself once with retry 1. A second network error ends there,
                        // because 1 < 1 is false.
                        if (retry < NetRetryTimes) {
                            SdkComm.ToGetBaseUserInfo(activity, accountId, retry + 1);
                        }
                    }
                });
    }
}

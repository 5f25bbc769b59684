/*
 * Adapts the aggregation layer's platform calls to the UCGameSdk singleton and sends the SDK's
 * asynchronous results back to the caller. Init must run first: it registers mReceiver and starts
 * SDK initialization, and the other calls catch the SDK's not-initialised exceptions. Results
 * never come from return values; mReceiver's handlers pass each outcome to the callback object
 * returned by mJuheInstance.GetSdkCallUser(). Init, Login, Pay and Quit post their SDK call to
 * mAc's UI thread, while Logout and RoleStatic call the SDK on the caller's thread. Caught
 * exceptions are only printed or logged, so a failed call produces no callback from this class.
 */
package com.milalor.sdk.insdk;

import android.app.Activity;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.milalor.sdk.sdkcomm.MjhJuheEntrance;
import com.milalor.sdk.sdkcomm.MjhPlatformAbstract;
import com.milalor.sdk.sdkcomm.inf.MjhActionCallBack;
import com.milalor.sdk.sdkcomm.table.MjhPayTabel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PlatformSdk extends MjhPlatformAbstract {

    /**
     * Shared log tag for every message written by this class and its receiver.
     */
    private String TAG = "sdk_tag";

    private SDKEventReceiver mReceiver = new SDKEventReceiver(){


        @Subscribe(event = 1)
        private void onInitSucc(){
            Log.i(TAG,"==uc init success");
            mJuheInstance.GetSdkCallUser().ActionCallBack(
                    MjhActionCallBack.ActionCallBackType.Call_InitSuccess,null,null);
        }

        @Subscribe(event = 2)
        private void onInitFailed(){
            Log.i(TAG,"==uc init failed");
            mJuheInstance.GetSdkCallUser().ActionCallBack(
                    MjhActionCallBack.ActionCallBackType.Call_InitFailed,null,null);
        }

        @Subscribe(event = 4)
        private void onLoginSuccess(String sid){
            Log.i(TAG,"==uc login success");
            // The session id reaches the game side under the key "sid" in the Call_LoginSuccess
            // parameter map.
            Map<String, Object> param = new HashMap<>();
            param.put("sid",sid);
            mJuheInstance.GetSdkCallUser().ActionCallBack(
                    MjhActionCallBack.ActionCallBackType.Call_LoginSuccess,param,null);
        }

        @Subscribe(event = 13)
        private void onLogoutSuccess(){
            Log.i(TAG,"==uc logout success");
            mJuheInstance.GetSdkCallUser().ActionCallBack(
                    MjhActionCallBack.ActionCallBackType.Call_LogoutSuccess,null,null);
        }

        // Event 15 is reported as Call_Confirm, although the log message calls it exit.
        @Subscribe(event = 15)
        private void onConfirmSuccess(){
            Log.i(TAG,"==uc exit success");
            mJuheInstance.GetSdkCallUser().ActionCallBack(
                    MjhActionCallBack.ActionCallBackType.Call_Confirm,null,null);
        }
    };

    /***
     *
     * @param ac          主Activity
     * @param juheInstance  平台管理实例
     * @param params      平台需要的参数(可能不需要)
     */
    public PlatformSdk(Activity ac , MjhJuheEntrance juheInstance, Map<String, Object> params) {
        super(ac,juheInstance,params);


    }

    /**
     * Kept as a field so the Runnable posted by Init can still read it after Init has returned.
     */
    private SDKParams mSdkParams;

    /***
     * 平台初始化
     */
    @Override
    public void Init() {
        /**注册Sdk事件监听器*/
        UCGameSdk.defaultSdk().registerSDKEventReceiver(mReceiver);
        // mParams must contain "gameid" and "portrait" with numeric text. A missing key throws
        // NullPointerException and bad text throws NumberFormatException, but mReceiver has
        // already been registered by then.
        String gameid =  mParams.get("gameid").toString();
        String portrait =  mParams.get("portrait").toString();
        /**创建初始化参数信息类*/
        ParamInfo gameParamInfo = new ParamInfo();
        /**设置开发者游戏的gameid*/
        gameParamInfo.setGameId(Integer.parseInt(gameid));
        // Only the value 1 selects portrait. For example, "1" gives PORTRAIT, while "0" or "2"
        // gives LANDSCAPE.
        if(Integer.parseInt(portrait) == 1 ){
            gameParamInfo.setOrientation(UCOrientation.PORTRAIT);
        }else {
            gameParamInfo.setOrientation(UCOrientation.LANDSCAPE);
        }

        mSdkParams = new SDKParams();
        // The ParamInfo reaches initSdk inside mSdkParams under the key "gameParams".
        mSdkParams.put("gameParams", gameParamInfo);
        //必须在主ui线程执行
        mAc.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Success or failure is reported later through the event 1 and event 2
                    // handlers.
                    UCGameSdk.defaultSdk().initSdk(mAc, mSdkParams);
                } catch (AliLackActivityException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /***
     * 平台登陆
     */
    @Override
    public void Login() {
        // 必须在主ui线程中执行
        mAc.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A successful login is reported through the event 4 handler, which carries
                    // the sid.
                    UCGameSdk.defaultSdk().login(mAc,null);
                } catch (AliLackActivityException e) {
                    Log.i(TAG,"==uc login error,not init");
                    e.printStackTrace();
                } catch (AliNotInitException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /***
     * 平台退出登陆
     */
    @Override
    public void Logout() {
        // Unlike the other calls, this runs directly on the calling thread.
        try {
            UCGameSdk.defaultSdk().logout(mAc,null);
        } catch (AliNotInitException e) {
            e.printStackTrace();
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void RoleStatic(UpLoadRoleType type, Map<String, Object> params) {
        // role_id, role_name and cp_server_name must be Strings, otherwise the cast throws.
        // role_level and cp_server_id are parsed from toString(), so either Integer 12 or "12"
        // gives 12.
        String roleId =  (String)params.get("role_id");
        String roleName = (String)params.get("role_name");
        int roleLevel = Integer.parseInt(params.get("role_level").toString());
        int zoneId = Integer.parseInt(params.get("cp_server_id").toString());
        String zoneName =  (String)params.get("cp_server_name");

        SDKParams sdkParams = new SDKParams();
        sdkParams.put("roleId", roleId);// 角色ID
        sdkParams.put("roleName", roleName);// 角色名称
        // The level is sent as text and the zone id as an int. For example, level 12 becomes "12".
        sdkParams.put("roleLevel", roleLevel + "");// 角色等级
        sdkParams.put("roleCTime", 1L);// 创建角色的时间
        sdkParams.put("zoneId", zoneId);// 区服ID
        sdkParams.put("zoneName", zoneName);// 区服名称
        try {
            UCGameSdk.defaultSdk().submitRoleData(mAc,sdkParams);
        } catch (AliNotInitException e) {
            e.printStackTrace();
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
    }

    /***
     * 所有的参数都封装在params里面；
     */
    @Override
    public void Pay(Map<String, Object> params) {

        String money = params.get("pay_money").toString();
        String orderId = params.get(MjhPayTabel.Order_Id).toString();
        // Pay_Ext is expected to be JSON holding "accountid" and "sign".
        String payExt = (String) params.get(MjhPayTabel.Pay_Ext);//服务器下单返回的参数
        // These empty defaults stay in place if the JSON cannot be parsed or lacks a key, and the
        // payment is still sent.
        String accountId = "";
        String sign = "";
        try {
            JSONObject jsonObject = new JSONObject(payExt);
            accountId = jsonObject.getString("accountid");
            sign = jsonObject.getString("sign");
        } catch (Exception e) {
            Log.i(TAG,"==uc get ext error");
            e.printStackTrace();
        }

        // Declared final so the posted Runnable can capture it.
        final SDKParams sdkParams = new SDKParams();
        sdkParams.put("amount", money);
        sdkParams.put("cpOrderId", orderId);
        sdkParams.put("accountId", accountId);
        // The sign comes straight from the server's extension data, and the fixed "MD5" signType
        // is sent alongside it.
        sdkParams.put("signType", "MD5");
        sdkParams.put("sign", sign);

        mAc.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UCGameSdk.defaultSdk().pay(mAc,sdkParams);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG,"==uc pay error");
                }
            }
        });
    }

    @Override
    public void Quit() {
        // Posted to the UI thread like Login. Any result comes back through mReceiver, not from
        // this method.
        mAc.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UCGameSdk.defaultSdk().exit(mAc,null);
                } catch (AliLackActivityException e) {
                    e.printStackTrace();
                } catch (AliNotInitException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

/*
 * Single entry object through which a game drives a channel plugin. Init stores the activity and
 * callback, copies the four ids into MjhComm's statics, and builds and initialises a PlatformSdk.
 * Login, Logout, RoleStatic and Quit then forward to that plugin. Pay first asks the server for an
 * order through MjhRequestAction and hands the request to the plugin only when an order comes
 * back. Init must run before any other call, because mPlatform and mAc stay null until then.
 */
package com.milalor.sdk.sdkcomm;

import android.app.Activity;
import android.widget.Toast;

import com.milalor.sdk.insdk.PlatformSdk;
import com.milalor.sdk.sdkcomm.comm.MjhComm;
import com.milalor.sdk.sdkcomm.comm.MjhErrorTip;
import com.milalor.sdk.sdkcomm.inf.MjhActionCallBack;
import com.milalor.sdk.sdkcomm.inf.MjhRequesCall;
import com.milalor.sdk.sdkcomm.net.MjhRequestAction;
import com.milalor.sdk.sdkcomm.table.MjhPayTabel;

import java.util.Map;

/**
 * 聚合层入口：游戏通过它调用渠道插件
 */
public class MjhJuheEntrance {
    /**
     * Created on the first GetInstance call, without locking.
     */
    private static MjhJuheEntrance mInstance = null;

    private Activity mAc;
    private MjhActionCallBack mSdkCallUser;
    private MjhPlatformAbstract mPlatform;

    public static MjhJuheEntrance GetInstance() {
        if (mInstance == null) {
            mInstance = new MjhJuheEntrance();
        }
        return mInstance;
    }

    /**
     * @param params app_id、app_key、channel_id、server_id，以及插件需要的 gameid、portrait
     */
    public void Init(Activity ac, Map<String, Object> params, MjhActionCallBack callBack) {
        mAc = ac;
        mSdkCallUser = callBack;
        // Missing keys become "" through GetValue, so these four MjhComm ids never end up null
        // here.
        MjhComm.Appid = GetValue(params, "app_id");
        MjhComm.Appkey = GetValue(params, "app_key");
        MjhComm.ChannelId = GetValue(params, "channel_id");
        MjhComm.ZhuanFuId = GetValue(params, "server_id");
        // The plugin gets this entrance and the whole params map, including keys that are not
        // copied into MjhComm.
        mPlatform = new PlatformSdk(ac, this, params);
        mPlatform.Init();
    }

    /**
     * Gives the plugin, which holds this entrance, a way to reach the game's callback passed to
     * Init.
     */
    public MjhActionCallBack GetSdkCallUser() {
        return mSdkCallUser;
    }

    public void Login() {
        mPlatform.Login();
    }

    public void Logout() {
        mPlatform.Logout();
    }

    public void RoleStatic(MjhPlatformAbstract.UpLoadRoleType type, Map<String, Object> params) {
        mPlatform.RoleStatic(type, params);
    }

    /**
     * 先向服务器下中转订单，再把订单号和 ext 放入同一参数交给插件支付
     */
    public void Pay(final Map<String, Object> params) {
        // The caller's own map is sent as the order request and then changed in place: the order
        // fields are written into it before it reaches the plugin.
        MjhRequestAction.Request_Action(MjhRequestAction.Request_Type.RequestPay, mAc, params, new MjhRequesCall() {
            @Override
            public void OnApiSuccessCallback(int code, String msg, Map<String, Object> data) {
                // Both values come from the server's response data; a key missing there puts null
                // into params.
                params.put(MjhPayTabel.Order_Id, data.get(MjhPayTabel.Order_Id));
                params.put(MjhPayTabel.Pay_Ext, data.get(MjhPayTabel.Pay_Ext));
                mPlatform.Pay(params);
            }

            @Override
            public void OnApiFailueCallback(int code, String msg, Map<String, Object> data) {
                // Failures never reach the plugin or the game callback; the player only sees a
                // long toast.
                ShowMsg(msg);
            }

            @Override
            public void OnUnKnowError(String msg) {
                ShowMsg(msg);
            }

            @Override
            public void OnNetWorkErrCallback() {
                ShowMsg(MjhErrorTip.NetWorkError);
            }
        });
    }

    public void Quit() {
        mPlatform.Quit();
    }

    private void ShowMsg(String msg) {
        Toast.makeText(mAc, msg, Toast.LENGTH_LONG).show();
    }

    private static String GetValue(Map<String, Object> params, String key) {
        // A null value becomes "", and any other value its toString(), so Integer 3 gives "3".
        Object value = params.get(key);
        return value == null ? "" : value.toString();
    }
}

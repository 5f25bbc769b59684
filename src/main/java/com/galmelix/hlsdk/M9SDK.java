/*
 * Serves as the single entry point a game calls to initialize, log in, log out, pay, submit role
 * data and exit, and it forwards the host Activity's lifecycle events to PluginManger.
 * Initialization checks the app id and key through SdkComm and reports the outcome to whichever
 * game callback was supplied. It then sends activation and customer-info requests and sets up the
 * time-limit handler. Login, logout, role submission, pay and exit are refused with a toast until
 * init has succeeded. The login and pay UI controllers report back through EventCall, and much
 * shared state sits in static SdkComm fields.
 */
package com.galmelix.hlsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.widget.Toast;

import com.galmelix.hlsdk.comm.M9Log;
import com.galmelix.hlsdk.comm.SdkComm;
import com.galmelix.hlsdk.entity.GameRoleInfo;
import com.galmelix.hlsdk.entity.InitParams;
import com.galmelix.hlsdk.entity.LoginInfo;
import com.galmelix.hlsdk.entity.PayParams;
import com.galmelix.hlsdk.inf.EventCall;
import com.galmelix.hlsdk.inf.ExitCutDownCall;
import com.galmelix.hlsdk.inf.IFusionActivitySDK;
import com.galmelix.hlsdk.inf.IRequesCall;
import com.galmelix.hlsdk.inf.LimitCall;
import com.galmelix.hlsdk.inf.RealCall;
import com.galmelix.hlsdk.inf.SdkEventCall;
import com.galmelix.hlsdk.listener.SDKListener;
import com.galmelix.hlsdk.m9float.M9FloatManger;
import com.galmelix.hlsdk.manger.LimitManger;
import com.galmelix.hlsdk.manger.PluginManger;
import com.galmelix.hlsdk.request.RequestAction;
import com.galmelix.hlsdk.ui.ExitCutdownControl;
import com.galmelix.hlsdk.ui.IndependentRealDialog;
import com.galmelix.hlsdk.ui.LoginUiControl;
import com.galmelix.hlsdk.ui.PayUiControl;
import com.galmelix.hlsdk.util.PixValue;
import com.galmelix.hlsdk.util.ResUtil;
import com.galmelix.hlsdk.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class M9SDK implements IFusionActivitySDK, EventCall {

    /**
     * Created eagerly when the class loads, so getInstance hands back this one object for the
     * whole process.
     */
    private static M9SDK mInstance = new M9SDK();
    /**
     * Latest Activity passed to init or login; later callbacks use it for toasts, dialogs, the
     * float view and requests.
     */
    private Activity mAc;
    /**
     * Becomes true only after init passes the app id and key check; nothing here sets it back to
     * false.
     */
    private boolean mContinue = false;
    private LoginUiControl mLoginControl = null;
    private PayUiControl mPayUiControl = null;
    /**
     * Only one of the two game callbacks is set by each init overload; wherever both are checked,
     * mGameCall takes priority.
     */
    private SDKListener mGameLister = null;
    private SdkEventCall mGameCall = null;
    /**
     * Set when a create-role submission arrives without a usable name or id, so that the next
     * non-create submission first sends a create record built from its data.
     */
    private boolean mRoleCreateAgain = false;
    /**
     * Off by default; when on, a closed pay window with an order id triggers a server-side payment
     * check.
     */
    private boolean mOpenPaySuccessEvent = false;

    public static M9SDK getInstance() {
        if (mInstance == null) {
            mInstance = new M9SDK();
        }
        return mInstance;
    }

    private M9SDK() {

    }

    public void ApplicationInit(Application application)//sdk初始化前执行
    {

        // Plugins are loaded from the base context first, because ApplicationInit on the same
        // manager runs their application-level setup.
        PluginManger.GetInstance().InitPlugin(application.getBaseContext());
        PluginManger.GetInstance().ApplicationInit(application);
    }

    /**
     * Passing a SdkEventCall also enables the register and pay-success callbacks, which only go to
     * this interface.
     */
    public void init(Activity activity, InitParams initParams, SdkEventCall eventCall) {
        mGameCall = eventCall;
        PrivateInit(activity, initParams);
    }

    public void init(Activity activity, InitParams initParams, SDKListener callBack) {
        mGameLister = callBack;
        PrivateInit(activity, initParams);
    }

    //调用后支付成功回调额外请求
    public void StartPaySuccessEvent() {
        mOpenPaySuccessEvent = true;
    }

    /**
     * The inset listener is installed first so bar heights are captured as soon as the window lays
     * out, independent of whether the parameter check passes.
     */
    private void PrivateInit(Activity activity, InitParams initParams) {
        M9Log.d("m9sdk init");
        mAc = activity;

        GetBarHeight(activity);

        // On a failed check the game gets onInitFailed(1, -1, message) and a toast, and mContinue
        // stays false, so every gated call keeps refusing.
        if (!SdkComm.InitBaseParamss(activity, initParams.app_id, initParams.app_key)) {
            String value = ResUtil.GetString(activity, "m9_no_init_params_msg");
            if(mGameCall != null){
                mGameCall.onInitFailed(1, -1, value);
            }
            else
            {
                mGameLister.onInitFailed(1,-1,value);
            }
            Toast.makeText(mAc, value, Toast.LENGTH_LONG).show();
            return;
        }

        // Apps targeting below M get EventInit instead from the first ToInit call, so each target
        // level runs it from one of the two places.
        if (activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M)//6.0以上独有事件初始化
        {
            PluginManger.GetInstance().EventInit(mAc);
        }

        // Set before the success callback so that a game calling login from inside onInitSuccess
        // is not refused.
        mContinue = true;
        if (mGameCall != null) {
            mGameCall.onInitSuccess();
        } else {
            mGameLister.onInitSuccess();
        }

        //oaid处理 解决android 10后第一次启动拿不到oaid
        if (!SdkComm.Current_Oaid.equals("")) {
            Utils.SetPreferences(activity, "m9oaid", SdkComm.Current_Oaid);
        } else {
            SdkComm.Current_Oaid = Utils.GetPreferences(activity, "m9oaid");
        }

        // new Handler() binds to the calling thread's Looper, so PrivateInit has to run on a
        // thread that has one, normally the main thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && SdkComm.Current_Oaid.equals("")) {
            //延迟500毫秒再次更新
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToInit(mAc, 0);//激活事件
                    InitExtral(mAc, 0);//客户信息相关
                }
            }, 500);
        } else {
            ToInit(mAc, 0);//激活事件
            InitExtral(mAc, 0);//客户信息相关
        }

        // Runs at once, without waiting for the delayed activation and customer-info requests.
        InitLimit();//初始化限时弹窗
    }

    private void ToInit(Activity activity, int retry) {
        // A network-error retry calls ToInit again with a higher count, and EventInit runs only on
        // the first call.
        if (retry == 0 && activity.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M)//6.0以下 在初始化做事件
        {
            PluginManger.GetInstance().EventInit(mAc);
        }

        // Success, API failure and unknown errors are all ignored; only network errors lead to
        // another attempt.
        RequestAction.Request_Active(activity, new IRequesCall() {
            @Override
            public void OnApiSuccessCallback(int type, String msg, Map<String, Object> data) {

            }

            @Override
            public void OnApiFailueCallback(int type, String msg, Map<String, Object> data) {

            }

            @Override
            public void OnUnKnowError(String msg) {
            }

            @Override
            public void OnNetWorkErrCallback() {
                // A network error, reported after ReqTool's own tries, repeats the activation
                // SdkComm.NetRetryTimes times. Other failures end the activation request.
                if (retry < SdkComm.NetRetryTimes) {
                    ToInit(activity, retry + 1);
                }
            }
        });
    }

    /**
     * Fetches the customer-service QQ and URL into SdkComm, then downloads the image at that URL
     * into Current_bm.
     */
    private void InitExtral(Activity activity, int retry) {
        RequestAction.Request_GetCustomer(activity, new IRequesCall() {
            @Override
            public void OnApiSuccessCallback(int type, String msg, Map<String, Object> data) {
                SdkComm.Current_CustomerQq = (String) data.get("kf_qq");
                SdkComm.Current_CustomerUrl = (String) data.get("kf_url");
                // The image download does blocking network I/O, so it runs on its own thread
                // rather than the callback's thread.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            URL url = new URL(SdkComm.Current_CustomerUrl);
                            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                            connection.setConnectTimeout(5000);
                            connection.setRequestMethod("GET");
                            int code = connection.getResponseCode();
                            // Only an HTTP 200 reply is decoded; any other code leaves Current_bm
                            // as it was. BitmapFactory returns null for data it cannot decode,
                            // which would leave a null element.
                            if (code == HttpURLConnection.HTTP_OK) {
                                InputStream is = connection.getInputStream();
                                SdkComm.Current_bm = new Bitmap[1];
                                SdkComm.Current_bm[0] = BitmapFactory.decodeStream(is);
                                is.close();
                            }
                            connection.disconnect();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            @Override
            public void OnApiFailueCallback(int type, String msg, Map<String, Object> data) {
            }

            @Override
            public void OnUnKnowError(String msg) {

            }

            @Override
            public void OnNetWorkErrCallback() {
                // A network error re-requests the customer info SdkComm.NetRetryTimes times. API
                // and unknown errors are dropped.
                if (retry < SdkComm.NetRetryTimes) {
                    InitExtral(activity, retry + 1);
                }
            }
        });
    }

    public void login(final Activity activity) {
        mAc = activity;

        if (!mContinue) {
            Toast.makeText(activity, ResUtil.GetString(activity, "m9_tip_no_init"), Toast.LENGTH_LONG).show();
            return;
        }

        // Time-limit reporting stops while the login window is in use.
        LimitManger.GetInstance().StopReport();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // False only on the first call, when the controller is freshly created; later
                // calls reuse the same controller and pass true.
                boolean isDestroy = true;

                if (mLoginControl == null) {
                    isDestroy = false;
                    mLoginControl = new LoginUiControl(activity, ResUtil.GetStyleId(activity, "M9Dialog"), M9SDK.this);
                }

                // Clears the cached account and closes the float ball before the window shows, so
                // each login starts with no signed-in user.
                ClearCaUserInfo();
                mLoginControl.ShowWindow(isDestroy);
            }
        });
    }

    public void logout(Activity activity) {
        if (!mContinue) {
            Toast.makeText(activity, ResUtil.GetString(activity, "m9_tip_no_init"), Toast.LENGTH_LONG).show();
            return;
        }

        // Logout is purely local here: cached data is cleared and success is reported at once,
        // with no server request.
        ClearCaUserInfo();

        if (mGameCall != null) {
            mGameCall.onLogoutSuccess();
        } else {
            mGameLister.onLogoutSuccess();
        }
    }

    /**
     * Example: a type 1 record with mRoleId "0" only sets mRoleCreateAgain and sends nothing. A
     * later type 2 record then sends a copy of itself marked type 1, followed by the type 2 record
     * itself.
     */
    public void submitGameRoleInfo(Activity activity, GameRoleInfo gameRoleInfo) {
        if (!mContinue) {
            Toast.makeText(activity, ResUtil.GetString(activity, "m9_tip_no_init"), Toast.LENGTH_LONG).show();
            return;
        }

        //创角补充 解决无创角状态上传
        if (gameRoleInfo.mDataType == 1 && (gameRoleInfo.mRoleName == null || gameRoleInfo.mRoleName.equals("") || gameRoleInfo.mRoleId == null || gameRoleInfo.mRoleId.equals("") || gameRoleInfo.mRoleId.equals("0"))) {
            mRoleCreateAgain = true;
            return;
        }

        if (mRoleCreateAgain && gameRoleInfo.mDataType != 1) {
            mRoleCreateAgain = false;

            // The copy keeps the later record's name and id, which the earlier create lacked.
            GameRoleInfo makeRole = new GameRoleInfo(gameRoleInfo);
            makeRole.mDataType = 1;
            RequestRole(activity, makeRole);
        }

        RequestRole(activity, gameRoleInfo);
    }

    private void RequestRole(Activity activity, GameRoleInfo gameRoleInfo) {
        // Every outcome is ignored and there is no retry, so a failed role upload is lost.
        RequestAction.Request_UpLoadRoleMessage(activity, gameRoleInfo, new IRequesCall() {
            @Override
            public void OnNetWorkErrCallback() {

            }

            @Override
            public void OnApiSuccessCallback(int type, String msg, Map<String, Object> data) {

            }

            @Override
            public void OnApiFailueCallback(int type, String msg, Map<String, Object> data) {
            }

            @Override
            public void OnUnKnowError(String msg) {

            }
        });
    }

    public void pay(final Activity activity, final PayParams payParams, final GameRoleInfo gameRoleInfo) {
        if (!mContinue) {
            Toast.makeText(activity, ResUtil.GetString(activity, "m9_tip_no_init"), Toast.LENGTH_LONG).show();
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike login, each pay call builds a fresh PayUiControl, so no state carries
                // over from a previous order.
                mPayUiControl = new PayUiControl(activity, ResUtil.GetStyleId(activity, "M9Dialog"), payParams, gameRoleInfo, M9SDK.this);
                mPayUiControl.ShowWindow(false, payParams, gameRoleInfo);
            }
        });

    }

    public void exit(final Activity activity) {
        if (!mContinue) {
            // Before init, the toast uses the stored Activity if there is one, falling back to the
            // one passed in.
            Activity desc = mAc == null ? activity : mAc;
            Toast.makeText(desc, ResUtil.GetString(desc, "m9_tip_no_init"), Toast.LENGTH_LONG).show();
            return;
        }

        ClearCaUserInfo();

        if (mGameCall != null) {
            mGameCall.onExitSuccess();
        } else {
            mGameLister.onExitSuccess();
        }
    }

    /**
     * Not gated by mContinue, so it works even before init succeeds.
     */
    public void showFloatView(Activity activity, boolean isShow) {
        if (isShow) {
            M9FloatManger.GetInstance(activity).ShowSmallFloatView();
        } else {
            M9FloatManger.GetInstance(activity).CloseSmallFloatView();
        }
    }

    /**
     * Each lifecycle hook passes its arguments unchanged to PluginManger; the game must call these
     * hooks from the matching Activity callbacks for plugins to see the events.
     */
    @Override
    public void onCreate(Activity activity) {
        PluginManger.GetInstance().EventCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        PluginManger.GetInstance().EventStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        PluginManger.GetInstance().EventRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        PluginManger.GetInstance().EventResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        PluginManger.GetInstance().EventPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        PluginManger.GetInstance().EventStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        PluginManger.GetInstance().EventDestroy(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        PluginManger.GetInstance().EventSaveInstanceState(bundle);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        PluginManger.GetInstance().EventActivityResult(activity, requestCode, resultCode, intent);
    }

    @Override
    public void onNewIntent(Intent intent) {
        PluginManger.GetInstance().EventNewIntent(intent);
    }

    /**
     * Called by LoginUiControl, which received this object as its EventCall, and relayed to the
     * game.
     */
    @Override
    public void OnLoginSuccess(LoginInfo loginInfo) {
        if (mGameCall != null) {
            mGameCall.onLoginSuccess(loginInfo);
        } else {
            mGameLister.onLoginSuccess(loginInfo);
        }
    }

    @Override
    public void OnReigsterSuccess(LoginInfo loginInfo) {
        // The plugin register event fires for every registration, but only a SdkEventCall game
        // receives onRegisterSuccess; SDKListener gets nothing here.
        PluginManger.GetInstance().EventRegister();//注册事件

        if (mGameCall != null) {
            mGameCall.onRegisterSuccess(loginInfo);
        }
    }

    @Override
    public void OnPayClose(final PayParams payParams) {
        // A window closed before an SDK order id was assigned reports nothing, not even the plugin
        // pay event.
        if (payParams.mSdkOrderId == null || payParams.mSdkOrderId.equals("")) return;
        PluginManger.GetInstance().EventPay(mAc, payParams.mSdkOrderId);

        if (mOpenPaySuccessEvent) {
            onCheckPaySuccess(mAc, payParams, 0);
        }
    }

    /**
     * retry counts earlier attempts. For example, if NetRetryTimes were 2, the check would be sent
     * at retry 0, 1 and 2, so three requests at most.
     */
    private void onCheckPaySuccess(final Activity ac, final PayParams params, final int retry) {
        RequestAction.Request_CheckPay(mAc, params.mSdkOrderId, new IRequesCall() {
            @Override
            public void OnNetWorkErrCallback() {
                // Network and unknown errors repeat the check SdkComm.NetRetryTimes times in all.
                // An API failure ends it.
                if (retry < SdkComm.NetRetryTimes) {
                    onCheckPaySuccess(ac, params, retry + 1);
                }
            }

            @Override
            public void OnUnKnowError(String msg) {
                if (retry < SdkComm.NetRetryTimes) {
                    onCheckPaySuccess(ac, params, retry + 1);
                }
            }

            @Override
            public void OnApiSuccessCallback(int type, String msg, Map<String, Object> data) {
                // Only status 1 notifies the game; any other status ends the check silently,
                // without asking again.
                if ((Integer) data.get("status") == 1) {
                    if (mGameCall != null) {
                        mGameCall.onPaySuccess(params);
                    }

                }
            }

            @Override
            public void OnApiFailueCallback(int type, String msg, Map<String, Object> data) {
            }
        });
    }

    /**
     * Reached when PayUiControl itself reports success, independent of the optional server check.
     */
    @Override
    public void OnPaySuccess(PayParams params) {
        if (mGameCall != null) {
            mGameCall.onPaySuccess(params);
        }
    }

    /**
     * Uses mAc, so it relies on init or login having stored an Activity.
     */
    private void ClearCaUserInfo() {
        SdkComm.ReClearUserInfo();
        M9FloatManger.GetInstance(mAc).CloseSmallFloatView();//清除悬浮球
    }

    private void InitLimit() {
        LimitManger.GetInstance().InitLimit(mAc, new LimitCall() {
            @Override
            public void ActionCall(int nStyle, String msg) {
                // nStyle is used as an index into LimitAction in declaration order, so reordering
                // that enum changes which dialog a code opens. Values outside the range are
                // ignored.
                if (nStyle >= 0 && nStyle < LimitCall.LimitAction.values().length) {
                    LimitCall.LimitAction action = LimitCall.LimitAction.values()[nStyle];
                    switch (action) {
                        case Offline:
                            // The countdown dialog's Continue ends the whole process with
                            // System.exit(0).
                            ExitCutdownControl.getInstance().ShowDialog(mAc, new ExitCutDownCall() {
                                @Override
                                public void Continue() {
                                    System.exit(0);
                                }
                            });
                            Toast.makeText(mAc, msg, Toast.LENGTH_LONG).show();
                            LimitManger.GetInstance().StopReport();
                            break;
                        // Reporting is paused while the real-name dialog is open. Success restarts
                        // it with the current account id and interval, while cancelling falls
                        // through to the same exit countdown as Offline.
                        case RealOrOffline:
                            IndependentRealDialog dialog = new IndependentRealDialog(mAc, ResUtil.GetStyleId(mAc, "M9Dialog"), new RealCall() {
                                @Override
                                public void OnRealSuccess() {
                                    LimitManger.GetInstance().StartReport(SdkComm.Current_AccoutId, SdkComm.Current_ReportInterval);
                                }

                                @Override
                                public void OnRealCancle() {
                                    ExitCutdownControl.getInstance().ShowDialog(mAc, new ExitCutDownCall() {
                                        @Override
                                        public void Continue() {
                                            System.exit(0);
                                        }
                                    });
                                }
                            });
                            dialog.show();
                            Toast.makeText(mAc, msg, Toast.LENGTH_LONG).show();
                            LimitManger.GetInstance().StopReport();
                            break;
                    }
                }
            }
        });
    }

    /**
     * Below P the top bar is the status bar height and the bottom is 0. From P on, values are
     * written only when the decor view dispatches insets, so until then SdkComm keeps whatever it
     * held before.
     */
    private void GetBarHeight(final Activity ac) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ac.getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    // A null insets object is returned as is, without letting the view apply it.
                    if (insets == null) {
                        SdkComm.Current_TopBar = Utils.GetStatusBarHeight(ac);
                        SdkComm.Current_BottomBar = 0;
                        return insets;
                    }

                    DisplayCutout cutout = insets.getDisplayCutout();
                    if (cutout == null) {
                        SdkComm.Current_TopBar = Utils.GetStatusBarHeight(ac);
                        SdkComm.Current_BottomBar = 0;
                        return v.onApplyWindowInsets(insets);
                    }

                    // A cutout with no bounding rects is treated as no cutout, using the status
                    // bar height.
                    List<Rect> rects = cutout.getBoundingRects();
                    if (rects == null || rects.size() == 0) {
                        SdkComm.Current_TopBar = Utils.GetStatusBarHeight(ac);
                        SdkComm.Current_BottomBar = 0;
                        return v.onApplyWindowInsets(insets);
                    } else {
                        // Safe insets from the cutout replace the status bar height and are passed
                        // through PixValue.dip.valueOf before storing.
                        SdkComm.Current_TopBar = PixValue.dip.valueOf(cutout.getSafeInsetTop());
                        SdkComm.Current_BottomBar = PixValue.dip.valueOf(cutout.getSafeInsetBottom());
                    }
                    // The decor view still applies the insets itself, as it would without this
                    // listener.
                    return v.onApplyWindowInsets(insets);
                }
            });
        } else {
            SdkComm.Current_TopBar = Utils.GetStatusBarHeight(ac);
            SdkComm.Current_BottomBar = 0;
        }
    }
}

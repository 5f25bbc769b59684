/*
 * Wraps the SDK's account, real-name, role and payment calls as static methods. Each one checks
 * the activity, builds a form string with ParamsFor, and passes it with a fixed endpoint to
 * Receive_Request. Receive_Request can show the shared loading dialog, runs ReqTool.DoRequest
 * through the SDK's AsyncTask, then hides the dialog through a Handler and routes the NetResult to
 * one of four IRequesCall methods by its type. The background reports (activation, usage time,
 * user agent, customer info, role upload, order check) pass false and run without the loading
 * dialog; the interactive calls pass true.
 */
package com.galmelix.hlsdk.request;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.galmelix.hlsdk.comm.SdkComm;
import com.galmelix.hlsdk.entity.GameRoleInfo;
import com.galmelix.hlsdk.entity.PayParams;
import com.galmelix.hlsdk.inf.IRequesCall;
import com.galmelix.hlsdk.ui.RequestUiDialogControl;
import com.galmelix.hlsdk.util.AsyncTask;

import java.util.Locale;

/**
 * Holds no state. Every method is static, and the only shared value read here is
 * SdkComm.Current_AccoutId in the role upload.
 */
public class RequestAction
{

    /**
     * 激活请求
     * 不需要显示进度ui
     * @param ac
     * @param callback
     */
    public static void Request_Active(Activity ac, IRequesCall callback)
    {
        // A null activity is reported through OnUnKnowError and no request is sent. The callback
        // is used here without a null check, so it must be non-null on this path, although
        // Receive_Request tolerates a null callback. The same guard opens every request method
        // below.
        if(ac == null)
        {
            callback.OnUnKnowError("参数未传递正确");
            return;
        }
        String url = "https://sdk.game-platform.example/api/android/activate.do";
        String params = ParamsFor.BuildActive_Params(ac);

        // false keeps the loading dialog off, so no Handler is created and the call does not need
        // a Looper thread.
        Receive_Request(ac, url, params, callback, false);
    }

    public static void RequestReportUserTime(Activity ac, String accountId, IRequesCall callback)
    {
        if(ac == null)
        {
            callback.OnUnKnowError("参数未传递正确");
            return;
        }
        String url = "https://sdk.game-platform.example/api/android/reportAccountTime.do";
        // accountId goes to the builder unchanged; nothing here checks it for null or empty.
        String params = ParamsFor.BuildReportTime_Params(ac, accountId);
        Receive_Request(ac, url, params, callback, false);
    }

    /**
     *上报用户设备ua
     */
    public static void RequestReportUserAgent(Activity ac, String userAgent, IRequesCall callback)
    {
        if(ac == null)
        {
            callback.OnUnKnowError("参数未传递正确");
            return;
        }
        String url = "https://sdk.game-platform.example/api/android/getUserAgent.do";
        // The user-agent string is passed through as is, and like the time report this runs with
        // no loading dialog.
        String params = ParamsFor.BuildReportUserAgent_Params(ac, userAgent);
        Receive_Request(ac, url, params, callback, false);
    }

    /**
     * 登录请求
     * @param ac
     * @param username
     * @param password
     * @param callback
     */
    public static void Request_Login(Activity ac,String username,String password,IRequesCall callback)
    {
        if(ac == null)
        {
            callback.OnUnKnowError("参数未传递正确");
            return;
        }
        String url = "https://sdk.game-platform.example/api/android/login.do";
        String params = ParamsFor.BuildLogin_Params(ac, username, password);
        // true shows the loading dialog for the whole request. Receive_Request then builds a
        // Handler on the calling thread, so call this from a thread with a Looper, normally the UI
        // thread.
        Receive_Request(ac, url, params, callback, true);
    }

    /**
     * 发送注册验证码请求
     * @param ac
     * @param phone
     * @param callback
     */
    public static void Request_RegsterGetCode(Activity ac,String phone,IRequesCall callback)
    {
        if(ac == null)
        {
            callback.OnUnKnowError("参数未传递正确");
            return;
        }
        // Register, password-recovery, bind and reset codes all go to the same captcha endpoint;
        // only the parameter builder differs between them.
        String url = "https://sdk.game-platform.example/api/android/sendCaptcha.do";
        String params = ParamsFor.BuildRegisterCode_Params(ac, phone);
        Receive_Request(ac, url, params, callback, true);
    }

    /**
     * 手机注册
     * @param ac
     * @param phone
     * @param password
     * @param code
     * @param callback
     */
    public static void Request_PhoneRegister(Activity ac,String phone,String password,String code,IRequesCall callback)
    {
        if(ac == null)
        {
            callback.OnUnKnowError("参数未传递正确");
            return;
        }
        // Phone registration posts to the same endpoint as Request_Login; only the form built by
        // BuildRegisterPhone_Params differs.
        String url = "https://sdk.game-platform.example/api/android/login.do";
        String params = ParamsFor.BuildRegisterPhone_Params(ac, phone, password, code);
        Receive_Request(ac, url, params, callback, true);
    }

    /**
     * 普通注册
     * @param ac
     * @param username
     * @param password
     * @param callback
     */
    public static void Request_NormalRegister(Activity ac,String username,String password,IRequesCall callback)
    {
        if(ac == null)
        {
            callback.OnUnKnowError("参数未传递正确");
            return;
        }
        // Also the login endpoint, with BuildRegisterNormal_Params in place of the login builder.
        String url = "https://sdk.game-platform.example/api/android/login.do";
        String params = ParamsFor.BuildRegisterNormal_Params(ac, username, password);
        Receive_Request(ac, url, params, callback, true);
    }

    /**
     * 发送找回密码验证码
     * @param ac
     * @param account
     * @param callback
     */
    public static void Request_FindGetCode(Activity ac,String account,IRequesCall callback)
    {
        if(ac == null)
        {
            callback.OnUnKnowError("参数未传递正确");
            return;
        }
        String url = "https://sdk.game-platform.example/api/android/sendCaptcha.do";
        String params = ParamsFor.BuildFindPwdCode_Params(ac, account);
        Receive_Request(ac, url, params, callback, true);
    }

    /**
     * 找回密码请求
     * @param ac
     * @param phone
     * @param code
     * @param newPassword
     * @param callback
     */
    public static void Request_FindPwdByPhone(Activity ac,String phone,String code,String newPassword,IRequesCall callback)
    {
        if(ac == null)
        {
            callback.OnUnKnowError("参数未传递正确");
            return;
        }
        // Recovery, binding and both password resets share one modify endpoint and differ only in
        // their builder.
        String url = "https://sdk.game-platform.example/api/android/modifyAccount.do";
        // The builder takes the new password before the code, the reverse of this method's
        // parameter order, so keep that order if either signature changes.
        String params = ParamsFor.BuildFindPwdPhone_Params(ac, phone, newPassword, code);
        Receive_Request(ac, url, params, callback, true);
    }

    /**
     * 游客登录
     * @param ac
     * @param callback
     */
    public static void Request_GuestLogin(Activity ac,IRequesCall callback)
    {
        if(ac == null)
        {
            callback.OnUnKnowError("参数未传递正确");
            return;
        }
        String url = "https://sdk.game-platform.example/api/android/guest.do";
        // Guest login and the pre-registered name request build their parameters from the activity
        // alone.
        String params = ParamsFor.BuildGuest_Params(ac);
        Receive_Request(ac, url, params, callback, true);
    }

    /**
     * 预用户名
     * @param ac
     * @param callback
     */
    public static void Request_Pregister(Activity ac,IRequesCall callback)
    {
        if(ac == null)
        {
            callback.OnUnKnowError("参数未传递正确");
            return;
        }
        String url = "https://sdk.game-platform.example/api/android/guest_name.do";
        String params = ParamsFor.BuildPreRegister_Params(ac);
        Receive_Request(ac, url, params, callback, true);
    }

    /**
     * 请求基础信息
     * @param ac
     * @param accountId
     * @param callback
     */
    public static void Request_BaseUserInfo(Activity ac,String accountId,IRequesCall callback)
    {
        if(ac == null)
        {
            callback.OnUnKnowError("参数未传递正确");
            return;
        }
        String url = "https://sdk.game-platform.example/api/android/accountBaseInfo.do";
        String params = ParamsFor.BuildBaseUserInfo_Params(ac, accountId);
        Receive_Request(ac, url, params, callback, true);
    }

    /**
     * 手机绑定验证码
     * @param ac
     * @param accountName
     * @param phone
     * @param callback
     */
    public static void Request_BindCode(Activity ac,String accountName,String phone,IRequesCall callback)
    {
        if(ac == null)
        {
            callback.OnUnKnowError("参数未传递正确");
            return;
        }
        String url = "https://sdk.game-platform.example/api/android/sendCaptcha.do";
        String params = ParamsFor.BuildBindCode_Params(ac, accountName, phone);
        Receive_Request(ac, url, params, callback, true);
    }

    /**
     * 手机绑定
     * @param ac
     * @param accountName
     * @param phone
     * @param code
     * @param callback
     */
    public static void Request_Bind(Activity ac,String accountName,String phone,String code,IRequesCall callback)
    {
        if(ac == null)
        {
            callback.OnUnKnowError("参数未传递正确");
            return;
        }
        String url = "https://sdk.game-platform.example/api/android/modifyAccount.do";
        String params = ParamsFor.BuildBind_Params(ac, accountName, phone, code);
        Receive_Request(ac, url, params, callback, true);
    }

    /**
     * 实名认证
     * @param ac
     * @param accountId
     * @param realName
     * @param idCard
     * @param callback
     */
    public static void Request_Real(Activity ac,String accountId,String realName,String idCard,IRequesCall callback)
    {
        if(ac == null)
        {
            callback.OnUnKnowError("参数未传递正确");
            return;
        }
        String url = "https://sdk.game-platform.example/api/android/verifyIdCard.do";
        // The real name and ID number are sent as given; IndependentRealDialog checks only that
        // they are non-empty before calling this.
        String params = ParamsFor.BuildReal_Params(ac, accountId, realName, idCard);
        Receive_Request(ac, url, params, callback, true);
    }

    /**
     * 修改手机获取验证码请求
     * @param ac
     * @param accountName
     * @param phone
     * @param callback
     */
    public static void Request_ResetCode(Activity ac,String accountName,String phone,IRequesCall callback)
    {
        if(ac == null)
        {
            callback.OnUnKnowError("参数未传递正确");
            return;
        }
        String url = "https://sdk.game-platform.example/api/android/sendCaptcha.do";
        String params = ParamsFor.BuildResetPhoneCode_Params(ac, accountName, phone);
        Receive_Request(ac, url, params, callback, true);
    }

    /**
     * 手机修改密码
     * @param ac
     * @param accountName
     * @param newPassword
     * @param phone
     * @param code
     * @param callback
     */
    public static void Request_ResetPwdByPhone(Activity ac,String accountName,String newPassword,String phone,String code,IRequesCall callback)
    {
        if(ac == null)
        {
            callback.OnUnKnowError("参数未传递正确");
            return;
        }
        String url = "https://sdk.game-platform.example/api/android/modifyAccount.do";
        // Arguments reach the builder in the same order as this method's parameters: account, new
        // password, phone, code.
        String params = ParamsFor.BuildResetPhone_Params(ac, accountName, newPassword, phone, code);
        Receive_Request(ac, url, params, callback, true);
    }

    /**
     * 普通密码修改
     * @param ac
     * @param accountName
     * @param password
     * @param newPassword
     * @param callback
     */
    public static void Request_ResetPwd(Activity ac,String accountName,String password,String newPassword,IRequesCall callback)
    {
        if(ac == null)
        {
            callback.OnUnKnowError("参数未传递正确");
            return;
        }
        String url = "https://sdk.game-platform.example/api/android/modifyAccount.do";
        String params = ParamsFor.BuildResetPwd_Params(ac, accountName, password, newPassword);
        Receive_Request(ac, url, params, callback, true);
    }

    /**
     * 请求客服信息
     * @param ac
     * @param callback
     */
    public static void Request_GetCustomer(Activity ac,IRequesCall callback)
    {
        if(ac == null)
        {
            callback.OnUnKnowError("参数未传递正确");
            return;
        }
        String url = "https://sdk.game-platform.example/api/android/kf.do";
        String params = ParamsFor.BuildGetCustomer_Params(ac);
        // Customer info is fetched without the loading dialog.
        Receive_Request(ac, url, params, callback, false);
    }

    /**
     * 角色信息上报
     * @param ac
     * @param roleInfo
     * @param callback
     */
    public static void Request_UpLoadRoleMessage(Activity ac, GameRoleInfo roleInfo, IRequesCall callback)
    {
        if(ac == null)
        {
            callback.OnUnKnowError("参数未传递正确");
            return;
        }
        String url = "https://sdk.game-platform.example/api/android/updateRole.do";
        // roleInfo must be non-null because its fields are read directly. mDataType, mServerId,
        // mRoleLevel and mVipLevel are turned into text by string concatenation. The account comes
        // from SdkComm.Current_AccoutId, not from a parameter, so it is whatever is stored there
        // when this runs.
        String params = ParamsFor.Build_UpdateRoleMessage(ac, roleInfo.mDataType+"", roleInfo.mRoleId, roleInfo.mServerId+"", SdkComm.Current_AccoutId, roleInfo.mRoleName,roleInfo.mRoleLevel+"",roleInfo.mVipLevel+"");
        Receive_Request(ac, url, params, callback, false);
    }

    /**
     * Sends a payment request built from the role and pay parameters, with the loading dialog
     * shown. roleInfo and payParams must both be non-null, since their fields are read without
     * checks. The last builder argument is the fixed string AES.
     */
    public static void Request_Pay(Activity ac,String accountId,PayParams payParams,GameRoleInfo roleInfo,IRequesCall callback)
    {
        if(ac == null)
        {
            callback.OnUnKnowError("参数未传递正确");
            return;
        }
        String url = "https://sdk.game-platform.example/api/android/payRequest.do";
        // The amount is always sent with two decimals and a dot in any device locale, e.g. 6
        // becomes "6.00" and 30.5 becomes "30.50".
        String params = ParamsFor.Build_Pay(ac, roleInfo.mRoleId+"", roleInfo.mServerId+"", accountId, roleInfo.mRoleName, roleInfo.mRoleLevel+"", payParams.mPayType+"", String.format(Locale.US, "%.2f", payParams.mPayMoney), payParams.mGoodsId, payParams.mGoodsName, payParams.mGoodsDesc, payParams.mCpOrderId, payParams.mCpExt,"AES");
        Receive_Request(ac, url, params, callback,true);
    }

    /**
     * 检查支付
     * @param ac
     * @param orderId
     * @param callback
     */
    public static void Request_CheckPay(Activity ac,String orderId,IRequesCall callback)
    {
        if(ac == null)
        {
            callback.OnUnKnowError("参数未传递正确");
            return;
        }
        String url = "https://sdk.game-platform.example/api/android/checkOrderStatus.do";
        String params = ParamsFor.Build_CheckOrder(ac, orderId);
        // The order status check runs without the loading dialog.
        Receive_Request(ac, url, params, callback,false);
    }

    /**
     * Shows the loading dialog when IsShowDialog is true and performs ReqTool.DoRequest in the
     * AsyncTask's background step. The post-execute step then hides the dialog and calls at most
     * one callback method, chosen by the result type.
     */
    public static void Receive_Request(final Activity ac,final String url,final String params,final IRequesCall callback,final boolean IsShowDialog)
    {
        // Stays null when no dialog is shown; execute then passes null, and the post-execute step
        // skips the hide.
        Handler mDimissHandler = null;
        if(IsShowDialog)
        {
            // The no-argument Handler binds to the calling thread's Looper, so the hide runs on
            // that thread. On a thread without a Looper this constructor throws.
            mDimissHandler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    super.handleMessage(msg);
                    RequestUiDialogControl.getInstance().HideLoading();
                }
            };
            // Shown before the task is created, so the dialog covers the whole request.
            RequestUiDialogControl.getInstance().ShowLoading(ac);
        }

        // mDimissHandler is passed to execute and comes back as the second argument of the
        // two-argument OnPostExecute.
        new AsyncTask<NetResult>()
        {
            @Override
            public Activity GetOwnerActivity()
            {
                return ac;
            }

            @Override
            protected NetResult DoInBackground()
            {
                // The NetResult returned here has an mType that selects the callback below.
                return ReqTool.DoRequest(ac,url,params);
            }

            // Left empty; result dispatch is done in the overload that also receives the handler.
            @Override
            protected void OnPostExecute(NetResult result)
            {
            }

            @Override
            protected void OnPostExecute(final NetResult result,Handler mDimissHandler)
            {
                // The hide is posted through the handler rather than called directly, so it runs
                // later on the handler's thread.
                if(IsShowDialog)
                {
                    if(mDimissHandler != null)
                    {
                        // The message carries no data; handleMessage hides the dialog on any
                        // message.
                        Message msg = new Message();
                        mDimissHandler.sendMessage(msg);
                    }
                }
                // With a null callback the result is dropped, but the loading dialog is still
                // hidden.
                if(callback != null)
                {
                    // result must be non-null. Four types are mapped to callbacks, and a type not
                    // listed here produces no callback at all.
                    switch (result.mType)
                    {
                        case Success:
                            // Success and ErrorApiCode both pass code, message and data, so
                            // callers get the same shape for a server acceptance or rejection.
                            callback.OnApiSuccessCallback(result.mCode, result.msg,result.mData);
                            break;
                        case NetError:
                            // A network failure carries no detail to the caller.
                            callback.OnNetWorkErrCallback();
                            break;
                        case ErrorApiCode:
                            callback.OnApiFailueCallback(result.mCode, result.msg,result.mData);
                            break;
                        case ApiExcetipn:
                            // Only the message reaches the caller for this type; code and data are
                            // dropped.
                            callback.OnUnKnowError(result.msg);
                            break;
                    }
                }
            }

        }.execute(mDimissHandler);
    }
}

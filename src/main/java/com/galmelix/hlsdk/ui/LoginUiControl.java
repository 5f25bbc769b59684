/*
 * Runs the SDK's login flow in one dialog that cannot be cancelled and that swaps its content
 * between login, register, password-recovery, protocol, phone-binding and real-name views. Callers
 * post a LoginUiAction through CallUiAction, which sends the enum ordinal to a Handler. A negative
 * code dismisses the dialog instead, and ReceiveAction installs the view and records it on a stack
 * used for going back. ToLogin sends the credentials, copies the server's answer into SdkComm
 * static fields, then routes to the real-name view, the binding view or LoginSuccess, which
 * notifies the EventCall. onCreate must run before CallUiAction or FinshWindow, since it creates
 * the handler and the stack.
 */
package com.galmelix.hlsdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import com.galmelix.hlsdk.comm.M9Log;
import com.galmelix.hlsdk.comm.SdkComm;
import com.galmelix.hlsdk.entity.LoginInfo;
import com.galmelix.hlsdk.entity.User;
import com.galmelix.hlsdk.inf.ActivityInter;
import com.galmelix.hlsdk.inf.EventCall;
import com.galmelix.hlsdk.inf.IRequesCall;
import com.galmelix.hlsdk.inf.WaitLoginCall;
import com.galmelix.hlsdk.m9float.M9FloatManger;
import com.galmelix.hlsdk.manger.LimitManger;
import com.galmelix.hlsdk.manger.UserManger;
import com.galmelix.hlsdk.request.RequestAction;
import com.galmelix.hlsdk.ui.UiDeclare.LoginUiAction;
import com.galmelix.hlsdk.ui.view.BindPhoneView;
import com.galmelix.hlsdk.ui.view.FindPwdView;
import com.galmelix.hlsdk.ui.view.LoginView;
import com.galmelix.hlsdk.ui.view.ProtocalView;
import com.galmelix.hlsdk.ui.view.RealNameView;
import com.galmelix.hlsdk.ui.view.RegisterView;
import com.galmelix.hlsdk.util.ResUtil;
import com.galmelix.hlsdk.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class LoginUiControl extends Dialog implements View.OnClickListener , ActivityInter {
    /**
     * Receives the register and login success callbacks fired by LoginSuccess and RegisterSuccess.
     */
    EventCall mMiddleCall;
    private Activity mAc;
    private LoginView mLoginView;
    private RegisterView mRegisterView;
    private Handler mUiHandel;
    /**
     * Holds the actions whose views were shown, most recent on top; Change_Last_View pops it to go
     * back.
     */
    private Stack<LoginUiAction> mViewPushList;
    /**
     * Static, so it is shared by every dialog in the process: initCreate tries auto-login with the
     * last saved user only while this is true, then clears it.
     */
    private static boolean UserAutoLogin = true;


    public LoginUiControl(Activity ac, int theme,EventCall mMiddleCall){
        super(ac, theme);
        mAc = ac;
        this.mMiddleCall = mMiddleCall;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Placeholder layout; initCreate replaces it with a view chosen by ReceiveAction or hides
        // the dialog.
        setContentView(ResUtil.GetLayoutId(mAc.getBaseContext(), "m9_login_activity"));
        // Must exist before initCreate runs, because ReceiveAction pushes onto it.
        mViewPushList = new Stack<LoginUiAction>();
        // Created before initCreate because FinshWindow and CallUiAction post to it; messages run
        // in the order they were posted.
        mUiHandel = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A non-negative what is an ordinal written by CallUiAction; FinshWindow sends -1,
                // which takes the dismiss branch.
                if (msg.what >= 0){
                    LoginUiAction ua = LoginUiAction.values()[msg.what];
                    ReceiveAction(ua);
                }else if ( msg.what < 0){
                    LoginUiControl.this.dismiss();
                }
            }
        };
        initCreate();
        // The back key and outside taps do not close the dialog; only FinshWindow or LoginSuccess
        // hide it.
        setCancelable(false);


        // The user agent is cached in preferences, so a WebView is only built to read it when
        // nothing is stored yet.
        String userAgent = Utils.GetPreferences(mAc, "m9useragent");
        if(userAgent == null || userAgent.equals("")){
            WebView w =new WebView(mAc);
            userAgent =w.getSettings().getUserAgentString();
            Utils.SetPreferences(mAc, "m9useragent", userAgent);
        }
        // Sent each time the dialog is created; every callback ignores the outcome.
        RequestAction.RequestReportUserAgent(mAc, userAgent, new IRequesCall() {
            @Override
            public void OnNetWorkErrCallback() {

            }
            @Override
            public void OnUnKnowError(String err) {

            }
            @Override
            public void OnApiSuccessCallback(int code, String msg, Map<String, Object> data) {

            }

            @Override
            public void OnApiFailueCallback(int code, String msg, Map<String, Object> data) {

            }
        });
    }

    /**
     * Picks the first screen: with no saved users the register view; with users and auto-login
     * still allowed a delayed auto-login; otherwise the login view.
     */
    private void initCreate(){
        List<User> list =  UserManger.GetInstance(mAc.getBaseContext()).GetUsers();
        if(list.size() == 0){
            ReceiveAction(LoginUiAction.Change_Register_View);
        }else if( list.size() > 0 && UserAutoLogin){
            // The last element of the saved list supplies the credentials for auto-login.
            final String userName = list.get(list.size() - 1).mUserName;
            final String passWord =list.get(list.size() - 1).mPassword;
            // Hides the dialog while the waiting overlay runs; the handler below brings it back.
            FinshWindow();
            // Fires after 3000 ms: hides the overlay, reopens the dialog on the login view and
            // logs in with the saved credentials.
            final Handler disWatting =new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    WaitLoginChangeControl.getInstance().HideLoading();
                    ShowWindow(true);
                    ToLogin(userName,passWord);
                }
            };

            WaitLoginChangeControl.getInstance().ShowLoading(mAc, new WaitLoginCall() {
                @Override
                public void OnclickChange() {
                    // Choosing to change accounts removes the pending message 0, so the delayed
                    // auto-login never runs and the user gets the login view instead.
                    WaitLoginChangeControl.getInstance().HideLoading();
                    ShowWindow(true);
                    disWatting.removeMessages(0);
                }

                @Override
                public void OnclickUser() {

                }
            });
            disWatting.sendEmptyMessageDelayed(0, 3000);
            // Cleared whichever way the overlay ends, so later dialogs in this process open on the
            // login view.
            UserAutoLogin = false;

        }else
        {
            ReceiveAction(LoginUiAction.Change_Login_View);
        }
    }

    @Override
    public void ShowMsg(String msg) {
        Toast.makeText(mAc.getBaseContext(), msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void CallUiAction(LoginUiAction cmd) {
        Message msg = new Message();
        msg.what = cmd.ordinal();
        mUiHandel.sendMessage(msg);
    }

    @Override
    public void ToLogin(final String userName, final String passWord){
        // The credentials are captured for the callback and copied into SdkComm only when the API
        // reports success.
        RequestAction.Request_Login(mAc, userName, passWord, new IRequesCall() {


            @Override
            public void OnNetWorkErrCallback() {
                ShowMsg(ResUtil.GetString(mAc,"m9_net_error"));
            }

            @Override
            public void OnUnKnowError(String err) {
                ShowMsg(err);
            }

            @Override
            public void OnApiSuccessCallback(int code, String msg, Map<String, Object> data) {
                try {
                    SdkComm.Current_UserName = userName;
                    SdkComm.Current_PassWord = passWord;

                    String accountid =(String) data.get("account_id");
                    // Absent numeric fields count as 0, and each present value is cast to Integer,
                    // so another type throws and lands in the catch below.
                    int open_limit = data.get("open_limit") != null ?( (Integer) data.get("open_limit")).intValue() : 0;
                    int real_status = data.get("real_status") != null ? ((Integer) data.get("real_status")).intValue() : 0;
                    int gift = data.get("effect_gift") != null ?((Integer) data.get("effect_gift")).intValue() : 0;
                    SdkComm.CurrentOpen_Gift = (gift == 1);
                    SdkComm.CurrentOpen_Limit  =  (open_limit ==1);
                    SdkComm.Current_RealStatus = real_status;
                    SdkComm.Current_AccoutId = accountid;
                    // Limit on, real status 2 and no login_token: the server message is shown and
                    // the real-name view opens without saving the user; RealCanContinueLogin marks
                    // that ContinueLogin may retry with the credentials stored above.
                    if(!data.containsKey("login_token") && SdkComm.CurrentOpen_Limit && SdkComm.Current_RealStatus == 2){
                        ShowMsg(msg);
                        SdkComm.RealCanContinueLogin = true;
                        CallUiAction(LoginUiAction.Change_RealName_View);
                        return;
                    }

                    SdkComm.RealCanContinueLogin = false;

                    String login_token = (String) data.get("login_token");

                    int bind = data.get("bind") != null ? ((Integer)data.get("bind")).intValue(): 0;
                    // Defaults to 3 when absent; a server value below 1 turns the limit off, so
                    // LoginSuccess starts no reporting. Example: report_interval 0 sets
                    // CurrentOpen_Limit false.
                    int report_interval = 3;
                    if(data.get("report_interval") != null)
                    {
                        report_interval = ((Integer) data.get("report_interval")).intValue();
                        if(report_interval < 1 ){
                            SdkComm.CurrentOpen_Limit = false;
                        }
                    }
                    SdkComm.Current_BindStatus = bind;
                    SdkComm.Current_ReportInterval = report_interval;
                    SdkComm.Current_Token = login_token;
                    // The user is saved locally only on this path, after the checks above have let
                    // the login proceed.
                    UserManger.GetInstance(mAc).UpdateUser(userName, passWord);

                    // Real-name status 1 or 2 is checked before binding status, and both branches
                    // return without calling LoginSuccess from this method.
                    if(SdkComm.Current_RealStatus == 1 || SdkComm.Current_RealStatus == 2)
                    {
                        CallUiAction(LoginUiAction.Change_RealName_View);
                        return;
                    }
                    if(SdkComm.Current_BindStatus == 1 || SdkComm.Current_BindStatus == 2){
                        CallUiAction(LoginUiAction.Change_BindPhone_View);
                        return;
                    }
                    LoginInfo lInfo = new LoginInfo(accountid, login_token);
                    LoginSuccess(lInfo, false);
                }catch (Exception e){
                    M9Log.e("login receiver error:" + e.getMessage(),e);
                }

            }

            @Override
            public void OnApiFailueCallback(int code, String msg, Map<String, Object> data) {
                ShowMsg(msg);
            }
        });
    }

    @Override
    public void FinshWindow() {
        Message msg = new Message();
        msg.what = -1;
        mUiHandel.sendMessage(msg);
    }
    @Override
    public void LoginSuccess(LoginInfo lInfo,boolean needWait) {
        // The marker file lives on external storage, one per GameId, so a different game id gets
        // its own first-login check.
        String savKey = "Android/m9sdk/game" + SdkComm.GameId;
        String str = Utils.GetFileStrFromExternal(mAc, savKey);
        // No marker file yet: treat this first login for the game as a registration
        if(str == null || str.equals("")){
            str = "137&%214";
            Utils.SavFileInExternalWithStr(mAc, savKey, str);
            // Fires before OnLoginSuccess below, so the caller sees registration first on the
            // first login for this game.
            mMiddleCall.OnReigsterSuccess(lInfo);
        }
        mMiddleCall.OnLoginSuccess(lInfo);
        FinshWindow();
        // After hiding the dialog, fetches the base user info for the current account and shows
        // the small float view.
        SdkComm.ToGetBaseUserInfo(mAc, SdkComm.Current_AccoutId, 0);
        M9FloatManger.GetInstance(mAc).ShowSmallFloatView();

        // With needWait, an overlay naming the current user is shown and hidden 3000 ms later;
        // tapping the user opens the float.
        if(needWait){
            final Handler disWatting = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    RequestWaitLoginControl.getInstance().HideLoading();
                }
            };

            RequestWaitLoginControl.getInstance().ShowLoading(mAc,SdkComm.Current_UserName,   new WaitLoginCall() {
                @Override
                public void OnclickUser() {
                    M9FloatManger.GetInstance(mAc).OnClickSmallFloat();
                }
                @Override
                public void OnclickChange() {

                }
            });
            disWatting.sendEmptyMessageDelayed(0, 3000);
        }

        // Reporting starts only if the limit flag survived ToLogin, where an interval below 1
        // clears it.
        if(SdkComm.CurrentOpen_Limit){
            LimitManger.GetInstance().StartReport(SdkComm.Current_AccoutId,SdkComm.Current_ReportInterval );
        }
    }
    @Override
    public void RegisterSuccess(LoginInfo lInfo) {
        String savKey = "Android/m9sdk/game" + SdkComm.GameId;
        String str = Utils.GetFileStrFromExternal(mAc, savKey);
        if(str == null || str.equals("")){
            str = "137&%214";
            Utils.SavFileInExternalWithStr(mAc, savKey, str);
        }
        mMiddleCall.OnReigsterSuccess(lInfo);
        // Uses the SdkComm credentials, which ToLogin sets only after a successful API response.
        CutRegisteUserPng(SdkComm.Current_UserName,SdkComm.Current_PassWord);

    }

    @Override
    public void ContinueLogin() {
        ToLogin(SdkComm.Current_UserName,SdkComm.Current_PassWord);
    }
    @Override
    public void ShowWindow(boolean force) {
        // While the dialog is showing, nothing changes, even with force set.
        if(this.isShowing())
            return;
        if(force){
            // The switch is posted, so it runs after show() below has returned.
            CallUiAction(LoginUiAction.Change_Login_View);
        }
        show();
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        InputMethodManager imm = (InputMethodManager) mAc
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View fv =getCurrentFocus();
        if(imm!=null && fv!=null)
            imm.hideSoftInputFromWindow(fv.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        return super.onTouchEvent(event);
    }



    @Override
    public void onClick(View v) {

    }
    /**
     * Set when a protocol view is shown, so the next register view keeps what was typed instead of
     * refreshing; cleared once the register view is shown.
     */
    private boolean mNotRresh=false;
    /**
     * Installs the view for ua, creating it on first use, and pushes ua when pushable; only
     * Change_Last_View can leave it false.
     */
    private void ReceiveAction(LoginUiAction ua){
        boolean pushable =  false;
        // Re-centres the window on every switch, since each view replaces the whole content.
        getWindow().setGravity(Gravity.CENTER);
        switch (ua){
            case Change_Login_View:
                if(mLoginView == null)mLoginView = new LoginView(mAc, this);
                mLoginView.RefreshUi();
                setContentView(mLoginView);
                pushable = true;
                break;
            case Change_Register_View:
                if(mRegisterView == null)mRegisterView = new RegisterView(mAc,this);
                setContentView(mRegisterView);
                if(!mNotRresh)
                    mRegisterView.RefreshUi();
                mNotRresh = false;
                pushable = true;
                break;
            case Change_FindPwd_View:
                if(mFindPwdView == null)mFindPwdView = new FindPwdView(mAc,this);
                setContentView(mFindPwdView);
                mFindPwdView.RefreshUi();
                pushable = true;
                break;
            case Change_UserPr_View:
                if(mProtocalView == null)mProtocalView = new ProtocalView(mAc,this);
                mProtocalView.ChangeType(ProtocalView.ProtocalType.UserPr);
                setContentView(mProtocalView);
                mProtocalView.RefreshUi();
                mNotRresh= true;
                pushable = true;
                break;
            case Change_Secret_View:
                if(mProtocalView == null)mProtocalView = new ProtocalView(mAc,this);
                mProtocalView.ChangeType(ProtocalView.ProtocalType.Secret);
                setContentView(mProtocalView);
                mProtocalView.RefreshUi();
                mNotRresh= true;
                pushable = true;
                break;
            case Change_BindPhone_View:
                if(mBindView == null)mBindView = new BindPhoneView(mAc,this);
                setContentView(mBindView);
                mBindView.RefreshUi();
                pushable = true;
                break;
            case Change_RealName_View:
                if(mRealView == null)mRealView = new RealNameView(mAc,this);
                setContentView(mRealView);
                mRealView.RefreshUi();
                pushable = true;
                break;
            // Example: stack [Login, Register, UserPr]. Popping UserPr and then Register, and
            // replaying Register, pushes Register back to give [Login, Register]; the register
            // view skips its refresh because the protocol view set mNotRresh. If the first pop
            // empties the stack, the login view is shown.
            case Change_Last_View:
                if(mViewPushList != null && !mViewPushList.isEmpty()){
                    mViewPushList.pop();
                    if(mViewPushList.empty()){
                        ReceiveAction(LoginUiAction.Change_Login_View);
                        pushable = true;
                    }else
                    {
                        LoginUiAction l= mViewPushList.pop();
                        ReceiveAction(l);
                    }
                }else{
                    // With an empty stack no view changes; only this action is pushed.
                    pushable = true;
                }
                break;
            default:
                pushable = true;
                break;
        }
        if(pushable){
            this.mViewPushList.push(ua);
        }
    }

    private FindPwdView mFindPwdView;
    private ProtocalView mProtocalView;
    private BindPhoneView mBindView;
    private RealNameView mRealView;

    /**
     * Builds an image of the login card holding the new account's name and password and saves it
     * to the album, toasting on success.
     */
    private void CutRegisteUserPng(String userName,String passWord ){
        LayoutInflater inflater = LayoutInflater.from(mAc.getBaseContext());
        View loginCard = inflater.inflate(ResUtil.GetLayoutId(mAc.getBaseContext(),"m9_login_layout"), null);
        // UNSPECIFIED lets the card take its natural size, and layout() places it there so it can
        // be drawn without being attached to a window.
        loginCard.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        loginCard.layout(0,0,loginCard.getMeasuredWidth(),loginCard.getMeasuredHeight());


        EditText txt_l_username =(EditText) loginCard.findViewById(ResUtil.GetId(mAc.getBaseContext(), "m9_loginview_account"));
        EditText txt_l_password =(EditText) loginCard.findViewById(ResUtil.GetId(mAc.getBaseContext(), "m9_loginview_password"));
        if(txt_l_username != null){
            txt_l_username.setText(userName);
        }
        if(txt_l_password != null)
        {
            txt_l_password.setText(passWord);
            // Shows the password characters in plain form so the saved image can be read.
            txt_l_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }



        Date d = new Date();
        // Names look like sdkui plus year_month_day_hour_minute_second, so two saves in the same
        // second produce the same file name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        String filename = "sdkui"+ sdf.format(d)+".png";
        if(Utils.SaveAlbumWithView(mAc,loginCard,	loginCard.getMeasuredWidth(), loginCard.getMeasuredHeight(), filename)){
            ShowMsg(ResUtil.GetString(mAc,"m9_save_user_success"));
        }

    }


}

/*
 * Runs a two-tab registration screen: one tab registers by phone number, password and an SMS code,
 * the other by user name and password. onClick dispatches every tap by comparing the view id with
 * ids looked up by resource name, checks the inputs locally and then sends a RequestAction
 * request. Success callbacks write the session into static SdkComm fields, store the credentials
 * through UserManger and tell the host (mInter) which screen comes next: real-name, bind-phone or
 * login finished. RefreshUi resets every input, cancels a running code timer and asks the server
 * to pre-fill the user-name tab.
 */
package com.galmelix.hlsdk.ui.view;

import android.app.Activity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmelix.hlsdk.comm.SdkComm;
import com.galmelix.hlsdk.entity.LoginInfo;
import com.galmelix.hlsdk.inf.ActivityInter;
import com.galmelix.hlsdk.inf.IRequesCall;
import com.galmelix.hlsdk.manger.UserManger;
import com.galmelix.hlsdk.request.RequestAction;
import com.galmelix.hlsdk.ui.UiDeclare;
import com.galmelix.hlsdk.util.ResUtil;

import java.util.Map;

/**
 * Every widget is found by resource name through ResUtil in InitView, which the constructor runs
 * once, so the fields are set before any click can arrive.
 */
public class RegisterView extends BaseView {
    private TextView mRegisterPhoneDesc;
    private ImageView mRegisterPhoneLine;
    private TextView mRegisterNormalDesc;
    private ImageView mRegisterNormalLine;
    private LinearLayout mRegisterPhoneLayout;
    private LinearLayout mRegisterNormalLayout;
    
    private EditText mPhoneEd;
    private EditText mPhonePwdEd;
    private CheckBox mPhonePwdBox;
    private CheckBox mAgree;
    private EditText mCodeEd;
    private TextView mGetCode;
    private TextView mPhoneCommit;
    
    private EditText mUserEd;
    private EditText mNormalPwdEd;
    private CheckBox mNormalPwdBox;
    private TextView mNormalCommit;
    private TextView mAgreement;
    private TextView mSecret;
    
    /**
     * Mirrors the agreement checkbox through its listener. Both commit paths refuse to send
     * anything while it is false, and RefreshUi clears it by unchecking the box.
     */
    private boolean mIsAgree = false;
    /**
     * Stays null until the first successful code request. RefreshUi only cancels it and restores
     * the button when it is non-null.
     */
    private CodeTimer mTimer;
    
	public RegisterView(Activity loginAc, ActivityInter inter) {
		// The layout id is looked up by name at runtime, so the layout resource must exist under
		// that name or the lookup fails.
		super(loginAc, inter, ResUtil.GetLayoutId(loginAc.getBaseContext(), "m9_register_layout"));
		InitView();
	}
	
	private void InitView() {
		// The close button, the two tab headers, both commit buttons, the code button and the two
		// document links all use this view as their click listener, so each of them must have a
		// branch in onClick.
		this.findViewById(ResUtil.GetId(this.mLoginAc.getBaseContext(), "m9_registerview_close")).setOnClickListener(this);
		this.findViewById(ResUtil.GetId(this.mLoginAc.getBaseContext(), "m9_registerview_tophone")).setOnClickListener(this);
		this.findViewById(ResUtil.GetId(this.mLoginAc.getBaseContext(), "m9_registerview_tonormal")).setOnClickListener(this);
		
		this.mRegisterPhoneDesc = (TextView)this.findViewById(ResUtil.GetId(this.mLoginAc.getBaseContext(), "m9_phone_register_desc"));
		this.mRegisterPhoneLine = (ImageView)this.findViewById(ResUtil.GetId(this.mLoginAc.getBaseContext(), "m9_register_phonebtn_line"));
		this.mRegisterNormalDesc = (TextView)this.findViewById(ResUtil.GetId(this.mLoginAc.getBaseContext(), "m9_normal_register_desc"));
		this.mRegisterNormalLine = (ImageView)this.findViewById(ResUtil.GetId(this.mLoginAc.getBaseContext(), "m9_register_normalbtn_line"));
		
		this.mRegisterPhoneLayout = (LinearLayout)this.findViewById(ResUtil.GetId(this.mLoginAc.getBaseContext(), "m9_register_phone_layout"));
		this.mRegisterNormalLayout = (LinearLayout)this.findViewById(ResUtil.GetId(this.mLoginAc.getBaseContext(), "m9_register_normal_layout"));
		
		this.mPhoneEd = (EditText)this.findViewById(ResUtil.GetId(this.mLoginAc.getBaseContext(), "m9_register_phone_phone"));
		this.mPhonePwdEd = (EditText)this.findViewById(ResUtil.GetId(this.mLoginAc.getBaseContext(), "m9_register_pnone_pwd"));
		this.mPhonePwdBox = (CheckBox)this.findViewById(ResUtil.GetId(this.mLoginAc.getBaseContext(), "m9_register_phone_eyecl"));
		ResUtil.SetCheckBoxBackGround(this.mLoginAc, this.mPhonePwdBox, "m9_pwd_hide", "m9_pwd_show");
		this.mPhonePwdBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// Checked shows the password as plain text and unchecked masks it again. Because
				// RefreshUi unchecks the box, every reset masks the field.
				if(isChecked) {
					RegisterView.this.mPhonePwdEd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				else {
					RegisterView.this.mPhonePwdEd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
		
		this.mAgree = (CheckBox)this.findViewById(ResUtil.GetId(this.mLoginAc.getBaseContext(), "m9_protocal_protocal_check"));
		ResUtil.SetCheckBoxBackGround(this.mLoginAc, this.mAgree, "m9_reprotocal_normal", "m9_reprotocal_select");
		this.mAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if(isChecked){
					RegisterView.this.mIsAgree = true;
				}
				else {
					RegisterView.this.mIsAgree = false;
				}
			}
		});
		
		this.mCodeEd = (EditText)this.findViewById(ResUtil.GetId(this.mLoginAc.getBaseContext(), "m9_register_code"));
		this.mGetCode = (TextView)this.findViewById(ResUtil.GetId(this.mLoginAc.getBaseContext(), "m9_register_codebtn"));
		this.mGetCode.setOnClickListener(this);
		this.mPhoneCommit = (TextView)this.findViewById(ResUtil.GetId(this.mLoginAc.getBaseContext(), "m9_regsiter_phone_commit"));
		this.mPhoneCommit.setOnClickListener(this);
		
		this.mUserEd = (EditText)this.findViewById(ResUtil.GetId(this.mLoginAc.getBaseContext(), "m9_register_normaluser"));
		this.mNormalPwdEd = (EditText)this.findViewById(ResUtil.GetId(this.mLoginAc.getBaseContext(), "m9_register_normal_pwd"));
		this.mNormalPwdBox = (CheckBox)this.findViewById(ResUtil.GetId(this.mLoginAc.getBaseContext(), "m9_register_normal_eyecl"));
		ResUtil.SetCheckBoxBackGround(this.mLoginAc, this.mNormalPwdBox, "m9_pwd_hide", "m9_pwd_show");
		this.mNormalPwdBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if(isChecked) {
					RegisterView.this.mNormalPwdEd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				else {
					RegisterView.this.mNormalPwdEd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
		this.mNormalCommit = (TextView)this.findViewById(ResUtil.GetId(this.mLoginAc.getBaseContext(), "m9_register_normal_commit"));
		this.mNormalCommit.setOnClickListener(this);
		
		this.findViewById(ResUtil.GetId(this.mLoginAc.getBaseContext(), "m9_agreement_descment")).setOnClickListener(this);
		this.findViewById(ResUtil.GetId(this.mLoginAc.getBaseContext(), "m9_secret_desc")).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// The ids are looked up by name at runtime, so they are not compile-time constants and
		// cannot be switch cases; an if-else chain compares them one by one.
		int id = v.getId();
		if(id == ResUtil.GetId(this.mLoginAc.getBaseContext(), "m9_registerview_close")) {
			this.mInter.CallUiAction(UiDeclare.LoginUiAction.Change_Last_View);
		}
		else if(id == ResUtil.GetId(this.mLoginAc.getBaseContext(),"m9_registerview_tophone")) {
			// The two tab branches mirror each other: each shows its own underline and panel,
			// hides the other pair, and swaps the default and inactive text colours.
			this.mRegisterPhoneLine.setVisibility(View.VISIBLE);
			this.mRegisterNormalLine.setVisibility(View.GONE);
			this.mRegisterPhoneLayout.setVisibility(View.VISIBLE);
			this.mRegisterNormalLayout.setVisibility(View.GONE);
			this.mRegisterPhoneDesc.setTextColor(ResUtil.GetColor(this.mLoginAc, "m9_default_color"));
			this.mRegisterNormalDesc.setTextColor(ResUtil.GetColor(this.mLoginAc, "m9_un_color"));
		}
		else if(id == ResUtil.GetId(this.mLoginAc.getBaseContext(),"m9_registerview_tonormal")) {
			this.mRegisterPhoneLine.setVisibility(View.GONE);
			this.mRegisterNormalLine.setVisibility(View.VISIBLE);
			this.mRegisterPhoneLayout.setVisibility(View.GONE);
			this.mRegisterNormalLayout.setVisibility(View.VISIBLE);
			this.mRegisterPhoneDesc.setTextColor(ResUtil.GetColor(this.mLoginAc, "m9_un_color"));
			this.mRegisterNormalDesc.setTextColor(ResUtil.GetColor(this.mLoginAc, "m9_default_color"));
		}
		else if(id == ResUtil.GetId(this.mLoginAc.getBaseContext(), "m9_register_codebtn")) {
			final String phone = this.mPhoneEd.getText().toString();
			// Only the length is checked, not the characters. For example, "12345678" (8 chars) is
			// rejected here, while any 9-character entry is sent.
			if(phone.length() < 9) {
				this.mInter.ShowMsg(ResUtil.GetString(this.mLoginAc, "m9_error_phone_numer"));
				return;
			}
			RequestAction.Request_RegsterGetCode(mLoginAc, phone,  new IRequesCall() {
				@Override
				public void OnNetWorkErrCallback() {
					RegisterView.this.mInter.ShowMsg(ResUtil.GetString(RegisterView.this.mLoginAc, "m9_net_error"));
				}
				@Override
				public void OnUnKnowError(String exp) {
					RegisterView.this.mInter.ShowMsg(exp);
				}
				@Override
				public void OnApiSuccessCallback(int status, String msg,
						Map<String, Object> data) {
					RegisterView.this.mInter.ShowMsg(msg);
					// A new timer is built around the code button on every successful request.
					// RefreshUi can only cancel the timer held in this field.
					RegisterView.this.mTimer = new CodeTimer(RegisterView.this.mGetCode);
					RegisterView.this.mTimer.start();
				}
				@Override
				public void OnApiFailueCallback(int status, String msg,
						Map<String, Object> data) {
					RegisterView.this.mInter.ShowMsg(msg);
				}
			});
		}
		else if(id == ResUtil.GetId(this.mLoginAc.getBaseContext(), "m9_regsiter_phone_commit")) {
			final String phone = this.mPhoneEd.getText().toString();
			final String pwd = this.mPhonePwdEd.getText().toString();
			String code = this.mCodeEd.getText().toString();
			/* 0.检测是否同意协议 */
			if(!this.mIsAgree) {
				this.mInter.ShowMsg(ResUtil.GetString(this.mLoginAc, "m9_error_notagree"));
				return;
			}
			/* 1.检测手机号是否正确填写 */
			if(phone.length() < 9) {
				this.mInter.ShowMsg(ResUtil.GetString(this.mLoginAc, "m9_error_phone_numer"));
				return;
			}
			/* 2.检测密码是否正确填写 */
			if(pwd.length() < 6) {
				this.mInter.ShowMsg(ResUtil.GetString(this.mLoginAc, "m9_error_password_number"));
				return;
			}
			/* 3.检测验证码是否正确填写 */
			if(code.length()==0) {
				this.mInter.ShowMsg(ResUtil.GetString(this.mLoginAc, "m9_error_code_nil"));
				return;
			}
			/* 4.发送注册请求 */
			RequestAction.Request_PhoneRegister(this.mLoginAc, phone, pwd, code, new IRequesCall() {
				@Override
				public void OnNetWorkErrCallback() {
					RegisterView.this.mInter.ShowMsg(ResUtil.GetString(RegisterView.this.mLoginAc, "m9_net_error"));
				}
				@Override
				public void OnUnKnowError(String exp) {
					RegisterView.this.mInter.ShowMsg(exp);
				}
				@Override
				public void OnApiSuccessCallback(int status, String msg,
						Map<String, Object> data) {
					// The entered credentials go into SdkComm before the response is parsed, so
					// the real-name screen can read them even on the branch that has no token.
					SdkComm.Current_UserName = phone;
					SdkComm.Current_PassWord = pwd;
					/* 2.从中获取用户ID和实名等标识来做如下判断 */
					String account_id = (String)data.get("account_id");
					// A missing flag counts as 0, and only a value of exactly 1 turns the matching
					// SdkComm switch on. For example, open_limit=2 leaves CurrentOpen_Limit false.
					int open_limit = data.get("open_limit")==null ? 0 : (Integer)data.get("open_limit");
					int isReal = data.get("real_status")==null ? 0 : (Integer)data.get("real_status");
					int open_gift = data.get("effect_gift")==null ? 0 : (Integer)data.get("effect_gift");
					SdkComm.CurrentOpen_Gift = (open_gift==1);
					SdkComm.CurrentOpen_Limit = (open_limit==1);
					SdkComm.Current_RealStatus = isReal;
					SdkComm.Current_AccoutId = account_id;
					// This branch needs all three conditions: no login_token key, open_limit==1
					// and real_status==2. Only then does the flow go straight to the real-name
					// view, with RealCanContinueLogin set so that view can finish the login.
					// Token, mobile and the local user record are not updated here.
					if((!data.containsKey("login_token"))&&(SdkComm.CurrentOpen_Limit)&&(SdkComm.Current_RealStatus==2)) {
						RegisterView.this.mInter.ShowMsg(msg);
						SdkComm.RealCanContinueLogin = true;
						RegisterView.this.mInter.CallUiAction(UiDeclare.LoginUiAction.Change_RealName_View);
					}
					else {
						SdkComm.RealCanContinueLogin = false;
						/* 3.获取LoginToken和上报间隔 */
						String loginToken = (String)data.get("login_token");
						// 3 is used when the server omits report_interval. A value below 1, for
						// example 0, is still stored, but it also switches CurrentOpen_Limit off.
						int reportInterval = 3;
						if(data.get("report_interval") != null) {
							reportInterval = (Integer)data.get("report_interval");
							if(reportInterval < 1) {
								SdkComm.CurrentOpen_Limit = false;
							}
						}
						/* 4.更新当前用户信息 */
						SdkComm.Current_Token = loginToken;
						SdkComm.Current_Mobile = phone;
						// A phone registration always stores bind status 0, because the phone
						// number is the account itself. The normal path reads "bind" from the
						// response instead.
						SdkComm.Current_BindStatus = 0;
						SdkComm.Current_ReportInterval = reportInterval;
						/* 5.更新本地数据库 */
						UserManger.GetInstance(RegisterView.this.mLoginAc)
								.UpdateUser(phone, pwd);
						/* 6.1实名状态为1或2时进入实名界面 */
						if((isReal == 1) || (isReal == 2)) {
							RegisterView.this.mInter.CallUiAction(UiDeclare.LoginUiAction.Change_RealName_View);
						}
						/* 6.2否则直接完成注册并登录 */
						else {
							LoginInfo info = new LoginInfo(account_id, loginToken);
							RegisterView.this.mInter.RegisterSuccess(info);
							RegisterView.this.mInter.LoginSuccess(info, false);
						}
					}
				}
				@Override
				public void OnApiFailueCallback(int status, String msg,
						Map<String, Object> data) {
					RegisterView.this.mInter.ShowMsg(msg);
				}
			});
		}
		else if(id == ResUtil.GetId(this.mLoginAc.getBaseContext(), "m9_register_normal_commit")) {
			// Same gate order as the phone path, minus the code: agreement, then user name of at
			// least 6 chars, then password of at least 6 chars.
			final String user = this.mUserEd.getText().toString();
			final String pwd = this.mNormalPwdEd.getText().toString();
			/* 0.检测是否同意协议 */
			if(!this.mIsAgree) {
				this.mInter.ShowMsg(ResUtil.GetString(this.mLoginAc, "m9_error_notagree"));
				return;
			}
			/* 1.检测用户名是否正确填写 */
			if(user.length() < 6) {
				this.mInter.ShowMsg(ResUtil.GetString(this.mLoginAc, "m9_error_user_number"));
				return;
			}
			/* 2.检测密码是否正确填写 */
			if(pwd.length() < 6) {
				this.mInter.ShowMsg(ResUtil.GetString(this.mLoginAc, "m9_error_password_number"));
				return;
			}
			/* 3.发送注册请求 */
			RequestAction.Request_NormalRegister(this.mLoginAc, user, pwd, new IRequesCall() {
				@Override
				public void OnNetWorkErrCallback() {
					RegisterView.this.mInter.ShowMsg(ResUtil.GetString(RegisterView.this.mLoginAc, "m9_net_error"));
				}
				@Override
				public void OnUnKnowError(String exp) {
					RegisterView.this.mInter.ShowMsg(exp);
				}
				@Override
				public void OnApiSuccessCallback(int status, String msg,
						Map<String, Object> data) {
					SdkComm.Current_UserName = user;
					SdkComm.Current_PassWord = pwd;
					/* 2.从中获取用户ID和实名等标识来做如下判断 */
					String account_id = (String)data.get("account_id");
					int open_limit = data.get("open_limit")==null ? 0 : (Integer)data.get("open_limit");
					int isReal = data.get("real_status")==null ? 0 : (Integer)data.get("real_status");
					int open_gift = data.get("effect_gift")==null ? 0 : (Integer)data.get("effect_gift");
					SdkComm.CurrentOpen_Gift = (open_gift==1);
					SdkComm.CurrentOpen_Limit = (open_limit==1);
					SdkComm.Current_RealStatus = isReal;
					SdkComm.Current_AccoutId = account_id;
					if((!data.containsKey("login_token"))&&(SdkComm.CurrentOpen_Limit)&&(SdkComm.Current_RealStatus==2)) {
						RegisterView.this.mInter.ShowMsg(msg);
						SdkComm.RealCanContinueLogin = true;
						RegisterView.this.mInter.CallUiAction(UiDeclare.LoginUiAction.Change_RealName_View);
					}
					else {
						SdkComm.RealCanContinueLogin = false;
						/* 3.获取LoginToken和上报间隔 */
						String loginToken = (String)data.get("login_token");
						// A missing "bind" is treated as 0. Along with real_status, it decides the
						// screen after registration.
						int bindStatus = data.get("bind")==null ? 0 : (Integer)data.get("bind");
						int reportInterval = 3;
						if(data.get("report_interval") != null) {
							reportInterval = (Integer)data.get("report_interval");
							if(reportInterval < 1) {
								SdkComm.CurrentOpen_Limit = false;
							}
						}
						/* 4.更新当前用户信息 */
						SdkComm.Current_BindStatus = bindStatus;
						SdkComm.Current_ReportInterval = reportInterval;
						SdkComm.Current_Token = loginToken;
						/* 5.更新本地数据库 */
						UserManger.GetInstance(RegisterView.this.mLoginAc)
								.UpdateUser(user, pwd);
						LoginInfo regeditInfo =new LoginInfo(account_id, loginToken);
						// Unlike the phone path, registration is reported before routing, so the
						// host hears of it even when a real-name or bind-phone step follows.
						RegisterView.this.mInter.RegisterSuccess(regeditInfo);
						// Real-name takes priority over binding. For example, isReal=0 with bind=2
						// opens the bind-phone view, isReal=1 with bind=2 opens the real-name
						// view, and only 0/0 completes the login here.
						if (isReal == 1||isReal == 2) {
							RegisterView.this.mInter.CallUiAction(UiDeclare.LoginUiAction.Change_RealName_View);
						}
						else if(bindStatus==1||bindStatus==2){
							RegisterView.this.mInter.CallUiAction(UiDeclare.LoginUiAction.Change_BindPhone_View);
						}
						else {
							RegisterView.this.mInter.LoginSuccess(regeditInfo,false);
						}
					}
				}
				@Override
				public void OnApiFailueCallback(int status, String msg,
						Map<String, Object> data) {
					RegisterView.this.mInter.ShowMsg(msg);
				}
			});
		}
		else if(id == ResUtil.GetId(this.mLoginAc.getBaseContext(), "m9_agreement_descment")) {
			this.mInter.CallUiAction(UiDeclare.LoginUiAction.Change_UserPr_View);
		}
		else if(id == ResUtil.GetId(this.mLoginAc.getBaseContext(), "m9_secret_desc")) {
			this.mInter.CallUiAction(UiDeclare.LoginUiAction.Change_Secret_View);
		}
	}
	
	@Override
	public void RefreshUi() {
		/* 1.若仍在定时则需要取消定时 */
		if(this.mTimer!=null && this.mGetCode!=null) {
			this.mGetCode.setText(ResUtil.GetString(this.mLoginAc, "m9_normal_sendcode_desc"));
			this.mGetCode.setEnabled(true);
			mTimer.cancel();
		}
		/* 2.设置密码不可见 */
		if(this.mPhonePwdBox!=null) {
			// Unchecking fires the checkbox listeners: the password fields go back to masked, and
			// mIsAgree returns to false.
			this.mPhonePwdBox.setChecked(false);
		}
		/* 3.重置协议勾选 */
		if(this.mAgree!=null) {
			this.mAgree.setChecked(false);
		}
		if(this.mNormalPwdBox!=null) {
			this.mNormalPwdBox.setChecked(false);
		}
		if(this.mPhoneEd!=null) {
			this.mPhoneEd.setText("");
		}
		if(this.mPhonePwdEd!=null) {
			this.mPhonePwdEd.setText("");
		}
		if(this.mCodeEd!=null) {
			this.mCodeEd.setText("");
		}
		if(this.mUserEd!=null) {
			this.mUserEd.setText("");
		}
		if(this.mNormalPwdEd!=null) {
			this.mNormalPwdEd.setText("");
		}
		// Each refresh asks the server for an account name and password to pre-fill the user-name
		// tab. Network and unknown errors are ignored silently, so the fields simply stay empty.
		RequestAction.Request_Pregister(mLoginAc, new IRequesCall() {
			@Override
			public void OnNetWorkErrCallback() {			
			}
			@Override
			public void OnUnKnowError(String exp) {				
			}
			@Override
			public void OnApiSuccessCallback(int status, String msg,
					Map<String, Object> data) {
				// Each value is filled in only when it is present and its field exists. For
				// example, a response with account_name but no pwd fills only the user field.
				String account_name = (String) data.get("account_name");
				if(account_name!=null && mUserEd!=null) {
					mUserEd.setText(account_name);
				}
				if (data.get("pwd") != null) {
					String pwd = (String) data.get("pwd");
					if(pwd!=null && mNormalPwdEd!=null) {
						mNormalPwdEd.setText(pwd);
					}
				}
			}
			@Override
			public void OnApiFailueCallback(int status, String msg,
					Map<String, Object> data) {
				// Only an API-level failure is shown to the user, using the server's message.
				mInter.ShowMsg(msg);
				}
			});
	}
	
}

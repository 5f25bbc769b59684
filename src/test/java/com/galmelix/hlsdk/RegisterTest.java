/*
 * Drives the login window's register view, its agreement pages and the find-password view under
 * Robolectric, against orders and accounts kept by PlatformServer. Tests type into fields and
 * press buttons by id through Harness, then read toasts, view visibility, the requests the server
 * recorded, the game's event list and the users UserManger saved. Input checks are met one at a
 * time, since each press shows only the first failing check's toast. Showing tells which view is
 * on screen by whether the window contains a given view id.
 */
package com.galmelix.hlsdk;

import static com.galmelix.hlsdk.Harness.LoginWindow;
import static com.galmelix.hlsdk.Harness.Press;
import static com.galmelix.hlsdk.Harness.Text;
import static com.galmelix.hlsdk.Harness.Type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galmelix.hlsdk.manger.UserManger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.PlatformServer;

/** The register view, its agreement pages, and find password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * Eleven digits; the seven-digit and four-digit numbers below are rejected as bad phone
     * numbers.
     */
    private static final String PHONE = "13800138000";
    private Activity mAc;
    private Harness.Game mGame;

    @Before
    public void SetUp() throws Exception {
        mAc = Harness.Start();
        mGame = Harness.Init(mAc);
    }

    /**
     * Login with no account set up by the test opens on the register view, whose guest name field
     * fills in later. Waiting for that text marks the view as ready.
     */
    private void OpenRegisterView() {
        M9SDK.getInstance().login(mAc);
        Harness.Await(() -> !Text(LoginWindow(), R.id.m9_register_normaluser).isEmpty());
    }

    /**
     * findViewById returns null when the current view lacks the id, so this tells which view the
     * window shows.
     */
    private boolean Showing(int viewId) {
        return LoginWindow().isShowing() && LoginWindow().findViewById(viewId) != null;
    }

    /**
     * Ticks the agreement box directly; without it, commit only toasts m9_error_notagree.
     */
    private void Agree() {
        ((CheckBox) LoginWindow().findViewById(R.id.m9_protocal_protocal_check)).setChecked(true);
    }

    private int Visibility(int id) {
        return LoginWindow().findViewById(id).getVisibility();
    }

    @Test
    public void PhoneRegisterChecksInputCountsDownAndCreatesAccount() {
        OpenRegisterView();
        // The two tabs swap which layout is visible and recolour the phone tab's label.
        Press(LoginWindow(), R.id.m9_registerview_tonormal);
        assertEquals(View.VISIBLE, Visibility(R.id.m9_register_normal_layout));
        assertEquals(View.GONE, Visibility(R.id.m9_register_phone_layout));
        assertEquals(mAc.getColor(R.color.m9_un_color), ((TextView) LoginWindow().findViewById(R.id.m9_phone_register_desc)).getCurrentTextColor());
        Press(LoginWindow(), R.id.m9_registerview_tophone);
        assertEquals(View.VISIBLE, Visibility(R.id.m9_register_phone_layout));
        assertEquals(View.GONE, Visibility(R.id.m9_register_normal_layout));
        assertEquals(mAc.getColor(R.color.m9_default_color), ((TextView) LoginWindow().findViewById(R.id.m9_phone_register_desc)).getCurrentTextColor());

        // Checks run in this order: agreement, phone length, password length, empty code. The test
        // fixes one at a time and reads each toast.
        Press(LoginWindow(), R.id.m9_regsiter_phone_commit);
        assertEquals(mAc.getString(R.string.m9_error_notagree), ShadowToast.getTextOfLatestToast());
        Agree();
        Type(LoginWindow(), R.id.m9_register_phone_phone, "1380013");
        Press(LoginWindow(), R.id.m9_regsiter_phone_commit);
        assertEquals(mAc.getString(R.string.m9_error_phone_numer), ShadowToast.getTextOfLatestToast());
        Type(LoginWindow(), R.id.m9_register_phone_phone, PHONE);
        Type(LoginWindow(), R.id.m9_register_pnone_pwd, "abc");
        Press(LoginWindow(), R.id.m9_regsiter_phone_commit);
        assertEquals(mAc.getString(R.string.m9_error_password_number), ShadowToast.getTextOfLatestToast());
        Type(LoginWindow(), R.id.m9_register_pnone_pwd, "secret01");
        Press(LoginWindow(), R.id.m9_regsiter_phone_commit);
        assertEquals(mAc.getString(R.string.m9_error_code_nil), ShadowToast.getTextOfLatestToast());

        // The code request uses action reg_mobile_code and disables the button while the countdown
        // runs.
        Press(LoginWindow(), R.id.m9_register_codebtn);
        Harness.Await(() -> PlatformServer.LastCode(PHONE) != null && !LoginWindow().findViewById(R.id.m9_register_codebtn).isEnabled());
        assertEquals("reg_mobile_code", PlatformServer.Requests("sendCaptcha.do").get(0).mData.optString("action"));
        // After 30 s the label reads 29s or 30s, depending on how ticks round; after 61 s in all,
        // the send label is back.
        Harness.Idle(30000);
        assertTrue(Text(LoginWindow(), R.id.m9_register_codebtn).matches("(29|30)s"));
        Harness.Idle(31000);
        assertEquals(mAc.getString(R.string.m9_normal_sendcode_desc), Text(LoginWindow(), R.id.m9_register_codebtn));

        Type(LoginWindow(), R.id.m9_register_code, PlatformServer.LastCode(PHONE));
        Press(LoginWindow(), R.id.m9_regsiter_phone_commit);
        // Events 1 and 2 are register then login for the new account id, and the phone number
        // becomes the first saved user.
        Harness.Await(() -> mGame.Has("login:"));
        String id = PlatformServer.FindAccount(PHONE).mId;
        assertEquals("register:" + id, mGame.mEvents.get(1));
        assertTrue(mGame.mEvents.get(2).startsWith("login:" + id));
        assertFalse(LoginWindow().isShowing());
        assertEquals(PHONE, UserManger.GetInstance(mAc).GetUsers().get(0).mUserName);
    }

    @Test
    public void PhoneRegisterAskedForRealNameOpensRealNameView() {
        // With real_status 1 in the login-type answer, registering opens the real-name view, and
        // the game gets no login event.
        PlatformServer.LoginExtra.put("real_status", 1);
        OpenRegisterView();
        Agree();
        Type(LoginWindow(), R.id.m9_register_phone_phone, PHONE);
        Type(LoginWindow(), R.id.m9_register_pnone_pwd, "secret01");
        Press(LoginWindow(), R.id.m9_register_codebtn);
        Harness.Await(() -> PlatformServer.LastCode(PHONE) != null);
        Type(LoginWindow(), R.id.m9_register_code, PlatformServer.LastCode(PHONE));
        Press(LoginWindow(), R.id.m9_regsiter_phone_commit);
        Harness.Await(() -> Showing(R.id.m9_realname_name));
        assertFalse(mGame.Has("login:"));
    }

    @Test
    public void NormalRegisterAnsweredWithoutTokenLogsInAgainAfterRealName() {
        // With ForceRealName the normal register is answered without a token, so the real-name
        // view opens and no register event is sent. After submitting, a second login.do with
        // action login follows, and the last event does not end in :null.
        PlatformServer.ForceRealName = true;
        OpenRegisterView();
        Press(LoginWindow(), R.id.m9_registerview_tonormal);
        Agree();
        Press(LoginWindow(), R.id.m9_register_normal_commit);
        Harness.Await(() -> Showing(R.id.m9_realname_name));
        assertFalse(mGame.Has("register:"));
        Harness.SubmitRealName(LoginWindow());
        Harness.Await(() -> mGame.Has("login:"));
        assertEquals("login", PlatformServer.Requests("login.do").get(1).mData.optString("action"));
        assertFalse(mGame.mEvents.get(mGame.mEvents.size() - 1).endsWith(":null"));
    }

    @Test
    public void NormalRegisterWithGuestNameSavesPictureOfLoginCard() {
        OpenRegisterView();
        // The guest name and password are filled in before commit, and the server account is
        // created with that password.
        String name = Text(LoginWindow(), R.id.m9_register_normaluser);
        String pwd = Text(LoginWindow(), R.id.m9_register_normal_pwd);
        assertFalse(pwd.isEmpty());
        Press(LoginWindow(), R.id.m9_registerview_tonormal);
        Agree();
        Press(LoginWindow(), R.id.m9_register_normal_commit);
        Harness.Await(() -> mGame.Has("login:"));
        assertEquals(pwd, PlatformServer.FindAccount(name).mPwd);
        assertEquals("register:" + PlatformServer.FindAccount(name).mId, mGame.mEvents.get(1));
        // Exactly one non-empty sdkui….png is written to the public Pictures directory. listFiles
        // returns null if the directory is missing, which would fail the test at the length check.
        File[] pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].getName().matches("sdkui.*\\.png") && pictures[0].length() > 0);
        assertTrue(ShadowToast.showedToast(mAc.getString(R.string.m9_save_user_success)));
    }

    @Test
    public void AgreementPagesAndCloseWalkTheViewBackStack() {
        // Opening register from the login view stacks it on that view, so closing register later
        // returns there.
        Harness.OpenLoginView(mAc, "player01", "secret01");
        Press(LoginWindow(), R.id.m9_loginview_register_btn);
        Harness.Await(() -> Showing(R.id.m9_register_phone_phone));
        Type(LoginWindow(), R.id.m9_register_phone_phone, PHONE);

        // The agreement page replaces the register view. Back restores it with the typed phone
        // intact, so the register view is kept rather than rebuilt. Both page URLs carry
        // platform_id 5 and app_id 10086.
        Press(LoginWindow(), R.id.m9_agreement_descment);
        assertEquals(mAc.getString(R.string.m9_agreement_desc), Text(LoginWindow(), R.id.m9_protocal_title));
        WebView page = LoginWindow().findViewById(R.id.m9_protocal_webview);
        assertEquals("https://sdk.example/api/web/userAgreement.do?platform_id=5&app_id=10086", shadowOf(page).getLastLoadedUrl());
        LoginWindow().findViewById(R.id.m9_protocal_back).performClick();
        Harness.Idle(0);
        assertEquals(PHONE, Text(LoginWindow(), R.id.m9_register_phone_phone));

        Press(LoginWindow(), R.id.m9_secret_desc);
        assertEquals(mAc.getString(R.string.m9_secret_desc), Text(LoginWindow(), R.id.m9_protocal_title));
        page = LoginWindow().findViewById(R.id.m9_protocal_webview);
        assertEquals("https://sdk.example/api/web/secret.do?platform_id=5&app_id=10086", shadowOf(page).getLastLoadedUrl());
        LoginWindow().findViewById(R.id.m9_protocal_back).performClick();
        Harness.Idle(0);
        assertEquals(PHONE, Text(LoginWindow(), R.id.m9_register_phone_phone));

        // Close on register and back on find password each return to the login view.
        Press(LoginWindow(), R.id.m9_registerview_close);
        assertTrue(Showing(R.id.m9_loginview_account));
        Press(LoginWindow(), R.id.m9_loginview_forget_btn);
        Press(LoginWindow(), R.id.m9_findpwd_back);
        assertTrue(Showing(R.id.m9_loginview_account));
    }

    @Test
    public void FindPasswordResetsItByPhoneCode() {
        Harness.OpenLoginView(mAc, "player01", "secret01");
        // The account needs this phone number for the reset by phone code to match it.
        PlatformServer.FindAccount("player01").mMobile = PHONE;
        Press(LoginWindow(), R.id.m9_loginview_forget_btn);
        assertTrue(Showing(R.id.m9_findpwd_phone));
        // A short phone number is rejected before any code is requested.
        Type(LoginWindow(), R.id.m9_findpwd_phone, "1380");
        Press(LoginWindow(), R.id.m9_findpwd_codebtn);
        assertEquals(mAc.getString(R.string.m9_error_phone_numer), ShadowToast.getTextOfLatestToast());
        Type(LoginWindow(), R.id.m9_findpwd_phone, PHONE);
        Press(LoginWindow(), R.id.m9_findpwd_codebtn);
        Harness.Await(() -> PlatformServer.LastCode(PHONE) != null && !LoginWindow().findViewById(R.id.m9_findpwd_codebtn).isEnabled());
        assertEquals("forget_mobile_code", PlatformServer.Requests("sendCaptcha.do").get(0).mData.optString("action"));

        // The password length is checked before the code, mirroring the register view.
        Type(LoginWindow(), R.id.m9_findpwd_pwd, "new");
        Press(LoginWindow(), R.id.m9_findpwd_commit);
        assertEquals(mAc.getString(R.string.m9_error_password_number), ShadowToast.getTextOfLatestToast());
        Type(LoginWindow(), R.id.m9_findpwd_pwd, "newsecret");
        Press(LoginWindow(), R.id.m9_findpwd_commit);
        assertEquals(mAc.getString(R.string.m9_error_code_nil), ShadowToast.getTextOfLatestToast());
        String code = PlatformServer.LastCode(PHONE);
        Type(LoginWindow(), R.id.m9_findpwd_code, code);
        Press(LoginWindow(), R.id.m9_findpwd_commit);
        // A good reset returns to the login view and sends the new password and the code to
        // modifyAccount.do.
        Harness.Await(() -> Showing(R.id.m9_loginview_account));
        JSONObject sent = PlatformServer.Requests("modifyAccount.do").get(0).mData;
        assertEquals("newsecret", sent.optString("new_pwd"));
        assertEquals(code, sent.optString("verify_code"));
        assertEquals("密码已重置，请用新密码登录", ShadowToast.getTextOfLatestToast());

        // The old password is now refused with the account error toast, and the new one logs in.
        Harness.LoginAs("player01", "secret01");
        Harness.Await(() -> "账号或密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        Harness.LoginAs("player01", "newsecret");
        Harness.Await(() -> mGame.Has("login:"));
    }
}

/*
 * Covers the steps the SDK can insert between a login answer and the game's login event: real-name
 * entry, phone binding and a gift code. Each test picks steps by putting flags into
 * PlatformServer.LoginExtra before logging in, then drives the login window through Harness
 * helpers. The window swaps its content per step, so a step is recognized by which view id it
 * contains. The game's login: event shows that every step was passed or skipped, while cancelling
 * a required step returns to the account view.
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

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;

import com.galmelix.hlsdk.comm.SdkComm;
import com.galmelix.hlsdk.ui.GetGiftDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;

/** The steps after a login answer: real name, bind phone, gift. */
@RunWith(RobolectricTestRunner.class)
public class LoginStepsTest {
    private Activity mAc;
    private Harness.Game mGame;

    @Before
    public void SetUp() throws Exception {
        mAc = Harness.Start();
        mGame = Harness.Init(mAc);
    }

    /**
     * Idle(0) after the request lets the UI work queued by the answer run before the test inspects
     * the window.
     */
    private void LoginWith(String key, int value) {
        PlatformServer.LoginExtra.put(key, value);
        Harness.OpenLoginView(mAc, "player01", "secret01");
        Harness.LoginAs("player01", "secret01");
        Harness.Await(() -> PlatformServer.Requests("login.do").size() == 1);
        Harness.Idle(0);
    }

    /**
     * The window is reused for every step, so being visible is not enough: the given view must be
     * in its current content.
     */
    private boolean Showing(int viewId) {
        return LoginWindow().isShowing() && LoginWindow().findViewById(viewId) != null;
    }

    @Test
    public void OptionalRealNameMayBeSkipped() {
        // real_status 1 makes the real-name step optional, so cancel lets the login finish and
        // closes the window.
        LoginWith("real_status", 1);
        Harness.Await(() -> Showing(R.id.m9_realname_name));
        assertFalse(mGame.Has("login:"));
        Press(LoginWindow(), R.id.m9_realname_cancle);
        Harness.Await(() -> mGame.Has("login:"));
        assertFalse(LoginWindow().isShowing());
    }

    @Test
    public void ForcedRealNameCannotBeSkipped() {
        // With real_status 2 the step is required: cancel toasts an error and goes back to the
        // account view without a login event.
        LoginWith("real_status", 2);
        Harness.Await(() -> Showing(R.id.m9_realname_name));
        Press(LoginWindow(), R.id.m9_realname_cancle);
        assertEquals(mAc.getString(R.string.m9_real_cancle_error), ShadowToast.getTextOfLatestToast());
        assertTrue(Showing(R.id.m9_loginview_account));
        assertFalse(mGame.Has("login:"));
    }

    @Test
    public void RealNameChecksInputThenGoesOnToBindStep() {
        // bind is set before login so that after the ID is verified the flow moves on to the
        // bind-phone step instead of ending.
        PlatformServer.LoginExtra.put("bind", 1);
        LoginWith("real_status", 2);
        Harness.Await(() -> Showing(R.id.m9_realname_name));
        // An empty name and then an empty ID number are each refused locally with a toast, before
        // any verifyIdCard request.
        Press(LoginWindow(), R.id.m9_realname_commit);
        assertEquals(mAc.getString(R.string.m9_error_peoplename_nil), ShadowToast.getTextOfLatestToast());
        Type(LoginWindow(), R.id.m9_realname_name, "张三");
        Press(LoginWindow(), R.id.m9_realname_commit);
        assertEquals(mAc.getString(R.string.m9_error_idcard_nil), ShadowToast.getTextOfLatestToast());
        assertEquals(0, PlatformServer.Requests("verifyIdCard.do").size());

        Type(LoginWindow(), R.id.m9_realname_number, "11010519491231002X");
        Press(LoginWindow(), R.id.m9_realname_commit);
        Harness.Await(() -> Showing(R.id.m9_bindphone_phone));
        // The request carries the current account id and the typed name, and the server stored the
        // number on that account.
        JSONObject sent = PlatformServer.Requests("verifyIdCard.do").get(0).mData;
        assertEquals(SdkComm.Current_AccoutId, sent.optString("account_id"));
        assertEquals("张三", sent.optString("true_name"));
        assertEquals("11010519491231002X", PlatformServer.FindAccount("player01").mIdCard);
        assertFalse(mGame.Has("login:"));
    }

    @Test
    public void LoginWithoutTokenAsksRealNameThenLogsInAgain() {
        // ForceRealName makes the first login answer ask for a real name with no token. After the
        // name is submitted the SDK logs in a second time, which yields the token.
        PlatformServer.ForceRealName = true;
        Harness.OpenLoginView(mAc, "player01", "secret01");
        Harness.LoginAs("player01", "secret01");
        Harness.Await(() -> Showing(R.id.m9_realname_name));
        assertEquals("请先完成实名认证", ShadowToast.getTextOfLatestToast());
        Harness.SubmitRealName(LoginWindow());
        Harness.Await(() -> mGame.Has("login:"));
        assertEquals(2, PlatformServer.Requests("login.do").size());
        assertFalse(SdkComm.Current_Token.isEmpty());
    }

    @Test
    public void BindPhoneSendsCodeCountsDownAndBinds() {
        LoginWith("bind", 2);
        Harness.Await(() -> Showing(R.id.m9_bindphone_phone));
        // A 7-digit number is refused locally. The 11-digit one sends sendCaptcha.do with the
        // account name and number, and disables the button.
        Type(LoginWindow(), R.id.m9_bindphone_phone, "1380013");
        Press(LoginWindow(), R.id.m9_bindphone_codebtn);
        assertEquals(mAc.getString(R.string.m9_error_phone_numer), ShadowToast.getTextOfLatestToast());

        Type(LoginWindow(), R.id.m9_bindphone_phone, "13800138000");
        Press(LoginWindow(), R.id.m9_bindphone_codebtn);
        Harness.Await(() -> PlatformServer.LastCode("13800138000") != null && !LoginWindow().findViewById(R.id.m9_bindphone_codebtn).isEnabled());
        JSONObject sent = PlatformServer.Requests("sendCaptcha.do").get(0).mData;
        assertEquals("player01", sent.optString("account_name"));
        assertEquals("13800138000", sent.optString("mobile"));
        // After 10 s the button reads 49s or 50s, so it counts down from 60. After 61 s in all it
        // shows its normal text and is enabled again.
        Harness.Idle(10000);
        assertTrue(Text(LoginWindow(), R.id.m9_bindphone_codebtn).matches("(49|50)s"));
        Harness.Idle(51000);
        assertEquals(mAc.getString(R.string.m9_normal_sendcode_desc), Text(LoginWindow(), R.id.m9_bindphone_codebtn));
        assertTrue(LoginWindow().findViewById(R.id.m9_bindphone_codebtn).isEnabled());

        // The code the server last sent is typed in, and commit sends modifyAccount.do, after
        // which the login event follows.
        Type(LoginWindow(), R.id.m9_bindphone_code, PlatformServer.LastCode("13800138000"));
        Press(LoginWindow(), R.id.m9_bindphone_commit);
        Harness.Await(() -> mGame.Has("login:"));
        sent = PlatformServer.Requests("modifyAccount.do").get(0).mData;
        assertEquals("player01", sent.optString("account_name"));
        assertEquals("13800138000", sent.optString("mobile"));
        assertEquals("13800138000", PlatformServer.FindAccount("player01").mMobile);
    }

    @Test
    public void BindPhoneCloseFollowsTheBindStatus() {
        LoginWith("bind", 2);
        Harness.Await(() -> Showing(R.id.m9_bindphone_phone));
        // bind 2 makes binding required, so closing toasts an error and returns to the account
        // view. With bind 1 the same close lets the login finish.
        Press(LoginWindow(), R.id.m9_bindphone_close);
        assertEquals(mAc.getString(R.string.m9_bind_cancle_error), ShadowToast.getTextOfLatestToast());
        assertTrue(Showing(R.id.m9_loginview_account));
        assertFalse(mGame.Has("login:"));

        PlatformServer.LoginExtra.put("bind", 1);
        Harness.LoginAs("player01", "secret01");
        Harness.Await(() -> Showing(R.id.m9_bindphone_phone));
        Press(LoginWindow(), R.id.m9_bindphone_close);
        Harness.Await(() -> mGame.Has("login:"));
    }

    @Test
    public void GiftCodeIsShownAndCopied() {
        // effect_gift 1 shows GetGiftDialog with the server's gift code. Commit copies the code to
        // the clipboard and closes the dialog.
        PlatformServer.GiftCode = "GIFT2026";
        LoginWith("effect_gift", 1);
        Harness.Await(() -> ShadowDialog.getLatestDialog() instanceof GetGiftDialog);
        Dialog gift = ShadowDialog.getLatestDialog();
        assertEquals("GIFT2026", Text(gift, R.id.m9_giftcode));
        Press(gift, R.id.m9_getgift_commit);
        ClipboardManager cm = (ClipboardManager) mAc.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT2026", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(gift.isShowing());
    }
}

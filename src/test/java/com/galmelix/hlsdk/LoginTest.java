/*
 * Covers how M9SDK.login begins and how the login view behaves. The first screen depends on the
 * accounts UserManger has saved. With none, the register view opens. With saved accounts, a
 * fast-login banner logs in with the newest one unless cancelled. Tests check the login window,
 * the banner held by WaitLoginChangeControl, the game's events and the requests PlatformServer
 * recorded, reading private SDK fields by reflection through Harness.Get.
 */
package com.galmelix.hlsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmelix.hlsdk.comm.SdkComm;
import com.galmelix.hlsdk.entity.User;
import com.galmelix.hlsdk.m9float.M9FloatManger;
import com.galmelix.hlsdk.manger.UserManger;
import com.galmelix.hlsdk.ui.WaitLoginChangeControl;
import com.galmelix.hlsdk.ui.view.LoginView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Activity mAc;
    private Harness.Game mGame;

    @Before
    public void SetUp() throws Exception {
        mAc = Harness.Start();
        mGame = Harness.Init(mAc);
    }

    /**
     * The small float counts as shown only when mSmallFloat exists, is VISIBLE and is attached to
     * a parent.
     */
    private boolean FloatShown() {
        Object small = Harness.Get(M9FloatManger.GetInstance(mAc), "mSmallFloat");
        return small != null && ((View) small).getVisibility() == View.VISIBLE && ((View) small).getParent() != null;
    }

    @Test
    public void OpensOnRegisterViewWithoutSavedAccount() throws Exception {
        // With nothing saved, the window opens on the register view.
        M9SDK.getInstance().login(mAc);
        Harness.Idle(0);
        assertTrue(Harness.LoginWindow().isShowing());
        assertNotNull(Harness.LoginWindow().findViewById(R.id.m9_register_phone_phone));
        // the guest name and the user agent go out back to back, each to its own endpoint
        Harness.Await(() -> !Harness.Text(Harness.LoginWindow(), R.id.m9_register_normaluser).isEmpty() && PlatformServer.Requests("getUserAgent.do").size() == 1);
        assertEquals(1, PlatformServer.Requests("guest_name.do").size());
        assertFalse(PlatformServer.Requests("getUserAgent.do").get(0).mData.optString("useragent").isEmpty());
        assertTrue(Harness.Text(Harness.LoginWindow(), R.id.m9_register_normaluser).startsWith("m9"));
    }

    @Test
    public void FastLoginBannerLogsInWithNewestAccount() throws Exception {
        // player02 is saved after player01, so it is the newest account and the one the banner
        // logs in with.
        PlatformServer.AddAccount("player01", "secret01");
        PlatformServer.AddAccount("player02", "secret02");
        UserManger.GetInstance(mAc).UpdateUser("player01", "secret01");
        UserManger.GetInstance(mAc).UpdateUser("player02", "secret02");
        M9SDK.getInstance().login(mAc);
        // 100 ms in, the banner is up with its logo animation running and no login sent yet. After
        // 3 s more it closes and login.do goes out for player02.
        Harness.Idle(100);
        Dialog banner = (Dialog) Harness.Get(WaitLoginChangeControl.getInstance(), "mDialog");
        assertTrue(banner.isShowing());
        ImageView logo = banner.findViewById(R.id.m9_fast_login_wait);
        assertTrue(((AnimationDrawable) logo.getDrawable()).isRunning());
        assertEquals(0, PlatformServer.Requests("login.do").size());

        Harness.Idle(3000);
        assertFalse(banner.isShowing());
        Harness.Await(() -> mGame.Has("login:"));
        assertEquals("player02", PlatformServer.Requests("login.do").get(0).mData.optString("account_name"));

        // a later login opens the login view with the newest account filled in
        M9SDK.getInstance().login(mAc);
        Harness.Idle(0);
        assertTrue(Harness.LoginWindow().isShowing());
        assertEquals("player02", Harness.Text(Harness.LoginWindow(), R.id.m9_loginview_account));
        assertEquals("secret02", Harness.Text(Harness.LoginWindow(), R.id.m9_loginview_password));
    }

    @Test
    public void FastLoginCancelShowsLoginView() throws Exception {
        PlatformServer.AddAccount("player01", "secret01");
        UserManger.GetInstance(mAc).UpdateUser("player01", "secret01");
        M9SDK.getInstance().login(mAc);
        Harness.Idle(100);
        Dialog banner = (Dialog) Harness.Get(WaitLoginChangeControl.getInstance(), "mDialog");
        // Cancel closes the banner and opens the login view with the saved account filled in, and
        // no login is sent even after 5 s.
        banner.findViewById(R.id.m9_fast_login_cancle).performClick();
        Harness.Idle(5000);
        assertFalse(banner.isShowing());
        assertTrue(Harness.LoginWindow().isShowing());
        assertEquals("player01", Harness.Text(Harness.LoginWindow(), R.id.m9_loginview_account));
        assertEquals(0, PlatformServer.Requests("login.do").size());
    }

    @Test
    public void LoginViewChecksInputThenLogsIn() throws Exception {
        Harness.OpenLoginView(mAc, "player01", "secret01");
        // A too-short account and a too-short password are each refused with their own toast, and
        // no login.do request is sent.
        Harness.LoginAs("play", "secret01");
        assertEquals(mAc.getString(R.string.m9_error_user_number), ShadowToast.getTextOfLatestToast());
        Harness.LoginAs("player01", "sec");
        assertEquals(mAc.getString(R.string.m9_error_password_number), ShadowToast.getTextOfLatestToast());
        assertEquals(0, PlatformServer.Requests("login.do").size());

        // A wrong password shows the server's message as a toast and keeps the window open for
        // another try.
        Harness.LoginAs("player01", "wrong-pwd");
        Harness.Await(() -> "账号或密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(Harness.LoginWindow().isShowing());

        Harness.LoginAs("player01", "secret01");
        Harness.Await(() -> mGame.Has("login:") && PlatformServer.Requests("accountBaseInfo.do").size() == 1);
        String id = PlatformServer.FindAccount("player01").mId;
        // the game's first login on this device counts as its registration
        assertEquals("register:" + id, mGame.mEvents.get(1));
        // Events run init, register, then login: with the account id. The third colon-separated
        // part is the token, matching SdkComm.Current_Token.
        assertTrue(mGame.mEvents.get(2).startsWith("login:" + id + ":"));
        assertEquals(SdkComm.Current_Token, mGame.mEvents.get(2).split(":")[2]);
        assertFalse(Harness.LoginWindow().isShowing());
        // A successful login closes the window, shows the float and puts the account last in
        // UserManger's list.
        assertTrue(FloatShown());
        List<User> users = UserManger.GetInstance(mAc).GetUsers();
        assertEquals("player01", users.get(users.size() - 1).mUserName);

        // the next login of the game is not a registration any more
        M9SDK.getInstance().login(mAc);
        Harness.Idle(0);
        Harness.LoginAs("player01", "secret01");
        // Four events mean init, register, login, login, with no second register event.
        Harness.Await(() -> mGame.mEvents.size() == 4);
        assertTrue(mGame.mEvents.get(3).startsWith("login:"));
    }

    @Test
    public void AccountListChoosesAndDeletes() throws Exception {
        PlatformServer.AddAccount("player01", "secret01");
        UserManger.GetInstance(mAc).UpdateUser("player01", "secret01");
        UserManger.GetInstance(mAc).UpdateUser("player02", "secret02");
        Harness.OpenLoginView(mAc, "player03", "secret03");
        // LoginView sits three parents above the account field. Its private mUsersWindow is the
        // account popup, opened by checking the usermore box.
        LoginView view = (LoginView) Harness.LoginWindow().findViewById(R.id.m9_loginview_account).getParent().getParent().getParent();
        ((android.widget.CheckBox) Harness.LoginWindow().findViewById(R.id.m9_loginview_usermore)).setChecked(true);
        Harness.Idle(0);
        PopupWindow pop = (PopupWindow) Harness.Get(view, "mUsersWindow");
        assertTrue(pop.isShowing());
        ListView list = (ListView) pop.getContentView();
        // Three accounts are listed, player03 at the top and player01, saved first, at position 2.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("player03", ((User) list.getAdapter().getItem(0)).mUserName);
        assertEquals("player01", ((User) list.getAdapter().getItem(2)).mUserName);

        // Clicking row 2 closes the popup and fills in player01 with its saved password.
        list.performItemClick(null, 2, 2);
        assertFalse(pop.isShowing());
        assertEquals("player01", Harness.Text(Harness.LoginWindow(), R.id.m9_loginview_account));
        assertEquals("secret01", Harness.Text(Harness.LoginWindow(), R.id.m9_loginview_password));

        ((android.widget.CheckBox) Harness.LoginWindow().findViewById(R.id.m9_loginview_usermore)).setChecked(true);
        View row = list.getAdapter().getView(0, null, list);
        // Deleting row 0 removes player03 from UserManger, leaving 2 accounts, and the fields
        // switch to player02 with its password.
        row.findViewById(R.id.m9_account_delete).performClick();
        assertEquals(2, UserManger.GetInstance(mAc).GetUsers().size());
        assertEquals("player02", Harness.Text(Harness.LoginWindow(), R.id.m9_loginview_account));
        assertEquals("secret02", Harness.Text(Harness.LoginWindow(), R.id.m9_loginview_password));
    }
}

package com.galmelix.hlsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.galmelix.hlsdk.comm.SdkComm;
import com.galmelix.hlsdk.entity.InitParams;
import com.galmelix.hlsdk.entity.LoginInfo;
import com.galmelix.hlsdk.entity.PayParams;
import com.galmelix.hlsdk.inf.SdkEventCall;
import com.galmelix.hlsdk.listener.SDKListener;
import com.galmelix.hlsdk.manger.LimitManger;
import com.galmelix.hlsdk.manger.UserManger;
import com.galmelix.hlsdk.ui.LoginUiControl;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.PlatformServer;

/** Test helpers: a fresh SDK and server per test, waiting on the paused main looper, a game. */
public final class Harness {

    /** The game's side: every callback it gets, in order. */
    public static class Game implements SdkEventCall, SDKListener {
        public final List<String> mEvents = Collections.synchronizedList(new ArrayList<>());
        public PayParams mPaid;

        public void onInitSuccess() { mEvents.add("init"); }
        public void onInitFailed(int type, int code, String msg) { mEvents.add("initFailed:" + type + ":" + code + ":" + msg); }
        public void onLoginSuccess(LoginInfo info) { mEvents.add("login:" + info.mAccountId + ":" + info.mLoginToken); }
        public void onRegisterSuccess(LoginInfo info) { mEvents.add("register:" + info.mAccountId); }
        public void onLogoutSuccess() { mEvents.add("logout"); }
        public void onExitSuccess() { mEvents.add("exit"); }
        public void onPaySuccess(PayParams params) { mPaid = params; mEvents.add("paid:" + params.mSdkOrderId); }

        public boolean Has(String prefix) {
            synchronized (mEvents) {
                for (String e : mEvents) {
                    if (e.startsWith(prefix)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    private static final String[] SINGLETONS = {
            "com.galmelix.hlsdk.manger.PluginManger", "com.galmelix.hlsdk.manger.UserManger",
            "com.galmelix.hlsdk.manger.UserDataDbManger", "com.galmelix.hlsdk.manger.UserLocalDbManger",
            "com.galmelix.hlsdk.m9float.M9FloatManger", "com.galmelix.hlsdk.ui.RequestUiDialogControl",
            "com.galmelix.hlsdk.ui.WaitLoginChangeControl", "com.galmelix.hlsdk.ui.RequestWaitLoginControl",
            "com.galmelix.hlsdk.ui.ExitCutdownControl", "com.galmelix.hlsdk.manger.LimitManger",
            "com.milalor.sdk.sdkcomm.MjhJuheEntrance", "com.galmelix.hlsdk.M9SDK"};

    /** Starts the server stand-in, forgets every singleton and the SDK's state, opens an activity. */
    public static Activity Start() throws Exception {
        PlatformServer.Install();
        LimitManger.GetInstance().StopReport();
        for (String name : SINGLETONS) {
            SetStatic(Class.forName(name), "mInstance", null);
        }
        SetStatic(LoginUiControl.class, "UserAutoLogin", true);
        SdkComm.ReClearUserInfo();
        SdkComm.Current_bm = null;
        SdkComm.Current_CustomerQq = "123456789";
        SdkComm.Current_AccoutId = "";
        SdkComm.Current_UserName = "";
        SdkComm.CurrentOpen_Gift = false;
        SdkComm.Current_GiftCode = "";
        SdkComm.Current_ShowReal = false;
        SdkComm.IsInPayCanCancleReal = false;
        SdkComm.RealCanContinueLogin = false;
        // a device's shared storage is there
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** init as a game calls it, then lets the delayed activation run. */
    public static Game Init(Activity activity) {
        Game game = new Game();
        M9SDK.getInstance().init(activity, new InitParams("10086", "key-10086"), (SdkEventCall) game);
        Idle(600);
        return game;
    }

    public static void SetStatic(Class<?> cls, String field, Object value) {
        try {
            Field f = cls.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static Object Get(Object owner, String field) {
        try {
            Field f = owner.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The login window that M9SDK.login opened. */
    public static Dialog LoginWindow() {
        return (Dialog) Get(M9SDK.getInstance(), "mLoginControl");
    }

    /** Types into a field of a window, as a player would. */
    public static void Type(Dialog window, int id, String text) {
        ((EditText) window.findViewById(id)).setText(text);
    }

    public static String Text(Dialog window, int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    /** Presses a button of a window and lets the UI thread run. */
    public static void Press(Dialog window, int id) {
        window.findViewById(id).performClick();
        Idle(0);
    }

    /** Fills the real-name form of a window with a valid name and id card and submits it. */
    public static void SubmitRealName(Dialog window) {
        Type(window, R.id.m9_realname_name, "张三");
        Type(window, R.id.m9_realname_number, "11010519491231002X");
        Press(window, R.id.m9_realname_commit);
    }

    /** A saved account known to the server, and the login window opened on the login view. */
    public static void OpenLoginView(Activity activity, String name, String pwd) {
        PlatformServer.AddAccount(name, pwd);
        UserManger.GetInstance(activity).UpdateUser(name, pwd);
        SetStatic(LoginUiControl.class, "UserAutoLogin", false);
        M9SDK.getInstance().login(activity);
        Idle(0);
    }

    public static void LoginAs(String name, String pwd) {
        Type(LoginWindow(), R.id.m9_loginview_account, name);
        Type(LoginWindow(), R.id.m9_loginview_password, pwd);
        Press(LoginWindow(), R.id.m9_loginview_loginbtn);
    }

    /** Logs player01 in through the login view. */
    public static void LoggedIn(Activity activity, Game game) {
        OpenLoginView(activity, "player01", "secret01");
        LoginAs("player01", "secret01");
        Await(() -> game.Has("login:"));
    }

    /** Puts WeChat on the device, as a player who has it. */
    public static void InstallWeChat(Activity activity) {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(wx);
    }

    /** Runs the main looper for that much (fake) time. */
    public static void Idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper, without moving its clock, until the condition holds (20 s at most). */
    public static void Await(BooleanSupplier condition) {
        Await(condition, 20000);
    }

    public static void Await(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private Harness() {
    }
}

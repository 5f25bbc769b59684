/*
 * A test activity that lays out a scrolling column of buttons, each making one call on the M9SDK
 * singleton or on the MjhJuheEntrance singleton. It implements both callback interfaces, so every
 * result it receives goes through Show into one text view and to standard output. onCreate builds
 * the views first and only then calls init and onCreate on M9SDK, passing itself as the
 * SdkEventCall. Every other lifecycle override forwards to the same singleton. The static builders
 * make new sample role, init and order data on every tap.
 */
package com.galmelix.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galmelix.hlsdk.M9SDK;
import com.galmelix.hlsdk.entity.GameRoleInfo;
import com.galmelix.hlsdk.entity.InitParams;
import com.galmelix.hlsdk.entity.LoginInfo;
import com.galmelix.hlsdk.entity.PayParams;
import com.galmelix.hlsdk.inf.SdkEventCall;
import com.galmelix.hlsdk.util.ResUtil;
import com.milalor.sdk.sdkcomm.MjhJuheEntrance;
import com.milalor.sdk.sdkcomm.MjhPlatformAbstract;
import com.milalor.sdk.sdkcomm.inf.MjhActionCallBack;
import com.milalor.sdk.sdkcomm.ui.MjhPayDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Example: a game's activity. It starts the SDK in onCreate, forwards its lifecycle, shows the
 * last callback it got, and has a button for each call a game makes.
 */
public class GameActivity extends Activity implements SdkEventCall, MjhActionCallBack {
    /**
     * Show writes into this view, so it is created before init is called.
     */
    private TextView mLast;
    /**
     * Holds the float-ball state and starts as true; the float button flips it before passing it
     * on.
     */
    private boolean mFloatShown = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        mLast = new TextView(this);
        buttons.addView(mLast);
        // GameSession finds these buttons by their exact label text, so renaming a label here
        // means changing it there too.
        AddButton(buttons, "login", () -> M9SDK.getInstance().login(this));
        AddButton(buttons, "role", () -> M9SDK.getInstance().submitGameRoleInfo(this, Role()));
        // The order id is "cp" followed by System.currentTimeMillis(), so taps at least a
        // millisecond apart each send a new id.
        AddButton(buttons, "pay", () -> M9SDK.getInstance().pay(this, new PayParams(6, "60元宝", "60 gold", "gold60", "cp" + System.currentTimeMillis(), "", 10), Role()));
        // The assignment inside the argument flips the field and passes the new value, so from the
        // initial true the taps pass false, true, false and so on.
        AddButton(buttons, "float", () -> M9SDK.getInstance().showFloatView(this, mFloatShown = !mFloatShown));
        AddButton(buttons, "logout", () -> M9SDK.getInstance().logout(this));
        AddButton(buttons, "exit", () -> M9SDK.getInstance().exit(this));
        // This activity is passed in as the MjhActionCallBack, so the jh results come back through
        // ActionCallBack below.
        AddButton(buttons, "jh init", () -> MjhJuheEntrance.GetInstance().Init(this, JhParams(), this));
        AddButton(buttons, "jh login", () -> MjhJuheEntrance.GetInstance().Login());
        AddButton(buttons, "jh role", () -> MjhJuheEntrance.GetInstance().RoleStatic(MjhPlatformAbstract.UpLoadRoleType.EnterGame, JhRole()));
        AddButton(buttons, "jh pay", () -> MjhJuheEntrance.GetInstance().Pay(JhOrder()));
        // The dialog style is looked up by name through ResUtil; if no style has that name,
        // getIdentifier returns 0.
        AddButton(buttons, "jh pay window", () -> new MjhPayDialog(this, ResUtil.GetStyleId(this, "M9Dialog")).OpenWindow(false, JhOrder()));
        AddButton(buttons, "jh logout", () -> MjhJuheEntrance.GetInstance().Logout());
        AddButton(buttons, "jh quit", () -> MjhJuheEntrance.GetInstance().Quit());
        ScrollView root = new ScrollView(this);
        root.addView(buttons);
        setContentView(root);

        // These two calls come after setContentView, so mLast already exists when any init
        // callback reaches Show.
        M9SDK.getInstance().init(this, new InitParams("10086", "key-10086"), this);
        M9SDK.getInstance().onCreate(this);
    }

    private void AddButton(LinearLayout parent, String label, Runnable action) {
        Button b = new Button(this);
        b.setText(label);
        b.setOnClickListener(v -> action.run());
        parent.addView(b);
    }

    /**
     * Returns a new GameRoleInfo on each call, so the role button and the pay button each get
     * their own instance.
     */
    private static GameRoleInfo Role() {
        GameRoleInfo role = new GameRoleInfo("role-1", "勇者", 12, 3, "三服", 3);
        role.setVipLevel(1);
        return role;
    }

    /**
     * Every value here is a String, while JhRole puts role_level and cp_server_id in as Integers,
     * so code that reads each map has to expect those types.
     */
    private static Map<String, Object> JhParams() {
        Map<String, Object> p = new HashMap<>();
        p.put("app_id", "20001");
        p.put("app_key", "jh-key");
        p.put("channel_id", "6");
        p.put("server_id", "3");
        p.put("gameid", "888");
        p.put("portrait", "0");
        return p;
    }

    private static Map<String, Object> JhRole() {
        Map<String, Object> p = new HashMap<>();
        p.put("role_id", "role-1");
        p.put("role_name", "勇者");
        p.put("role_level", 12);
        p.put("cp_server_id", 3);
        p.put("cp_server_name", "三服");
        return p;
    }

    private static Map<String, Object> JhOrder() {
        Map<String, Object> p = new HashMap<>();
        p.put("pay_money", "6.00");
        p.put("account_id", "jh-player");
        // Uses the same "cp" plus millisecond-time pattern as the pay button, so each call builds
        // a new order id.
        p.put("cp_order_id", "cp" + System.currentTimeMillis());
        return p;
    }

    /** Shows and prints each callback. */
    private void Show(String text) {
        // Overwrites the view instead of appending, so only the latest callback stays on screen,
        // while standard output keeps the whole sequence with a [game] prefix.
        mLast.setText(text);
        System.out.println("[game] " + text);
    }

    public void onInitSuccess() { Show("onInitSuccess"); }
    public void onInitFailed(int type, int code, String msg) { Show("onInitFailed " + msg); }
    /**
     * Reads LoginInfo's public fields directly, so info must be non-null.
     */
    public void onLoginSuccess(LoginInfo info) { Show("onLoginSuccess account " + info.mAccountId + ", token " + info.mLoginToken); }
    public void onRegisterSuccess(LoginInfo info) { Show("onRegisterSuccess account " + info.mAccountId); }
    public void onLogoutSuccess() { Show("onLogoutSuccess"); }
    public void onExitSuccess() { Show("onExitSuccess"); }
    public void onPaySuccess(PayParams params) { Show("onPaySuccess order " + params.mSdkOrderId); }

    @Override
    public void ActionCallBack(ActionCallBackType type, Map<String, Object> params, String msg) {
        // When params is null only the type name is shown; otherwise a space and the map's
        // toString follow it.
        Show(type + (params == null ? "" : " " + params));
    }

    @Override
    protected void onStart() { super.onStart(); M9SDK.getInstance().onStart(this); }
    @Override
    protected void onRestart() { super.onRestart(); M9SDK.getInstance().onRestart(this); }
    @Override
    protected void onResume() { super.onResume(); M9SDK.getInstance().onResume(this); }
    @Override
    protected void onPause() { M9SDK.getInstance().onPause(this); super.onPause(); }
    @Override
    protected void onStop() { M9SDK.getInstance().onStop(this); super.onStop(); }
    @Override
    protected void onDestroy() { M9SDK.getInstance().onDestroy(this); super.onDestroy(); }
    @Override
    protected void onSaveInstanceState(Bundle out) { super.onSaveInstanceState(out); M9SDK.getInstance().onSaveInstanceState(out); }
    @Override
    protected void onActivityResult(int req, int res, Intent data) { super.onActivityResult(req, res, data); M9SDK.getInstance().onActivityResult(this, req, res, data); }
    @Override
    protected void onNewIntent(Intent intent) { super.onNewIntent(intent); M9SDK.getInstance().onNewIntent(intent); }
}

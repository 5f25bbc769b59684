/*
 * A Robolectric JUnit test that launches GameActivity with GameApplication as its application and
 * plays one scripted session. It taps the activity's buttons and presses views inside the SDK
 * dialogs, printing a line for each step. Play sets mGame, which Tap then reads, and Look moves a
 * toast counter forward so that each message prints once. Between actions it waits with
 * Harness.Idle and Harness.Await so that later steps see the results of earlier ones. It has no
 * assert calls: it checks outcomes by printing them and through the Await conditions.
 */
package com.galmelix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import com.galmelix.hlsdk.Harness;
import com.galmelix.hlsdk.R;

import cn.uc.gamesdk.UCGameSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;

/**
 * Example: starts GameActivity under Robolectric with the stand-ins from stubs/ and plays a short
 * session as a player would, printing each callback the game gets and each window the SDK shows.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class GameSession {
    /**
     * Set once in Play and read by Tap, so Tap must not run before buildActivity.
     */
    private GameActivity mGame;
    /**
     * Number of toasts already printed; Look compares it with ShadowToast's running total.
     */
    private int mToasts = 0;

    private static void Say(String text) {
        System.out.println(text);
    }

    /** Presses one of the game's own buttons. */
    private void Tap(String label) {
        Say("[player] taps \"" + label + "\"");
        // Searches the whole decor view tree for a button with exactly this text; if none matches,
        // Find returns null and performClick throws.
        Find((ViewGroup) mGame.getWindow().getDecorView(), label).performClick();
        Harness.Idle(0);
    }

    /**
     * Depth-first search: it checks the children in order, returns the first Button whose text
     * equals label and recurses into child groups. For example, a "pay" button is reached through
     * the ScrollView and then the LinearLayout. It returns null only after every branch fails.
     */
    private static Button Find(ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof Button && label.equals(((Button) v).getText().toString())) {
                return (Button) v;
            }
            if (v instanceof ViewGroup && Find((ViewGroup) v, label) != null) {
                return Find((ViewGroup) v, label);
            }
        }
        return null;
    }

    /** Presses a button in the SDK's window. */
    private void Press(Dialog window, int id, String what) {
        Say("[player] presses " + what);
        Harness.Press(window, id);
    }

    private void Type(Dialog window, int id, String text, String what) {
        Say("[player] types \"" + text + "\" into " + what);
        Harness.Type(window, id, text);
    }

    /** Prints the newest message, if one was shown since the last look. */
    private void Look() {
        // If several toasts appeared since the last look, only the latest text prints, but the
        // counter moves past all of them.
        if (mToasts < ShadowToast.shownToastCount()) {
            mToasts = ShadowToast.shownToastCount();
            Say("[sdk message] " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void Window(Dialog window, String text) {
        Say("[sdk window] " + text);
    }

    @Test
    public void Play() throws Exception {
        PlatformServer.Install();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Say("[session] the game starts");
        // setup() runs create, start and resume, so onCreate's init and the forwarded lifecycle
        // calls all happen here.
        mGame = Robolectric.buildActivity(GameActivity.class).setup().get();
        Harness.Idle(600);

        Tap("login");
        Dialog login = Harness.LoginWindow();
        // A filled account field is taken as the sign that the register view is ready, and the
        // same field is read again below.
        Harness.Await(() -> !Harness.Text(login, R.id.m9_register_normaluser).isEmpty());
        Window(login, "register view");
        Press(login, R.id.m9_registerview_tonormal, "the account register tab");
        String account = Harness.Text(login, R.id.m9_register_normaluser);
        Say("[sdk window] account field filled in with " + account);
        Say("[player] ticks the agreement box");
        ((CheckBox) login.findViewById(R.id.m9_protocal_protocal_check)).setChecked(true);
        // A three-character password is tried first and Look prints whatever message it produced;
        // only then is the longer password entered.
        Type(login, R.id.m9_register_normal_pwd, "123", "the password");
        Press(login, R.id.m9_register_normal_commit, "register");
        Look();
        Type(login, R.id.m9_register_normal_pwd, "secret88", "the password");
        Press(login, R.id.m9_register_normal_commit, "register");
        // Registration is treated as finished once the login dialog stops showing.
        Harness.Await(() -> !login.isShowing());
        Harness.Idle(100);
        Look();

        Tap("logout");
        // The second login keeps reading the same Dialog object that LoginWindow returned, so the
        // test expects that window to be reused.
        Tap("login");
        Window(login, "login view, account " + Harness.Text(login, R.id.m9_loginview_account) + " filled in");
        Press(login, R.id.m9_loginview_loginbtn, "login");
        Harness.Await(() -> !login.isShowing());
        Harness.Idle(100);

        Tap("role");
        // Polls until exactly one updateRole.do request has been recorded, then reads role_name
        // from that request.
        Harness.Await(() -> PlatformServer.Requests("updateRole.do").size() == 1);
        Say("[server] role report received: " + PlatformServer.Requests("updateRole.do").get(0).mData.optString("role_name"));

        Tap("pay");
        Dialog pay = ShadowDialog.getLatestDialog();
        Window(pay, "pay window " + Harness.Text(pay, R.id.m9_pay_money));
        // WeChat pay is pressed twice: first before InstallWeChat, with Look printing the message
        // it caused, then after it, when the pay page is expected to load in the dialog's WebView.
        Press(pay, R.id.m9_pay_weixin_layout, "WeChat pay");
        Look();
        Say("[device] WeChat is installed");
        Harness.InstallWeChat(mGame);
        Press(pay, R.id.m9_pay_weixin_layout, "WeChat pay");
        WebView page = pay.findViewById(R.id.m9_pay_load_web);
        // The shadow only records the last URL passed to the WebView, so the wait ends as soon as
        // any load has been requested.
        Harness.Await(() -> shadowOf(page).getLastLoadedUrl() != null);
        Window(pay, "pay page " + shadowOf(page).getLastLoadedUrl());
        Press(pay, R.id.m9_pay_close, "close");
        // The dialog's state after close is printed, not asserted.
        Window(pay, pay.isShowing() ? "pay window still open" : "pay window closed");

        Tap("exit");

        Tap("jh init");
        Tap("jh login");
        Tap("jh role");
        // Reads the first role recorded on the UCGameSdk default instance; this throws if jh role
        // recorded none.
        Say("[uc sdk] role report: " + UCGameSdk.defaultSdk().GetRoles().get(0));
        Tap("jh pay");
        Harness.Await(() -> UCGameSdk.defaultSdk().GetUnpaidOrders().size() == 1);
        Say("[uc sdk] pay request, left unpaid: " + UCGameSdk.defaultSdk().GetUnpaidOrders().get(0));
        Tap("jh quit");
        Say("[session] over");
    }
}

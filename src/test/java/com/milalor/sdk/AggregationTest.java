/*
 * Tests the aggregation layer entrance MjhJuheEntrance with the UC plug-in under Robolectric, plus
 * the layer's own MjhPayDialog. Init passes app, channel and server values and a callback that
 * records each call type into mCalls, so tests check the order of calls by index. Pay sends a
 * relay order to /jhapi/client/payRequest.do, then places the plug-in order that UCGameSdk records
 * as unpaid. The pay window tests press wallet choices and check the recorded jhPayRequest.do and
 * the loaded page.
 */
package com.milalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import com.galmelix.hlsdk.Harness;
import com.galmelix.hlsdk.R;
import com.galmelix.hlsdk.ui.RequestUiDialogControl;
import com.galmelix.hlsdk.util.Utils;
import com.milalor.sdk.insdk.SdkApplication;
import com.milalor.sdk.sdkcomm.MjhJuheEntrance;
import com.milalor.sdk.sdkcomm.MjhPlatformAbstract;
import com.milalor.sdk.sdkcomm.comm.MjhComm;
import com.milalor.sdk.sdkcomm.inf.MjhActionCallBack;
import com.milalor.sdk.sdkcomm.ui.MjhPayDialog;
import com.milalor.sdk.sdkcomm.util.MjhResUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;
import standin.PlatformServer;

/** The aggregation layer with the UC plug-in, and its own pay window. */
@RunWith(RobolectricTestRunner.class)
public class AggregationTest {
    private Activity mAc;
    private final List<String> mCalls = new ArrayList<>();
    /**
     * Records the call type, and ":" plus the params' sid when params are given, e.g.
     * Call_LoginSuccess:sid_x; null params add nothing.
     */
    private final MjhActionCallBack mGame = (type, params, msg) -> mCalls.add(type + (params == null ? "" : ":" + params.get("sid")));

    @Before
    public void SetUp() throws Exception {
        mAc = Harness.Start();
    }

    /**
     * server_id 3 is copied to MjhComm.ZhuanFuId. gameid 0 makes the plug-in init fail, while 888
     * succeeds.
     */
    private void Init(String gameId) {
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", "20001");
        params.put("app_key", "jh-key");
        params.put("channel_id", "6");
        params.put("server_id", "3");
        params.put("gameid", gameId);
        params.put("portrait", "1");
        MjhJuheEntrance.GetInstance().Init(mAc, params, mGame);
    }

    /**
     * A new map on each call, because Pay writes jh_bill_no and ext back into the map it receives.
     */
    private static Map<String, Object> Order() {
        Map<String, Object> order = new HashMap<>();
        order.put("pay_money", "6.00");
        order.put("account_id", "uc-user-1");
        order.put("cp_order_id", "cp-order-9");
        return order;
    }

    @Test
    public void SdkApplicationIsTheAppsApplication() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SdkApplication);
    }

    @Test
    public void EntranceDrivesThePlugin() {
        Init("888");
        assertEquals("3", MjhComm.ZhuanFuId);
        assertEquals("Call_InitSuccess", mCalls.get(0));
        MjhJuheEntrance.GetInstance().Login();
        assertTrue(mCalls.get(1).matches("Call_LoginSuccess:sid_\\w+"));

        Map<String, Object> role = new HashMap<>();
        role.put("role_id", "role-1");
        role.put("role_name", "勇者");
        role.put("role_level", 30);
        role.put("cp_server_id", "3");
        role.put("cp_server_name", "三服");
        // role_level, given as the int 30, reaches the plug-in as the string "30", and
        // cp_server_id "3" becomes zoneId 3.
        MjhJuheEntrance.GetInstance().RoleStatic(MjhPlatformAbstract.UpLoadRoleType.EnterGame, role);
        SDKParams sent = UCGameSdk.defaultSdk().GetRoles().get(0);
        assertEquals("30", sent.get("roleLevel"));
        assertEquals(3, sent.get("zoneId"));

        MjhJuheEntrance.GetInstance().Logout();
        MjhJuheEntrance.GetInstance().Quit();
        // Logout then Quit add calls 2 and 3, after init and login.
        assertEquals(List.of("Call_LogoutSuccess", "Call_Confirm"), mCalls.subList(2, 4));
    }

    @Test
    public void PluginInitFailureReachesTheGame() {
        Init("0");
        assertEquals(List.of("Call_InitFailed"), mCalls);
    }

    @Test
    public void PayTakesARelayOrderThenPaysThroughThePlugin() throws Exception {
        Init("888");
        Map<String, Object> order = Order();
        MjhJuheEntrance.GetInstance().Pay(order);
        Harness.Await(() -> UCGameSdk.defaultSdk().GetUnpaidOrders().size() == 1);
        PlatformServer.Request req = PlatformServer.Requests("/jhapi/client/payRequest.do").get(0);
        assertEquals("cp-order-9", req.mData.optString("cp_order_id"));
        assertEquals("20001", req.mData.optString("app_id"));
        assertEquals("3", req.mData.optString("server_id"));
        // the layer's sign: md5 over the keys in order, key=value each, then the app key
        TreeSet<String> keys = new TreeSet<>();
        req.mData.keys().forEachRemaining(keys::add);
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            text.append(key).append('=').append(req.mData.get(key));
        }
        assertEquals(Utils.GetMd5(text + "jh-key"), req.mSign);

        // The plug-in order's cpOrderId is the jh_bill_no that Pay wrote into the map, and its
        // sign comes from the ext JSON written there.
        SDKParams paid = UCGameSdk.defaultSdk().GetUnpaidOrders().get(0);
        assertEquals(order.get("jh_bill_no"), paid.get("cpOrderId"));
        assertTrue(PlatformServer.HasOrder((String) paid.get("cpOrderId")));
        assertEquals("6.00", paid.get("amount"));
        assertEquals("uc-user-1", paid.get("accountId"));
        assertEquals(new JSONObject((String) order.get("ext")).getString("sign"), paid.get("sign"));
    }

    @Test
    public void OwnPayWindowOrdersAndLoadsThePayPage() {
        Init("888");
        MjhPayDialog dialog = new MjhPayDialog(mAc, MjhResUtil.GetStyleId(mAc, "M9Dialog"));
        dialog.OpenWindow(false, Order());
        Harness.Idle(0);
        // The money is shown as given, from the string 6.00.
        assertEquals("￥6.00", Harness.Text(dialog, R.id.mjh_pay_money));
        Harness.Press(dialog, R.id.mjh_pay_weixin_layout);
        assertEquals(mAc.getString(R.string.mjh_wx_install_error), ShadowToast.getTextOfLatestToast());
        Harness.Press(dialog, R.id.mjh_pay_ali_layout);
        assertEquals(mAc.getString(R.string.mjh_alipay_install_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, PlatformServer.Requests("jhPayRequest.do").size());

        // WeChat is installed only after both install toasts, and the same open dialog then places
        // the order with type 2.
        Harness.InstallWeChat(mAc);
        Harness.Press(dialog, R.id.mjh_pay_weixin_layout);
        WebView page = dialog.findViewById(R.id.mjh_pay_load_web);
        Harness.Await(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals("2", PlatformServer.Requests("jhPayRequest.do").get(0).mData.optString("type"));
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("?type=2"));
        assertEquals("https://pay-referer.example/", shadowOf(page).getLastAdditionalHttpHeaders().get("Referer"));

        Harness.Press(dialog, R.id.mjh_pay_close);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void OwnPayWindowStaysOnTheChoiceWithoutAPayPage() {
        Init("888");
        Harness.InstallWeChat(mAc);
        PlatformServer.NoPayPage = true;
        MjhPayDialog dialog = new MjhPayDialog(mAc, MjhResUtil.GetStyleId(mAc, "M9Dialog"));
        dialog.OpenWindow(false, Order());
        Harness.Idle(0);
        Harness.Press(dialog, R.id.mjh_pay_weixin_layout);
        // With no page to wait for, the loading dialog closing marks the request as done; the
        // window then stays on the choices.
        Dialog loading = (Dialog) Harness.Get(RequestUiDialogControl.getInstance(), "mRequestDialog");
        Harness.Await(() -> !loading.isShowing());
        assertEquals(1, PlatformServer.Requests("jhPayRequest.do").size());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.mjh_pay_select_layout).getVisibility());
        assertTrue(dialog.isShowing());
    }
}

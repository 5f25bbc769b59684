/*
 * Exercises the SDK's pay flow under Robolectric. Each test starts an activity, initialises the
 * SDK, logs in, then opens the pay window through M9SDK.pay with a 6-unit order and a role. It
 * then presses the wallet choices in the window and checks several results: the orders
 * PlatformServer recorded for payRequest.do and checkOrderStatus.do, the page and headers the
 * window's WebView loaded, the toasts, the real-name dialog, and the game's paid callback.
 * PayWindow and Page read the window from the SDK's mPayUiControl field, so they are only useful
 * after pay has run.
 */
package com.galmelix.hlsdk;

import static com.galmelix.hlsdk.Harness.Press;
import static com.galmelix.hlsdk.Harness.Text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.galmelix.hlsdk.comm.SdkComm;
import com.galmelix.hlsdk.entity.GameRoleInfo;
import com.galmelix.hlsdk.entity.PayParams;
import com.galmelix.hlsdk.ui.IndependentRealDialog;
import com.galmelix.hlsdk.ui.PayUiControl;
import com.galmelix.hlsdk.util.ResUtil;
import com.galmelix.hlsdk.util.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.TreeSet;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private Activity mAc;
    private Harness.Game mGame;
    private PayParams mParams;
    private GameRoleInfo mRole;
    /**
     * Read when the test instance is built, before any test changes the locale, so TearDown can
     * put it back; JUnit builds a new instance for each test method.
     */
    private final Locale mLocale = Locale.getDefault();

    /**
     * Each step takes what the step before returned: Init needs the started activity, and LoggedIn
     * needs both the activity and the game callback from Init.
     */
    @Before
    public void SetUp() throws Exception {
        mAc = Harness.Start();
        mGame = Harness.Init(mAc);
        Harness.LoggedIn(mAc, mGame);
        // The first argument is the price, shown as ￥6.0 in the window and sent as pay_money 6.00.
        // goods_id gold60, goods_name 60元宝 and cp_order_id cp-order-1 are asserted in
        // WeChatOrderLoadsPayPageWithReferer.
        mParams = new PayParams(6, "60元宝", "60 gold", "gold60", "cp-order-1", "", 10);
        // Sent as role_id role-1, role_name 勇者, role_level 12 and server_id 3 in the WeChat order
        // test.
        mRole = new GameRoleInfo("role-1", "勇者", 12, 3, "三服", 2);
        mRole.setVipLevel(2);
    }

    @After
    public void TearDown() {
        Locale.setDefault(mLocale);
    }

    private Dialog PayWindow() {
        return (Dialog) Harness.Get(M9SDK.getInstance(), "mPayUiControl");
    }

    private WebView Page() {
        return PayWindow().findViewById(R.id.m9_pay_load_web);
    }

    private void InstallWallets() {
        Harness.InstallWeChat(mAc);
        ResolveInfo ali = new ResolveInfo();
        ali.activityInfo = new ActivityInfo();
        ali.activityInfo.packageName = "com.eg.android.AlipayGphone";
        ali.activityInfo.name = "AlipayEntrance";
        shadowOf(mAc.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), ali);
    }

    /** Opens the pay window and chooses a way to pay, then waits for the order. */
    private void PayWith(int choice) {
        // The wait below needs at least one payRequest.do. On a second call in the same test, the
        // first order already meets it, so the caller must wait for the new count itself, as
        // ClosingAfterPaymentChecksTheOrder does.
        M9SDK.getInstance().pay(mAc, mParams, mRole);
        Harness.Idle(0);
        Press(PayWindow(), choice);
        Harness.Await(() -> PlatformServer.Requests("payRequest.do").size() >= 1);
        Harness.Idle(0);
    }

    @Test
    public void ChoosingAWalletWithoutItSendsNothing() {
        M9SDK.getInstance().pay(mAc, mParams, mRole);
        Harness.Idle(0);
        // The window shows one decimal place here (￥6.0), while the order sends two (6.00).
        assertEquals("￥6.0", Text(PayWindow(), R.id.m9_pay_money));
        Press(PayWindow(), R.id.m9_pay_weixin_layout);
        assertEquals(mAc.getString(R.string.m9_wx_install_error), ShadowToast.getTextOfLatestToast());
        Press(PayWindow(), R.id.m9_pay_ali_layout);
        assertEquals(mAc.getString(R.string.m9_alipay_install_error), ShadowToast.getTextOfLatestToast());
        // After a second of idle time, no order has gone out and the choice layout is still shown,
        // so a missing wallet stops the flow before any request.
        Harness.Idle(1000);
        assertEquals(0, PlatformServer.Requests("payRequest.do").size());
        assertEquals(View.VISIBLE, PayWindow().findViewById(R.id.m9_pay_select_layout).getVisibility());
    }

    @Test
    public void WeChatOrderLoadsPayPageWithReferer() {
        InstallWallets();
        PayWith(R.id.m9_pay_weixin_layout);
        // The order request and the page load both finish later, so the test waits for the loaded
        // URL before reading either.
        Harness.Await(() -> shadowOf(Page()).getLastLoadedUrl() != null);
        JSONObject sent = PlatformServer.Requests("payRequest.do").get(0).mData;
        assertEquals(SdkComm.Current_AccoutId, sent.optString("account_id"));
        assertEquals("role-1", sent.optString("role_id"));
        assertEquals("勇者", sent.optString("role_name"));
        assertEquals("3", sent.optString("server_id"));
        assertEquals("12", sent.optString("role_level"));
        assertEquals("2", sent.optString("pay_type"));
        assertEquals("6.00", sent.optString("pay_money"));
        assertEquals("gold60", sent.optString("goods_id"));
        assertEquals("60元宝", sent.optString("goods_name"));
        assertEquals("cp-order-1", sent.optString("cp_order_id"));
        // The SDK writes the order id it got back into mParams.mSdkOrderId, and the server must
        // know that id.
        assertTrue(PlatformServer.HasOrder(mParams.mSdkOrderId));
        assertEquals(View.GONE, PayWindow().findViewById(R.id.m9_pay_select_layout).getVisibility());
        // The page URL is the pay host plus the order id, with type=2 matching the pay_type sent
        // for WeChat. The Referer header is the host root.
        assertEquals("https://sdk.payhost.example/pay/" + mParams.mSdkOrderId + "?type=2", shadowOf(Page()).getLastLoadedUrl());
        assertEquals("https://sdk.payhost.example/", shadowOf(Page()).getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void AlipayOrderIsSignedAndLoadsPayPage() throws Exception {
        InstallWallets();
        mParams.mPayMoney = 30.5;
        // a device whose locale writes decimals with a comma
        Locale.setDefault(Locale.GERMANY);
        PayWith(R.id.m9_pay_ali_layout);
        Harness.Await(() -> shadowOf(Page()).getLastLoadedUrl() != null);
        PlatformServer.Request req = PlatformServer.Requests("payRequest.do").get(0);
        assertEquals("1", req.mData.optString("pay_type"));
        assertEquals("30.50", req.mData.optString("pay_money"));
        assertEquals("https://sdk.payhost.example/pay/" + mParams.mSdkOrderId + "?type=1", shadowOf(Page()).getLastLoadedUrl());
        // the sign: md5 over the keys in order, key=value each, then the app key and the salt
        StringBuilder text = new StringBuilder();
        TreeSet<String> keys = new TreeSet<>();
        req.mData.keys().forEachRemaining(keys::add);
        for (String key : keys) {
            text.append(key).append('=').append(req.mData.getString(key));
        }
        assertEquals(Utils.GetMd5(text + "key-10086YOUR_SIGN_SALT"), req.mSign);
    }

    @Test
    public void OrderWithoutPayPageShowsAnError() {
        InstallWallets();
        // With no pay page in the answer, the window returns to the choice layout, shows the API
        // error toast and keeps mSdkOrderId null.
        PlatformServer.NoPayPage = true;
        PayWith(R.id.m9_pay_weixin_layout);
        Harness.Await(() -> mAc.getString(R.string.m9_pay_api_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, PayWindow().findViewById(R.id.m9_pay_select_layout).getVisibility());
        assertNull(mParams.mSdkOrderId);
    }

    @Test
    public void WindowAskedToRefreshBeforeItWasEverShownOpens() {
        // The window is built directly, so ShowWindow(true, …) runs on a window that was never
        // shown. The test expects it to open and fill in the money anyway.
        PayUiControl window = new PayUiControl(mAc, ResUtil.GetStyleId(mAc, "M9Dialog"), mParams, mRole, M9SDK.getInstance());
        window.ShowWindow(true, mParams, mRole);
        assertTrue(window.isShowing());
        assertEquals("￥6.0", Text(window, R.id.m9_pay_money));
    }

    @Test
    public void RealNameAskedByOrderReopensPayWindow() {
        InstallWallets();
        // Value 1: the order is accepted but real name is requested. The pay window hides behind
        // IndependentRealDialog, and cancelling that dialog brings the window back with the page
        // for the same order already loaded.
        PlatformServer.PayRealName = 1;
        PayWith(R.id.m9_pay_weixin_layout);
        Harness.Await(() -> ShadowDialog.getLatestDialog() instanceof IndependentRealDialog);
        Dialog real = ShadowDialog.getLatestDialog();
        assertFalse(PayWindow().isShowing());
        Press(real, R.id.m9_realname_cancle);
        assertFalse(real.isShowing());
        assertTrue(PayWindow().isShowing());
        assertEquals("https://sdk.payhost.example/pay/" + mParams.mSdkOrderId + "?type=2", shadowOf(Page()).getLastLoadedUrl());
    }

    @Test
    public void RefusedOrderAsksRealNameThenOrdersAgain() {
        InstallWallets();
        // Value 2: the order is refused, so no order id is set. Submitting the real name sends a
        // second payRequest.do and sets Current_AlreadyReal.
        PlatformServer.PayRealName = 2;
        PayWith(R.id.m9_pay_weixin_layout);
        Harness.Await(() -> ShadowDialog.getLatestDialog() instanceof IndependentRealDialog);
        Dialog real = ShadowDialog.getLatestDialog();
        assertEquals(null, mParams.mSdkOrderId);
        Harness.SubmitRealName(real);
        Harness.Await(() -> shadowOf(Page()).getLastLoadedUrl() != null);
        assertEquals(2, PlatformServer.Requests("payRequest.do").size());
        assertTrue(PayWindow().isShowing());
        assertTrue(SdkComm.Current_AlreadyReal);
    }

    @Test
    public void WalletLinkStartsWalletAndClosesWindow() {
        InstallWallets();
        // Both tests that expect a checkOrderStatus.do request call StartPaySuccessEvent before
        // paying.
        M9SDK.getInstance().StartPaySuccessEvent();
        PayWith(R.id.m9_pay_weixin_layout);
        Harness.Await(() -> shadowOf(Page()).getLastLoadedUrl() != null);
        shadowOf(Page()).getWebViewClient().shouldOverrideUrlLoading(Page(), "weixin://wap/pay?prepayid=wx1");
        Intent started = shadowOf(mAc).getNextStartedActivity();
        assertEquals(Uri.parse("weixin://wap/pay?prepayid=wx1"), started.getData());
        // The window stays open right after the wallet starts, is closed once 3000 ms pass, and
        // exactly one status check follows.
        assertTrue(PayWindow().isShowing());
        Harness.Idle(3000);
        assertFalse(PayWindow().isShowing());
        Harness.Await(() -> PlatformServer.Requests("checkOrderStatus.do").size() == 1);

        // An https Alipay client link is also passed to an activity instead of being loaded in the
        // page.
        shadowOf(Page()).getWebViewClient().shouldOverrideUrlLoading(Page(), "https://mclient.alipay.com/platformapi/startapp?appId=1");
        assertEquals(Uri.parse("https://mclient.alipay.com/platformapi/startapp?appId=1"), shadowOf(mAc).getNextStartedActivity().getData());
    }

    @Test
    public void ClosingAfterPaymentChecksTheOrder() {
        InstallWallets();
        M9SDK.getInstance().StartPaySuccessEvent();
        PayWith(R.id.m9_pay_ali_layout);
        Harness.Await(() -> mParams.mSdkOrderId != null);
        // Closing before any payment still sends one status check. After 500 ms the game has not
        // been told of a payment.
        Press(PayWindow(), R.id.m9_pay_close);
        assertFalse(PayWindow().isShowing());
        Harness.Await(() -> PlatformServer.Requests("checkOrderStatus.do").size() == 1);
        Harness.Idle(500);
        assertNull(mGame.mPaid);

        // PayWith's own wait passes at once because of the first order, so the next line waits for
        // the second request.
        PayWith(R.id.m9_pay_ali_layout);
        Harness.Await(() -> PlatformServer.Requests("payRequest.do").size() == 2);
        // mSdkOrderId names the new order only once its answer arrives, so the test waits for the
        // server to know it and the page to replace the choices.
        Harness.Await(() -> PlatformServer.HasOrder(mParams.mSdkOrderId) && PayWindow().findViewById(R.id.m9_pay_select_layout).getVisibility() == View.GONE);
        // With the order marked paid, closing sends a second status check carrying the new id as
        // hl_bill_no. The game then receives the same PayParams instance.
        PlatformServer.PayOrder(mParams.mSdkOrderId);
        Press(PayWindow(), R.id.m9_pay_close);
        Harness.Await(() -> mGame.mPaid != null);
        assertSame(mParams, mGame.mPaid);
        assertEquals(mParams.mSdkOrderId, PlatformServer.Requests("checkOrderStatus.do").get(1).mData.optString("hl_bill_no"));
    }
}

/*
 * Checks SDK start-up under Robolectric by looking at three things after each call: the events the
 * recording Harness.Game received, the toasts shown, and the requests PlatformServer recorded per
 * endpoint. Requests run in the background, so their results are polled with Harness.Await instead
 * of read right after the call. Two tests change state the whole process shares, the server port
 * system property and PlatformServer.HttpStatus, to force connection and HTTP failures.
 */
package com.galmelix.hlsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galmelix.hlsdk.comm.SdkComm;
import com.galmelix.hlsdk.entity.GameRoleInfo;
import com.galmelix.hlsdk.entity.PayParams;
import com.galmelix.hlsdk.entity.PlatformInfo;
import com.galmelix.hlsdk.inf.IRequesCall;
import com.galmelix.hlsdk.manger.PluginManger;
import com.galmelix.hlsdk.request.RequestAction;
import com.galmelix.hlsdk.entity.InitParams;
import com.galmelix.hlsdk.listener.SDKListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
    private Activity mAc;

    @Before
    public void SetUp() throws Exception {
        mAc = Harness.Start();
    }

    @Test
    public void InitActivatesAndFetchesCustomerInfo() {
        Harness.Game game = Harness.Init(mAc);
        assertEquals("init", game.mEvents.get(0));
        // Init reports success first, and the activate and kf requests follow in the background.
        // The wait also needs the first slot of SdkComm.Current_bm filled, because the assertions
        // below read values those answers set.
        Harness.Await(() -> PlatformServer.Requests("activate.do").size() == 1 && PlatformServer.Requests("kf.do").size() == 1
                && SdkComm.Current_bm != null && SdkComm.Current_bm[0] != null);
        assertEquals("800012345", SdkComm.Current_CustomerQq);
        // The activate request carries the app id that init was given, the same id that InitParams
        // receives in the next tests.
        assertEquals("10086", PlatformServer.Requests("activate.do").get(0).mData.optString("app_id"));
    }

    @Test
    public void ApplicationInitReadsPlatformConfig() throws Exception {
        M9SDK.getInstance().ApplicationInit(mAc.getApplication());
        // mInfo is private, so Harness.Get reads it by reflection; ApplicationInit must fill it
        // from the platform config with the GuanFang platform and non-null params.
        Object info = Harness.Get(PluginManger.GetInstance(), "mInfo");
        assertEquals(PlatformInfo.PlatForm.GuanFang, ((PlatformInfo) info).mPlatform);
        assertNotNull(((PlatformInfo) info).mParams);
    }

    @Test
    public void InitThroughListenerGivesInitSuccess() {
        Harness.Game game = new Harness.Game();
        M9SDK.getInstance().init(mAc, new InitParams("10086", "key-10086"), (SDKListener) game);
        Harness.Idle(600);
        assertEquals("init", game.mEvents.get(0));
        Harness.Await(() -> PlatformServer.Requests("kf.do").size() == 1);
    }

    @Test
    public void InitWithoutKeyFailsAndSendsNothing() {
        Harness.Game game = new Harness.Game();
        // An empty key fails init locally. The event is initFailed with 1 and -1 before the
        // message, and the same message is toasted. Requests(".do") matches every endpoint used
        // here, so its count of 0 means nothing was sent.
        M9SDK.getInstance().init(mAc, new InitParams("10086", ""), (SDKListener) game);
        Harness.Idle(2000);
        String msg = mAc.getString(R.string.m9_no_init_params_msg);
        assertEquals("initFailed:1:-1:" + msg, game.mEvents.get(0));
        assertEquals(msg, ShadowToast.getTextOfLatestToast());
        assertEquals(0, PlatformServer.Requests(".do").size());
    }

    @Test
    public void CallsBeforeInitShowTheNoInitTip() {
        M9SDK sdk = M9SDK.getInstance();
        sdk.login(mAc);
        sdk.logout(mAc);
        sdk.pay(mAc, new PayParams(), new GameRoleInfo());
        sdk.submitGameRoleInfo(mAc, new GameRoleInfo());
        sdk.exit(mAc);
        Harness.Idle(1000);
        // Five calls before init give five toasts, the last one the no-init tip, and they open no
        // dialog and send no request.
        assertEquals(5, ShadowToast.shownToastCount());
        assertEquals(mAc.getString(R.string.m9_tip_no_init), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, PlatformServer.Requests(".do").size());
    }

    /** Records which callback a request reached. */
    private static class Result implements IRequesCall {
        /**
         * It is volatile because a request thread may write it while Harness.Await polls it from
         * the test thread.
         */
        volatile String mWhat;

        public void OnApiSuccessCallback(int code, String msg, Map<String, Object> data) { mWhat = "ok:" + msg; }
        public void OnApiFailueCallback(int code, String msg, Map<String, Object> data) { mWhat = "api:" + code + ":" + msg; }
        public void OnUnKnowError(String msg) { mWhat = "unknown"; }
        public void OnNetWorkErrCallback() { mWhat = "net"; }
    }

    @Test
    public void RequestErrorsReachTheirCallbacks() {
        Harness.Init(mAc);
        Result api = new Result();
        RequestAction.Request_Login(mAc, "nobody1", "secret1", api);
        Harness.Await(() -> api.mWhat != null);
        // nobody1 has no account on the server, so the API answers failure code 1 with its
        // message, and OnApiFailueCallback runs rather than the network callback.
        assertEquals("api:1:账号或密码错误", api.mWhat);

        String port = System.getProperty("standin.port");
        // Binding port 0 yields a free port, and try-with-resources closes the socket at once. The
        // property then names a port nothing listens on, so the next login is refused.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            System.setProperty("standin.port", String.valueOf(closed.getLocalPort()));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        Result refused = new Result();
        RequestAction.Request_Login(mAc, "nobody1", "secret1", refused);
        // a connection that fails is a network error, tried three times 10 s apart
        Harness.Await(() -> refused.mWhat != null, 45000);
        // The original port is put back before the assertion, so later requests reach the server
        // again.
        System.setProperty("standin.port", port);
        assertEquals("net", refused.mWhat);
    }

    @Test
    public void BackToBackRequestsKeepTheirOwnEndpointAndParameters() {
        Harness.Init(mAc);
        // Waiting for kf.do first means init's own activate is already counted. That gives 1 + 10
        // = 11 activate requests, and 11 + 10 logins + 1 kf = the 22 awaited below.
        Harness.Await(() -> PlatformServer.Requests("kf.do").size() == 1);
        java.util.Set<String> sent = new java.util.HashSet<>();
        for (int i = 0; i < 10; i++) {
            RequestAction.Request_Active(mAc, new Result());
            RequestAction.Request_Login(mAc, "player" + i, "secret1", new Result());
            sent.add("player" + i);
        }
        Harness.Await(() -> PlatformServer.Requests(".do").size() == 22);
        assertEquals(11, PlatformServer.Requests("activate.do").size());
        java.util.Set<String> got = new java.util.HashSet<>();
        // Equal name sets show that each login went out with its own account name rather than a
        // neighbour's.
        for (PlatformServer.Request r : PlatformServer.Requests("login.do")) {
            got.add(r.mData.optString("account_name"));
        }
        assertEquals(sent, got);
    }

    @Test
    public void HttpErrorReachesNetworkCallbackAfterThreeTriesAndIsAskedAgainOnce() {
        PlatformServer.HttpStatus = 500;
        Harness.Init(mAc);
        // These calls add accountBaseInfo.do, and through the pay success event and closed order
        // HL1 also checkOrderStatus.do, to the failing requests that init started.
        SdkComm.ToGetBaseUserInfo(mAc, "100001", 0);
        M9SDK.getInstance().StartPaySuccessEvent();
        PayParams closed = new PayParams();
        closed.mSdkOrderId = "HL1";
        M9SDK.getInstance().OnPayClose(closed);
        Result net = new Result();
        RequestAction.Request_Login(mAc, "nobody1", "secret1", net);
        // the sender's three tries take 30 s; two rounds end by 60 s, when a third would begin
        long end = System.currentTimeMillis() + 68000;
        Harness.Await(() -> System.currentTimeMillis() > end, 75000);
        assertEquals("net", net.mWhat);
        // The login is reported once as a network error and never asked again, so it has 3 tries.
        // The four other endpoints are asked again once, so two rounds of three tries give 6 each.
        assertEquals(3, PlatformServer.Requests("login.do").size());
        for (String path : new String[]{"activate.do", "kf.do", "accountBaseInfo.do", "checkOrderStatus.do"}) {
            assertEquals(path, 6, PlatformServer.Requests(path).size());
        }
    }
}

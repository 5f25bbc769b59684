/*
 * Tests the game-facing calls after login. submitGameRoleInfo posts to the PlatformServer test
 * server's updateRole.do, logout clears user state and hides the float ball before exit, and the
 * M9SDK lifecycle methods pass through to PluginManger. SetUp resets state, initialises with the
 * Game recorder and logs player01 in, so every test begins with a signed-in user. Server traffic
 * is checked by polling PlatformServer.Requests with Harness.Await, which waits in real time while
 * running the looper.
 */
package com.galmelix.hlsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galmelix.hlsdk.comm.SdkComm;
import com.galmelix.hlsdk.entity.GameRoleInfo;
import com.galmelix.hlsdk.m9float.M9FloatManger;
import com.galmelix.hlsdk.manger.PluginManger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.PlatformServer;

/** Role reports, logout, exit and the lifecycle calls a game makes. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {
    private Activity mAc;
    private Harness.Game mGame;

    @Before
    public void SetUp() throws Exception {
        mAc = Harness.Start();
        mGame = Harness.Init(mAc);
        Harness.LoggedIn(mAc, mGame);
    }

    @Test
    public void RoleReportIsPosted() {
        // Constructor arguments as the assertions read them: id, name, level 12, server id 3,
        // server name, then report type 3.
        GameRoleInfo role = new GameRoleInfo("role-1", "勇者", 12, 3, "三服", 3);
        role.setVipLevel(2);
        M9SDK.getInstance().submitGameRoleInfo(mAc, role);
        Harness.Await(() -> PlatformServer.Requests("updateRole.do").size() == 1);
        JSONObject sent = PlatformServer.Requests("updateRole.do").get(0).mData;
        // Every value is sent as a string, so numbers are compared as text.
        assertEquals("3", sent.optString("data_type"));
        assertEquals("role-1", sent.optString("role_id"));
        assertEquals("勇者", sent.optString("role_name"));
        assertEquals("3", sent.optString("server_id"));
        assertEquals("12", sent.optString("role_level"));
        assertEquals("2", sent.optString("vip_level"));
        // account_id comes from the signed-in account, not from the role.
        assertEquals(SdkComm.Current_AccoutId, sent.optString("account_id"));
    }

    @Test
    public void CreateRoleWithoutNameIsHeldBackUntilTheNextReport() {
        M9SDK.getInstance().submitGameRoleInfo(mAc, new GameRoleInfo("0", "", 1, 3, "三服", 1));
        Harness.Idle(1000);
        // A type 1 report with an empty name sends nothing, even after a second of fake time.
        assertEquals(0, PlatformServer.Requests("updateRole.do").size());

        M9SDK.getInstance().submitGameRoleInfo(mAc, new GameRoleInfo("role-1", "勇者", 1, 3, "三服", 2));
        // The next named report, type 2, releases both: two requests arrive.
        Harness.Await(() -> PlatformServer.Requests("updateRole.do").size() == 2);
        Set<String> types = new HashSet<>();
        for (PlatformServer.Request r : PlatformServer.Requests("updateRole.do")) {
            types.add(r.mData.optString("data_type"));
            // Each request carries the new role's id, not the held report's "0"; a set is used so
            // arrival order does not matter.
            assertEquals("role-1", r.mData.optString("role_id"));
        }
        assertEquals(Set.of("1", "2"), types);

        // held back only once
        M9SDK.getInstance().submitGameRoleInfo(mAc, new GameRoleInfo("role-1", "勇者", 2, 3, "三服", 3));
        Harness.Await(() -> PlatformServer.Requests("updateRole.do").size() == 3);
        // Another 500 ms of fake time shows that no late copy of the held report follows.
        Harness.Idle(500);
        assertEquals(3, PlatformServer.Requests("updateRole.do").size());
    }

    @Test
    public void LogoutClearsUserAndFloatBallThenExit() {
        View ball = (View) Harness.Get(M9FloatManger.GetInstance(mAc), "mSmallFloat");
        // The ball is visible after login, before logout.
        assertEquals(View.VISIBLE, ball.getVisibility());
        SdkComm.Current_Mobile = "13800138000";
        SdkComm.Current_AlreadyReal = true;
        M9SDK.getInstance().logout(mAc);
        assertEquals("logout", mGame.mEvents.get(mGame.mEvents.size() - 1));
        // Mobile and real-name values set just before logout must be reset, and the ball hidden,
        // so nothing carries over to the next account.
        assertEquals("", SdkComm.Current_Mobile);
        assertFalse(SdkComm.Current_AlreadyReal);
        assertEquals(View.GONE, ball.getVisibility());

        M9SDK.getInstance().exit(mAc);
        // exit still reaches the game after logout.
        assertEquals("exit", mGame.mEvents.get(mGame.mEvents.size() - 1));
    }

    /** Records the lifecycle calls that reach it. */
    public static class Recorder extends PluginManger {
        final List<String> mCalls = new ArrayList<>();

        public void EventCreate(Activity a) { mCalls.add("create"); }
        public void EventStart(Activity a) { mCalls.add("start"); }
        public void EventRestart(Activity a) { mCalls.add("restart"); }
        public void EventResume(Activity a) { mCalls.add("resume"); }
        public void EventPause(Activity a) { mCalls.add("pause"); }
        public void EventStop(Activity a) { mCalls.add("stop"); }
        public void EventDestroy(Activity a) { mCalls.add("destroy"); }
        public void EventSaveInstanceState(Bundle b) { mCalls.add("save"); }
        public void EventActivityResult(Activity a, int req, int res, Intent data) { mCalls.add("result:" + req + ":" + res); }
        public void EventNewIntent(Intent i) { mCalls.add("intent"); }
    }

    @Test
    public void LifecycleCallsReachPluginManger() {
        Recorder recorder = new Recorder();
        // Installed through the static field so that M9SDK's lookup returns the recorder.
        Harness.SetStatic(PluginManger.class, "mInstance", recorder);
        M9SDK sdk = M9SDK.getInstance();
        sdk.onCreate(mAc);
        sdk.onStart(mAc);
        sdk.onRestart(mAc);
        sdk.onResume(mAc);
        sdk.onPause(mAc);
        sdk.onStop(mAc);
        sdk.onDestroy(mAc);
        sdk.onSaveInstanceState(new Bundle());
        sdk.onActivityResult(mAc, 7, 1, new Intent());
        sdk.onNewIntent(new Intent());
        // Each call must arrive exactly once and in order; onActivityResult(7, 1) shows up as
        // result:7:1.
        assertEquals(List.of("create", "start", "restart", "resume", "pause", "stop", "destroy", "save", "result:7:1", "intent"), recorder.mCalls);
    }
}

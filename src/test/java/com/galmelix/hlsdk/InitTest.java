package com.galmelix.hlsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galmelix.hlsdk.comm.SdkComm;
import com.galmelix.hlsdk.entity.InitParams;
import com.galmelix.hlsdk.listener.SDKListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
        Harness.Await(() -> PlatformServer.Requests("activate.do").size() == 1 && PlatformServer.Requests("kf.do").size() == 1
                && SdkComm.Current_bm != null && SdkComm.Current_bm[0] != null);
        assertEquals("800012345", SdkComm.Current_CustomerQq);
        assertEquals("10086", PlatformServer.Requests("activate.do").get(0).mData.optString("app_id"));
    }
}

/*
 * Checks the play-time limit on a logged-in session. SetUp makes the login answer turn the limit
 * on with a report interval of 2, and LimitManger then keeps a Timer whose task reports to
 * reportAccountTime.do. The tests do not wait minutes: they pull that task out of the Timer by
 * reflection and run it at once, after choosing the server's answer through ReportAction and
 * ReportMsg. TearDown stops the report so the timer does not carry into the next test.
 */
package com.galmelix.hlsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.galmelix.hlsdk.comm.SdkComm;
import com.galmelix.hlsdk.manger.LimitManger;
import com.galmelix.hlsdk.ui.ExitCutdownControl;
import com.galmelix.hlsdk.ui.IndependentRealDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Timer;
import java.util.TimerTask;

import standin.PlatformServer;

/** The play-time limit: reports, the real-name dialog, the exit countdown. */
@RunWith(RobolectricTestRunner.class)
public class LimitTest {
    private Activity mAc;
    private Harness.Game mGame;

    @Before
    public void SetUp() throws Exception {
        mAc = Harness.Start();
        mGame = Harness.Init(mAc);
        PlatformServer.LoginExtra.put("open_limit", 1);
        PlatformServer.LoginExtra.put("report_interval", 2);
        Harness.LoggedIn(mAc, mGame);
    }

    @After
    public void TearDown() {
        LimitManger.GetInstance().StopReport();
    }

    /** The report task that the limit's timer holds, or null when it is stopped. */
    private TimerTask ReportTask() {
        Timer timer = (Timer) Harness.Get(LimitManger.GetInstance(), "mReportTimer");
        if (timer == null) {
            return null;
        }
        // The JDK Timer keeps its tasks in a TaskQueue field named queue, whose array holds a heap
        // starting at index 1. Slot 1 is therefore the next task due, here the report task.
        Object queue = Harness.Get(timer, "queue");
        return ((TimerTask[]) Harness.Get(queue, "queue"))[1];
    }

    /** Runs the timer's next report and waits for its answer. */
    private void Report(int action, String msg) {
        PlatformServer.ReportAction = action;
        PlatformServer.ReportMsg = msg;
        // The count is taken first so the wait matches this report's request rather than an
        // earlier one. The task runs on the test thread, but its answer arrives later.
        int before = PlatformServer.Requests("reportAccountTime.do").size();
        ReportTask().run();
        Harness.Await(() -> PlatformServer.Requests("reportAccountTime.do").size() == before + 1);
        Harness.Await(() -> msg.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void ReportsEveryIntervalUntilTheNextLogin() throws Exception {
        TimerTask task = ReportTask();
        java.lang.reflect.Field period = TimerTask.class.getDeclaredField("period");
        period.setAccessible(true);
        // schedule() keeps a fixed-delay period as its negative
        assertEquals(2 * 60 * 1000L, Math.abs((long) period.get(task)));
        task.run();
        Harness.Await(() -> PlatformServer.Requests("reportAccountTime.do").size() == 1);
        assertEquals(SdkComm.Current_AccoutId, PlatformServer.Requests("reportAccountTime.do").get(0).mData.optString("account_id"));

        // A new login stops the running report, so no task is left in the timer.
        M9SDK.getInstance().login(mAc);
        assertNull(ReportTask());
    }

    @Test
    public void RealOrOfflineAsksRealNameThenReportsAgain() {
        // Answer 1 before real-naming stops the timer and opens IndependentRealDialog. Submitting
        // a name closes it and schedules a new report task.
        Report(1, "未实名账号游戏时间已到");
        assertNull(ReportTask());
        Dialog real = ShadowDialog.getLatestDialog();
        assertTrue(real instanceof IndependentRealDialog && real.isShowing());
        Harness.SubmitRealName(real);
        Harness.Await(() -> !real.isShowing());
        assertNotNull(ReportTask());

        // once real-named, the same answer ends the game
        Report(1, "今日游戏时间已到");
        assertNull(ReportTask());
        assertTrue(((Dialog) Harness.Get(ExitCutdownControl.getInstance(), "mDialog")).isShowing());
    }

    @Test
    public void OfflineCountsDownToExit() {
        Report(2, "今日游戏时间已到");
        Dialog exit = (Dialog) Harness.Get(ExitCutdownControl.getInstance(), "mDialog");
        assertTrue(exit.isShowing());
        int first = Integer.parseInt(Harness.Text(exit, R.id.m9_exit_cutdown_number));
        // The count starts at 60 and may already have ticked once, hence 59 or 60. Three seconds
        // of idle time lower it by 3, one per second.
        assertTrue(first == 59 || first == 60);
        Harness.Idle(3000);
        assertEquals(String.valueOf(first - 3), Harness.Text(exit, R.id.m9_exit_cutdown_number));
        assertNull(ReportTask());
        // the end of the countdown, or its button, ends the process: not run here
    }

    @Test
    public void ASecondCountdownReplacesTheFirstAndItsButtonEndsIt() {
        int[] first = {0};
        int[] second = {0};
        // The first callback never runs, not even after 61 s, longer than a full 60 s count, so
        // the second dialog replaced it. The second callback runs exactly once, from the commit
        // button, and not again when its count would have ended.
        ExitCutdownControl.getInstance().ShowDialog(mAc, () -> first[0]++);
        Harness.Idle(2000);
        ExitCutdownControl.getInstance().ShowDialog(mAc, () -> second[0]++);
        assertEquals(0, first[0]);
        Dialog exit = (Dialog) Harness.Get(ExitCutdownControl.getInstance(), "mDialog");
        Harness.Press(exit, R.id.m9_exit_commit);
        assertEquals(1, second[0]);
        Harness.Idle(61000);
        assertEquals(0, first[0]);
        assertEquals(1, second[0]);
    }
}

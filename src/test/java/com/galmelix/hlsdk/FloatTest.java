/*
 * Tests the floating ball that M9FloatManger shows after login: dragging and edge docking, tucking
 * away after idle time, the user-centre dialog and showFloatView. SetUp initialises the SDK and
 * waits for the first image in SdkComm.Current_bm. It then logs player01 in and reads the ball
 * view and its window LayoutParams by reflection, so the assertions watch the live position.
 * Touches go straight to the ball's image view, and Harness.Idle moves the fake main-looper clock
 * to run delayed work.
 */
package com.galmelix.hlsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.galmelix.hlsdk.comm.SdkComm;
import com.galmelix.hlsdk.m9float.M9FloatManger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The float ball after login, its user centre, and showFloatView. */
@RunWith(RobolectricTestRunner.class)
public class FloatTest {
    private Activity mAc;
    private View mBall;
    private WindowManager.LayoutParams mPos;
    private int mWidth;
    private int mHeight;

    @Before
    public void SetUp() throws Exception {
        mAc = Harness.Start();
        Harness.Game game = Harness.Init(mAc);
        // The user centre shows this bitmap later; Await runs the looper without moving the fake
        // clock.
        Harness.Await(() -> SdkComm.Current_bm != null && SdkComm.Current_bm[0] != null);
        Harness.LoggedIn(mAc, game);
        mBall = (View) Harness.Get(M9FloatManger.GetInstance(mAc), "mSmallFloat");
        mPos = (WindowManager.LayoutParams) Harness.Get(M9FloatManger.GetInstance(mAc), "mSmallParams");
        // Screen size in pixels, against which the edge positions are asserted.
        mWidth = mAc.getResources().getDisplayMetrics().widthPixels;
        mHeight = mAc.getResources().getDisplayMetrics().heightPixels;
    }

    /** A touch at a point of the screen, the finger 20 px into the ball. */
    private void Touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // offsetLocation shifts only the view-local coordinates, so getX/getY read 20 while
        // getRawX/getRawY keep the screen point; Touch(ACTION_DOWN, 150, 200) has raw (150, 200)
        // and local (20, 20).
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        e.offsetLocation(20 - x, 20 - y);
        // Dispatching to the image view skips the window, so the view's own touch handling is what
        // moves mPos.
        mBall.findViewById(R.id.m9_float_img).dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * One down, a midpoint move, a final move and an up; Drag(0, 0, 100, 50) passes through (50,
     * 25) to (100, 50).
     */
    private void Drag(float fromX, float fromY, float toX, float toY) {
        Touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        Touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        Touch(MotionEvent.ACTION_MOVE, toX, toY);
        Touch(MotionEvent.ACTION_UP, toX, toY);
    }

    /**
     * Read by reflection on each call so the assertions see the field's current value, which is
     * still null at the end of the docking test.
     */
    private Dialog Centre() {
        return (Dialog) Harness.Get(M9FloatManger.GetInstance(mAc), "mExCenterFloat");
    }

    @Test
    public void BallDocksToTheNearerEdgeAndTucksAway() {
        assertEquals(View.VISIBLE, mBall.getVisibility());
        assertNotNull(mBall.findViewById(R.id.m9_float_img));
        assertEquals(0, mPos.x);
        // The ball starts at the left edge, 200 px above the bottom of the screen.
        assertEquals(mHeight - 200, mPos.y);

        Touch(MotionEvent.ACTION_DOWN, 20, 300);
        Touch(MotionEvent.ACTION_MOVE, 150, 200);
        // A down at screen x 20 and a move to x 150 shift the ball by the same 130 px, from x 0 to
        // x 130.
        assertEquals(130, mPos.x);
        Touch(MotionEvent.ACTION_MOVE, mWidth - 60, 150);
        Touch(MotionEvent.ACTION_UP, mWidth - 60, 150);
        // Released near the right side, the ball snaps to screen width minus its own width, and y
        // is kept between the top bar and one ball width above the bottom.
        assertEquals(mWidth - mPos.width, mPos.x);
        assertTrue(mPos.y >= SdkComm.Current_TopBar && mPos.y <= mHeight - mPos.width);

        Drag(mWidth - 20, 150, 40, 100);
        // Released at x 40, on the left half, it docks back at x 0.
        assertEquals(0, mPos.x);

        Harness.Idle(4000);
        assertEquals(0, mPos.x);
        Harness.Idle(1100);
        // Still docked after 4 s at rest, it slides half its width off screen within another 1.1
        // s, so a 100 px ball ends at x -50.
        assertEquals(-mPos.width / 2, mPos.x);
        // a tap on the tucked ball brings it back before it opens anything
        Touch(MotionEvent.ACTION_DOWN, 5, 100);
        Touch(MotionEvent.ACTION_UP, 5, 100);
        assertEquals(0, mPos.x);
        assertEquals(null, Centre());
    }

    @Test
    public void TapOpensUserCentreUntilItsClose() {
        // Set before opening, so the centre must read these values when it shows.
        SdkComm.Current_Mobile = "13800138000";
        SdkComm.Current_AlreadyReal = true;
        Touch(MotionEvent.ACTION_DOWN, 10, 280);
        Touch(MotionEvent.ACTION_UP, 10, 280);
        // Runs posted UI work without moving the clock, so the dialog can show.
        Harness.Idle(0);
        Dialog centre = Centre();
        assertTrue(centre.isShowing());
        assertEquals("player01", Harness.Text(centre, R.id.m9_excenter_account));
        assertTrue(Harness.Text(centre, R.id.m9_excenter_mobile).contains("13800138000"));
        assertTrue(Harness.Text(centre, R.id.m9_excenter_real).contains(mAc.getString(R.string.m9_real_yes)));
        assertTrue(Harness.Text(centre, R.id.m9_excenter_qq).contains("800012345"));
        ImageView picture = centre.findViewById(R.id.m9_excenter_kfimg);
        // The picture is the same bitmap object loaded into Current_bm[0].
        assertEquals(SdkComm.Current_bm[0], ((BitmapDrawable) picture.getDrawable()).getBitmap());

        // while the centre is open the ball does not move
        Drag(10, 280, 200, 100);
        assertEquals(0, mPos.x);
        Harness.Press(centre, R.id.m9_excenter_close);
        assertFalse(centre.isShowing());
        // The same drag now moves the ball, and released at x 200 it docks at the right edge, so
        // 200 must lie past the middle of the test screen.
        Drag(10, 280, 200, 100);
        assertEquals(mWidth - mPos.width, mPos.x);

        // it shows fresh values when it opens again
        SdkComm.Current_Mobile = "13900139000";
        SdkComm.Current_AlreadyReal = false;
        // The ball is brought back to x 0 so the second tap starts from the same docked state as
        // the first.
        Drag(mWidth - 20, 100, 20, 100);
        Touch(MotionEvent.ACTION_DOWN, 10, 100);
        Touch(MotionEvent.ACTION_UP, 10, 100);
        Harness.Idle(0);
        assertTrue(Centre().isShowing());
        assertTrue(Harness.Text(Centre(), R.id.m9_excenter_mobile).contains("13900139000"));
        assertTrue(Harness.Text(Centre(), R.id.m9_excenter_real).contains(mAc.getString(R.string.m9_real_no)));
    }

    @Test
    public void ShowFloatViewShowsAndClosesTheBall() {
        M9SDK.getInstance().showFloatView(mAc, false);
        // false hides the ball as GONE and keeps the view, since the same object shows again
        // below.
        assertEquals(View.GONE, mBall.getVisibility());
        M9SDK.getInstance().showFloatView(mAc, true);
        assertEquals(View.VISIBLE, mBall.getVisibility());
        // Showing it again puts it back at the left edge.
        assertEquals(0, mPos.x);
    }

    @Test
    public void BallShowsOnTheActivityThatReplacedADestroyedOne() {
        // The replacement activity exists before the first one is destroyed, and only next is
        // passed to showFloatView.
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        new Instrumentation().callActivityOnDestroy(mAc);
        M9SDK.getInstance().showFloatView(next, true);
        View ball = (View) Harness.Get(M9FloatManger.GetInstance(next), "mSmallFloat");
        // The ball must be built on next, not on the destroyed activity.
        assertSame(next, ball.getContext());
        assertEquals(View.VISIBLE, ball.getVisibility());
    }
}

package com.ss.union.vapp.buoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.catgm.jjfxs.android.ohayoo.R;
import com.ss.union.game.sdk.LGSDK;
import com.ss.union.gamecommon.util.DensityUtils;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.sdk.base.SdkContext;
import com.ss.union.vapp.VAppUtils;

import org.cocos2dx.javascript.AppHost;
import org.cocos2dx.javascript.AppProcessRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import sdkserver.VAppRoutes;

@RunWith(AppProcessRunner.class)
public class FloatBallTest {
    /**
     * Not captured, so System.out is never swapped and no release is needed.
     */
    private final AppHost host = AppHost.start();
    private int fingerX;
    private int fingerY;

    /** After init, the ball shows as the SDK shows it after a login (SdkManager.onLoginSuccess). */
    private FloatBall showBallAfterInit() {
        host.call(AppHost.INIT_SDK);
        // Each of these loops polls at most 100 times 100 ms and falls through without failing.
        for (int i = 0; i < 100 && host.findView("lg_privacy_policy_agree") == null; i++) {
            host.settle(100);
        }
        host.call("tap lg_privacy_policy_agree");
        for (int i = 0; i < 100 && !LGSDK.isSdkInitSuccess(); i++) {
            host.settle(100);
        }
        FloatBall ball = new FloatBall();
        ball.show(host.activity(), new BuoyConfig());
        // Lets the show lay out, so the view's width and layoutParams are set before the test
        // reads them.
        idle(100);
        return ball;
    }

    private static void idle(long millis) {
        // Moves only the main looper's clock. It runs no hosted activities and doesn't wait in
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void touch(FloatBall ball, int action, int x, int y) {
        // Kept so later moves and the release continue from the last touch.
        fingerX = x;
        fingerY = y;
        ball.getView().dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** Takes the ball near its corner and drags it to about (x, y) of the screen, where the finger rests a moment. */
    private void grab(FloatBall ball, int x, int y) {
        // The down lands 10 px inside the ball's corner. The first move steps 20 px on each axis
        // from there before the jump to the target.
        touch(ball, MotionEvent.ACTION_DOWN, ball.layoutParams.x + 10, ball.layoutParams.y + 10);
        touch(ball, MotionEvent.ACTION_MOVE, fingerX + 20, fingerY + 20);
        touch(ball, MotionEvent.ACTION_MOVE, x + 10, y + 10);
        idle(50);
        // The same point again after 50 ms of looper time is the finger resting before the
        // release.
        touch(ball, MotionEvent.ACTION_MOVE, x + 10, y + 10);
    }

    private void letGo(FloatBall ball) {
        touch(ball, MotionEvent.ACTION_UP, fingerX, fingerY);
    }

    /** The hide area's window, if one is shown. */
    private TextView hideArea() {
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(host.activity().getWindowManager())).getViews()) {
            // The ball's root is also a NoScrollFrameLayout. The TextView as first child is what
            // tells the hide area apart.
            if (root instanceof NoScrollFrameLayout && ((ViewGroup) root).getChildAt(0) instanceof TextView) {
                return (TextView) ((ViewGroup) root).getChildAt(0);
            }
        }
        return null;
    }

    @Test
    public void letGoTheBallSnapsToTheNearerEdgeThenSinksIntoIt() {
        FloatBall ball = showBallAfterInit();
        int width = ball.getView().getWidth();
        int margin = DensityUtils.dp2px(host.activity(), 8);

        // The ball ends just left of the middle, so it snaps to the left margin (8 dp). Two
        // seconds later it sinks half its width past the edge at half alpha; a 48 px ball ends at
        // x = -24.
        grab(ball, ball.screenWidth / 2 - width, ball.screenHeight / 2);
        letGo(ball);
        idle(300);
        assertEquals(margin, ball.layoutParams.x);
        idle(2000);
        assertEquals(-width / 2, ball.layoutParams.x);
        assertEquals(0.5f, ball.layoutParams.alpha, 0);

        // Just right of the middle, so it snaps to screenWidth - width - margin. The grab has
        // brought alpha back to 1.
        grab(ball, ball.screenWidth / 2 + 10, ball.screenHeight / 3);
        letGo(ball);
        idle(300);
        assertEquals(ball.screenWidth - width - margin, ball.layoutParams.x);
        assertEquals(1f, ball.layoutParams.alpha, 0);
        idle(2000);
        assertEquals(ball.screenWidth - width / 2, ball.layoutParams.x);
    }

    /** The hide area shows while the ball is dragged, lit while the ball is over it; the ball hides only if let go there. */
    @Test
    public void theBallHidesOnlyWhenLetGoOverTheHideArea() {
        FloatBall ball = showBallAfterInit();

        grab(ball, 20, 20);
        // Unlit colour: the ball near the top-left corner is not over the hide area.
        assertEquals(Color.parseColor("#99000000"), ((GradientDrawable) hideArea().getBackground()).getColor().getDefaultColor());
        letGo(ball);
        idle(300);
        assertNull(hideArea());
        assertTrue(ball.getView().isAttachedToWindow());

        // This point, low and centred, lies over the hide area, which is shown lit below.
        grab(ball, ball.screenWidth / 2 - 24, ball.screenHeight - 130);
        assertEquals(Color.parseColor("#E6FF5B4C"), ((GradientDrawable) hideArea().getBackground()).getColor().getDefaultColor());
        letGo(ball);
        idle(300);
        assertNull(hideArea());
        assertFalse(ball.getView().isAttachedToWindow());
    }

    /** The first tap pulls the ball in from the screen's edge, the second opens the page that the game's config names. */
    @Test
    public void aSecondTapOnTheBallOpensTheConfiguredPage() {
        FloatBall ball = showBallAfterInit();
        View ballView = ball.getView().findViewById(R.id.lg_iv_ball);
        ballView.performClick();
        idle(300);
        // The first tap only pulls the ball in; no activity may start.
        assertNull(shadowOf(host.activity()).peekNextStartedActivity());
        ballView.performClick();
        assertTrue(host.settleUntil(() -> host.top() instanceof MobileActivity, 30000));
        assertEquals("https://u.sdk-host.example/vapp/index", host.top().getIntent().getStringExtra("extra_url"));
    }

    /** With ad vouchers the ball becomes a sector menu, opened and closed by taps; a voucher used rewards the game once. */
    @Test
    public void aTapOpensTheVoucherMenuWhoseVoucherRewardsOnce() {
        FloatBall ball = showBallAfterInit();
        // the user's vouchers, as the SDK reads them after a login
        VAppUtils.fetchAccountAdVolume(SdkContext.getContext());
        for (int i = 0; i < 100 && VAppUtils.getAdVolumeCount() == 0; i++) {
            host.settle(100);
        }
        final int[] rewards = {0};
        LGSDK.tryShowAdVolume(host.activity(), () -> rewards[0]++);
        View state = ball.getView().findViewById(R.id.lg_iv_ad_volume_state);
        View use = ball.getView().findViewById(R.id.lg_iv_ad_volume_use);
        idle(400);
        assertTrue(use.isShown());

        state.performClick();
        idle(300);
        assertFalse(use.isShown());
        state.performClick();
        idle(400);
        assertTrue(use.isShown());

        use.performClick();
        for (int i = 0; i < 100 && rewards[0] == 0; i++) {
            host.settle(100);
        }
        // A second tap on the used voucher must not reward again. The count drops by exactly one
        // from what the server granted.
        use.performClick();
        host.settle(300);
        assertEquals(1, rewards[0]);
        assertEquals(VAppRoutes.granted - 1, VAppUtils.getAdVolumeCount());
    }

    /** A turn of the screen reaches the ball's orientation listeners. */
    @Test
    public void aTurnOfTheScreenReachesTheBallsListeners() {
        FloatBall ball = showBallAfterInit();
        List<Integer> heard = new ArrayList<>();
        ((NoScrollFrameLayout) ball.getView()).addListener(heard::add);

        // the system turns the activity's configuration in place, then hands it to the window's views
        Resources resources = host.activity().getResources();
        Configuration turned = new Configuration(resources.getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The resources are updated first, so the configuration the view receives already reads
        // landscape.
        resources.updateConfiguration(turned, null);
        ball.getView().dispatchConfigurationChanged(resources.getConfiguration());

        assertEquals("[" + Configuration.ORIENTATION_LANDSCAPE + "]", heard.toString());
    }
}

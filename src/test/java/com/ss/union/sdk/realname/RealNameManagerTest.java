package com.ss.union.sdk.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.game.sdk.SdkConfigHolder;
import com.ss.union.login.sdk.LGException;
import com.ss.union.login.sdk.api.LoginPresenterTest;
import com.ss.union.login.sdk.callback.LGRealNameAuthCallback;
import com.ss.union.sdk.realname.callback.LGCheckDeviceRealNameCallback;
import com.ss.union.sdk.realname.model.AntiAddiInfo;

import org.cocos2dx.javascript.AppHost;
import org.cocos2dx.javascript.AppProcessRunner;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

@RunWith(AppProcessRunner.class)
public class RealNameManagerTest {
    /**
     * Born in 1990, this person is an adult on any day the test runs.
     */
    private static final String ADULT = idNumber(LocalDate.of(1990, 3, 7));

    private final AppHost host = AppHost.start().capture();
    /** What the game's callbacks heard: real-name results and anti-addiction triggers (errno/minutes left). */
    private final List<String> heard = new ArrayList<>();

    @After
    public void release() {
        host.release();
    }

    /** An id number, with its check digit, of someone born on the given day. */
    private static String idNumber(LocalDate birth) {
        // 17 digits: a 6-digit region code, the birth date as yyyyMMdd, then a 3-digit sequence.
        String body = "110101" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * weights[i];
        }
        // The weighted sum mod 11 picks the check character. For ADULT the sum is 174, 174 % 11 =
        // 9, and the character is '3', giving 110101199003071233.
        return body + "10X98765432".charAt(sum % 11);
    }

    private void listenToAntiAddiction() {
        // Each trigger is recorded as errno/minutes left.
        LGSDK.getRealNameManager().setAntiAddictionGlobalCallback(result -> heard.add(result.errno + "/" + result.canPlayTime));
    }

    /** Opens the real-name screen as the game does. */
    private void realNameAuth() {
        LGSDK.getRealNameManager().realNameAuth(host.activity(), new LGRealNameAuthCallback() {
            @Override
            public void onSuccess(boolean isIdentifyValidated, boolean isAdult) {
                heard.add("success " + isIdentifyValidated + " " + isAdult);
            }

            @Override
            public void onFail(LGException e) {
                heard.add("fail " + e.getError_code());
            }
        });
    }

    private void fillIn(String idNumber) {
        assertTrue("no real-name form", host.settleUntil(() -> host.findView("lg_rl_card_et") != null, 30000));
        host.call("type lg_rl_name_et 张三");
        host.call("type lg_rl_card_et " + idNumber);
    }

    private String checkDeviceRealName() {
        // The callback needs an effectively final holder. null means it has not answered yet.
        final String[] answer = {null};
        LGSDK.getRealNameManager().checkDeviceRealName(new LGCheckDeviceRealNameCallback() {
            @Override
            public void onSuc(boolean isRealName, boolean isAdult) {
                answer[0] = isRealName + " " + isAdult;
            }

            @Override
            public void onFail(int code, String message) {
                answer[0] = "fail " + code;
            }
        });
        assertTrue(host.settleUntil(() -> answer[0] != null, 30000));
        return answer[0];
    }

    private static void play(Duration time) {
        // Moves the main looper's clock forward so any timed checks that fall due run, which
        // stands in for playing that long.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** The game's own start (no SDK login): the device is checked, a malformed number refused, an adult verified. */
    @Test
    public void aMalformedIdNumberShowsTheErrorAndAnAdultPlaysWithoutLimit() {
        host.initSdk();
        listenToAntiAddiction();
        // the init's device check found the device unverified and started the count
        assertTrue(host.settleUntil(() -> !SdkConfigHolder.getInstance().getAntiAddiInfo().isEmpty(), 30000));
        assertEquals("false false", checkDeviceRealName());

        // the game may let the player close the screen
        realNameAuth();
        assertTrue(host.settleUntil(() -> host.findView("lg_rl_close") != null, 30000));
        host.call("tap lg_rl_close");
        // Closing the screen answers the game with -1004.
        assertEquals("[fail -1004]", heard.toString());
        heard.clear();

        realNameAuth();
        // This is ADULT with 'A' in place of its check digit '3'.
        fillIn("11010119900307123A");
        TextView error = host.findView("lg_card_error_tv");
        assertEquals("填写格式不正确", error.getText().toString());
        // Submit stays disabled while the format error is shown.
        assertFalse(host.findView("lg_submit_fl").isEnabled());

        host.call("type lg_rl_card_et " + ADULT);
        host.call("tap lg_submit_fl");
        assertTrue(host.settleUntil(() -> !heard.isEmpty(), 30000));
        assertEquals("[success true true]", heard.toString());
        assertEquals("true true", checkDeviceRealName());

        // a verified adult's play is not counted
        play(Duration.ofHours(3));
        assertEquals("[success true true]", heard.toString());
        realNameAuth();
        // For an already verified adult, another call answers -5001 at once.
        assertEquals("[success true true, fail -5001]", heard.toString());
        // a game may pass no callback
        LGSDK.getRealNameManager().realNameAuth(host.activity(), null);
        // A null callback must neither throw nor record anything.
        assertEquals("[success true true, fail -5001]", heard.toString());
    }

    /** A minor is warned at 30 and 15 minutes left and told when the time is up; time in the background is not counted. */
    @Test
    public void aMinorsPlayTimeRunsOut() throws Exception {
        host.initSdk();
        listenToAntiAddiction();
        assertTrue(host.settleUntil(() -> !SdkConfigHolder.getInstance().getAntiAddiInfo().isEmpty(), 30000));
        realNameAuth();
        // Always 12 years old relative to today, so the account counts as a minor.
        fillIn(idNumber(LocalDate.now().minusYears(12)));
        host.call("tap lg_submit_fl");
        assertTrue(host.settleUntil(() -> !heard.isEmpty(), 30000));
        assertEquals("[success true false]", heard.toString());
        heard.clear();

        // the day's 90 minutes: the first warning comes with 30 minutes left
        play(Duration.ofMinutes(50));
        for (int second = 0; heard.isEmpty() && second < 2400; second++) {
            play(Duration.ofSeconds(1));
        }
        assertEquals("[-5005/30]", heard.toString());

        host.background();
        // what is left is kept in minutes, as the server gives it
        assertEquals(29, AntiAddiInfo.fromJson(new JSONObject(SdkConfigHolder.getInstance().getAntiAddiInfo())).remainingTime);
        // Two hours in the background bring no trigger.
        play(Duration.ofHours(2));
        assertEquals("[-5005/30]", heard.toString());

        host.foreground();
        play(Duration.ofMinutes(29));
        assertEquals("[-5005/30, -5005/15]", heard.toString());
        play(Duration.ofMinutes(1));
        assertEquals("[-5005/30, -5005/15, -5001/0]", heard.toString());
    }

    /** After an SDK login the account is counted; its owner's verification as an adult ends the count. */
    @Test
    public void aGuestIsCountedAfterLoginUntilVerified() {
        LoginPresenterTest.loginAsGuest(host);
        listenToAntiAddiction();
        assertTrue(host.settleUntil(() -> !SdkConfigHolder.getInstance().getAntiAddiInfo().isEmpty(), 30000));
        // 61 minutes pass the 60 at which the 30-minute warning is due.
        play(Duration.ofMinutes(61));
        assertEquals("[-5005/30]", heard.toString());

        // a guest is first offered to log into a verified account, or to go on to the form
        realNameAuth();
        // Tapping this button skips the offer and goes on to the form.
        assertTrue(host.settleUntil(() -> host.findView("lg_sdk_common_weakness_btn") != null, 30000));
        host.call("tap lg_sdk_common_weakness_btn");
        fillIn(ADULT);
        host.call("tap lg_submit_fl");
        assertTrue(host.settleUntil(() -> heard.size() > 1, 30000));
        assertEquals("[-5005/30, success true true]", heard.toString());
        // After verification as an adult, another hour brings no trigger.
        play(Duration.ofHours(1));
        assertEquals("[-5005/30, success true true]", heard.toString());
    }
}

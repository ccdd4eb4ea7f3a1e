/*
 * Tests the high-quality video share against the test server. init lists one video in VideoRoutes,
 * starts the SDK, installs the video app and stores a grant with open id, token and scopes under
 * third_party_scope. share starts the share and, if no answer came before the preview opened, taps
 * the given view and waits for the answer. sharesLeft reads the SDK's stored share_count, or -1 if
 * none is stored. The tests cover one success lowering the count from 3 to 2, the end of the daily
 * count, and a preview started with no video config.
 */
package com.ss.union.sdk.video.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.catgm.jjfxs.android.ohayoo.R;
import com.ss.union.game.sdk.LGSDK;
import com.ss.union.game.sdk.SdkManager;
import com.ss.union.gamecommon.network.HttpClient;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.activity.VideoPreviewActivity;
import com.ss.union.sdk.videoshare.DouYinShareTest;
import com.ss.union.sdk.videoshare.callback.LGHighQualityVideoShareCallback;

import org.cocos2dx.javascript.AppHost;
import org.cocos2dx.javascript.AppProcessRunner;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import sdkserver.InitRoutes;
import sdkserver.VideoRoutes;

@RunWith(AppProcessRunner.class)
public class HiQVideoPreviewFragmentTest {
    private final AppHost host = AppHost.start().capture();
    private final List<String> heard = new ArrayList<>();
    private final LGHighQualityVideoShareCallback callback = new LGHighQualityVideoShareCallback() {
        @Override
        public void onSuccess() {
            heard.add("suc");
        }

        @Override
        public void onFail(int code, String message) {
            heard.add("fail " + code);
        }
    };

    /** The game's config lists one high-quality video, then the SDK starts with the video app authorized. */
    private void init() throws Exception {
        VideoRoutes.videos.put(new JSONObject().put("video_id", 7)
                .put("video_url", HttpClient.baseUrl + "/videos/7.mp4").put("cover_image", HttpClient.baseUrl + "/videos/7.png"));
        host.initSdk();
        DouYinShareTest.installVideoApp();
        // a login with the video app left the account's open id and token, and the scopes the app granted
        SdkManager.getInstance().getPreferences().edit().putString("third_party_scope", new JSONObject()
                .put("open_id", "dy-open-1").put("auto_login_token", "dy-token-1")
                .put("third_party_scope", new JSONArray().put("user_info").put("video.create")).toString()).commit();
    }

    @After
    public void release() {
        host.release();
    }

    private void share(String tap) {
        int before = heard.size();
        LGSDK.highQualityVideoShare(host.activity(), callback);
        // The share can end before any preview shows, so either outcome ends the wait.
        VideoPreviewFragmentTest.await(host, () -> heard.size() > before || host.top() instanceof VideoPreviewActivity);
        // The preview's view is tapped only when no answer has come yet.
        if (heard.size() == before) {
            host.call("tap " + tap);
            VideoPreviewFragmentTest.await(host, () -> heard.size() > before);
        }
    }

    private static int sharesLeft() {
        return SdkManager.getInstance().getPreferences().getInt("share_count", -1);
    }

    @Test
    public void aHighQualityVideoIsShared() throws Exception {
        init();
        // After init, three shares are left.
        assertEquals(3, sharesLeft());

        share("share");

        assertEquals("[suc]", heard.toString());
        // The count falls after the success callback, so it is waited for instead of asserted at
        // once.
        VideoPreviewFragmentTest.await(host, () -> sharesLeft() == 2);
    }

    @Test
    public void sharesEndWithTheDailyCount() throws Exception {
        // Set before init so the server's init answer carries a daily count of 1.
        InitRoutes.dailyShareCount = 1;
        init();
        // the SDK's count can be ahead of the server's (it resets it each new day it starts)
        SharedPreferences prefs = SdkManager.getInstance().getPreferences();
        prefs.edit().putInt("share_count", 2).commit();

        // Closing the preview answers -2 and uses no share; the next share succeeds and the one
        // after it is refused with 30000.
        share("image_close");
        share("share");
        share("share");
        // Once the stored count reaches 0, the last share starts with none left and is refused as
        // well.
        VideoPreviewFragmentTest.await(host, () -> sharesLeft() == 0);
        share("share");

        assertEquals("[fail -2, suc, fail 30000, fail 30000]", heard.toString());
    }

    /** A preview given no video's config still ends with the user's answer. */
    @Test
    public void aPreviewWithoutAConfigClosesWithTheAnswer() {
        host.initSdk();
        // Share type 2, with no video config in the intent.
        Intent intent = new Intent().putExtra(MobileActivity.BUNDLE_SHARE_TYPE, 2);
        VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup().get();

        preview.findViewById(R.id.image_close).performClick();

        assertTrue(preview.isFinishing());
        // The preview hands the same -2 back in its result intent under error_code.
        assertEquals(-2, shadowOf(preview).getResultIntent().getIntExtra("error_code", 0));
    }
}

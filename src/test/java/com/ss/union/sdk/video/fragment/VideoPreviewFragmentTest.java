/*
 * Tests the quick share to the video app. Each test starts with an initialized SDK. quickShare
 * passes one file path and waits until either the callback has answered or the preview is on top;
 * tap presses a view of the preview and waits for a new answer. aQuickShareUploadsTheVideo checks
 * that a share from the preview succeeds and that the server got the file's exact bytes under the
 * account's open id. aQuickShareFailsAsTheCodeSays checks the failure code for each case. await is
 * shared with the high-quality share test.
 */
package com.ss.union.sdk.video.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.game.sdk.SdkManager;
import com.ss.union.login.sdk.activity.VideoPreviewActivity;
import com.ss.union.sdk.videoshare.DouYinShareTest;
import com.ss.union.sdk.videoshare.callback.LGDouYinShareCallback;
import com.ss.union.sdk.videoshare.dto.LGDouYinShareDTO;
import com.ss.union.sdk.videoshare.result.LGDouYinShareResult;

import org.cocos2dx.javascript.AppHost;
import org.cocos2dx.javascript.AppProcessRunner;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import sdkserver.VideoRoutes;

@RunWith(AppProcessRunner.class)
public class VideoPreviewFragmentTest {
    private final AppHost host = AppHost.start().capture();
    private final List<String> heard = new ArrayList<>();
    private final LGDouYinShareCallback callback = new LGDouYinShareCallback() {
        @Override
        public void onSuc(LGDouYinShareResult result) {
            heard.add("suc " + result.getErrNo());
        }

        @Override
        public void onFail(LGDouYinShareResult result) {
            heard.add("fail " + result.getErrNo() + " " + result.getErrMsg());
        }

        @Override
        public void onSaveAlbum(ArrayList<String> paths) {
        }
    };

    static void await(AppHost host, BooleanSupplier condition) {
        // Fails the test if the condition does not hold within the settle limit of 30000.
        assertTrue(host.settleUntil(condition, 30000));
    }

    @Before
    public void init() {
        host.initSdk();
    }

    @After
    public void release() {
        host.release();
    }

    private void quickShare(File video) {
        LGDouYinShareDTO dto = new LGDouYinShareDTO();
        dto.pathList.add(video.getPath());
        int before = heard.size();
        LGSDK.quickShareToDouYin(host.activity(), dto, callback);
        // A share refused at once never opens the preview, so either outcome ends the wait.
        await(host, () -> heard.size() > before || host.top() instanceof VideoPreviewActivity);
    }

    private void tap(String id) {
        int before = heard.size();
        host.call("tap " + id);
        await(host, () -> heard.size() > before);
    }

    @Test
    public void aQuickShareUploadsTheVideo() throws Exception {
        DouYinShareTest.installVideoApp();
        File clip = new File(host.activity().getFilesDir(), "clip.mp4");
        // Written to the app's files dir so the shared path holds real bytes, which are compared
        // with the upload below.
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        // an earlier grant kept without its scopes is asked again
        SdkManager.getInstance().getPreferences().edit().putString("third_party_scope", "{\"third_party_scope\":null}").commit();

        quickShare(clip);
        tap("share");

        // the preview had the video app authorize the game, then logged in with the grant
        assertEquals("[suc 0]", heard.toString());
        // The open id that the grant's login stored is the key the server files the upload under.
        String openId = new JSONObject(SdkManager.getInstance().getPreferences().getString("third_party_scope", "")).getString("open_id");
        // The upload may arrive later than the callback, so it is awaited.
        await(host, () -> VideoRoutes.uploads.containsKey(openId));
        assertArrayEquals(Files.readAllBytes(clip.toPath()), VideoRoutes.uploads.get(openId));
    }

    @Test
    public void aQuickShareFailsAsTheCodeSays() throws Exception {
        File clip = new File(host.activity().getFilesDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[]{1});
        File notAVideo = new File(host.activity().getFilesDir(), "clip.txt");
        Files.write(notAVideo.toPath(), new byte[]{1});

        // Before installVideoApp this share fails with -1001.
        quickShare(clip);
        DouYinShareTest.installVideoApp();
        // A .txt path fails with -1004; the .mp4 then reaches the preview, where closing answers
        // -2 with its message.
        quickShare(notAVideo);
        quickShare(clip);
        tap("image_close");

        assertEquals("[fail -1001 null, fail -1004 null, fail -2 您已取消分享]", heard.toString());
    }
}

/*
 * Drives LGSDK.douYinShare end to end under Robolectric with an initialised SDK, and records each
 * callback as a short string in heard so a test can assert the whole sequence at once. share fills
 * a DTO with the host activity and the given paths, calls the SDK, and pumps the looper until a
 * final success or failure arrives. installVideoApp and video set up the installed package and the
 * files that the share reads.
 */
package com.ss.union.sdk.videoshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.sdk.videoshare.callback.LGDouYinShareCallback;
import com.ss.union.sdk.videoshare.dto.LGDouYinShareDTO;
import com.ss.union.sdk.videoshare.result.LGDouYinShareResult;
import com.ss.union.sdk.videoshare.service.ScreenRecordController;

import org.cocos2dx.javascript.AppHost;
import org.cocos2dx.javascript.AppProcessRunner;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(AppProcessRunner.class)
public class DouYinShareTest {
    private final AppHost host = AppHost.start().capture();
    /**
     * Callback log in arrival order, holding 'suc N', 'fail N' or 'album <first path>', where N is
     * the result's errNo.
     */
    private final List<String> heard = new ArrayList<>();
    private final LGDouYinShareCallback callback = new LGDouYinShareCallback() {
        @Override
        public void onSuc(LGDouYinShareResult result) {
            heard.add("suc " + result.getErrNo());
        }

        @Override
        public void onFail(LGDouYinShareResult result) {
            heard.add("fail " + result.getErrNo());
        }

        @Override
        public void onSaveAlbum(ArrayList<String> paths) {
            // Only the first path is kept; the second test reads it back by stripping the
            // 6-character 'album ' prefix.
            heard.add("album " + paths.get(0));
        }
    };

    @Before
    public void init() {
        host.initSdk();
    }

    @After
    public void release() {
        host.release();
    }

    /**
     * Registers a package with the shadow package manager under the name the share looks for:
     * before this call checkSupDouYinShare returns false, after it true, as the first test
     * asserts.
     */
    public static void installVideoApp() {
        PackageInfo app = new PackageInfo();
        app.packageName = "com.ss.android.ugc.aweme";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    static File video(String path) throws Exception {
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Eight fixed header bytes, so the file exists and has content.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        return file;
    }

    private void share(String... paths) {
        LGDouYinShareDTO dto = new LGDouYinShareDTO();
        dto.activity = host.activity();
        for (String path : paths) {
            dto.pathList.add(path);
        }
        int before = heard.size();
        LGSDK.douYinShare(callback, dto);
        // For a recorded video an album entry comes before the final result, so waiting only for
        // the list to grow would return early. The wait ends on the first new entry that is not an
        // album notice, or after 30 s of real time; the returned boolean is not checked.
        host.settleUntil(() -> heard.size() > before && !heard.get(heard.size() - 1).startsWith("album"), 30000);
    }

    @Test
    public void aVideoIsSharedThroughTheVideoApp() throws Exception {
        String clip = video(host.activity().getFilesDir() + "/clip.mp4").getPath();
        assertFalse(LGSDK.checkSupDouYinShare(host.activity()));
        share(clip);

        installVideoApp();
        assertTrue(LGSDK.checkSupDouYinShare(host.activity()));
        share(clip);

        // Without the app installed the share fails with -1001, and the same clip succeeds once
        // the package exists.
        assertEquals("[fail -1001, suc 0]", heard.toString());
    }

    @Test
    public void theRecordedVideoGoesToTheAlbumFirst() throws Exception {
        installVideoApp();
        // An empty path list is expected to fail with -1003, and a path to a file that was never
        // written with -1004.
        share();
        share(host.activity().getFilesDir() + "/none.mp4");
        // A file at the recorder's own output path goes a different way: it is moved into the
        // camera album first and reported through onSaveAlbum.
        File recorded = video(ScreenRecordController.getRecordPath());
        share(recorded.getPath());

        assertEquals("fail -1003", heard.get(0));
        assertEquals("fail -1004", heard.get(1));
        assertTrue(heard.get(2), heard.get(2).startsWith("album ") && heard.get(2).contains("/DCIM/Camera/"));
        assertEquals("suc 0", heard.get(3));
        assertFalse(recorded.exists());
        // substring(6) drops 'album ', so 'album /x/DCIM/Camera/a.mp4' gives
        // '/x/DCIM/Camera/a.mp4', which must exist after the move.
        assertTrue(new File(heard.get(2).substring(6)).exists());
    }
}

/*
 * Drives the download manager the way a promotion's download button does. An id is bound to a URL
 * and a Recorder, then the download is started, paused, resumed and awaited. A second id bound to
 * a missing file must fail. Recorder implements d and writes each callback except progress into
 * the shared events list, which await polls. The finished event carries the file's length, so the
 * full SIZE bytes can be asserted. The local server sets the served file's length from the URL's
 * size parameter.
 */
package com.ss.union.sdk.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ss.android.c.a.d.a_2;
import com.ss.android.c.a.d.c;
import com.ss.android.c.a.d.d;
import com.ss.union.game.sdk.LGSDK;
import com.ss.union.sdk.common.data.CrossPromotionStore;

import org.cocos2dx.javascript.AppHost;
import org.cocos2dx.javascript.AppProcessRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import sdkserver.SdkServer;

@RunWith(AppProcessRunner.class)
public class DownloadManagerTest {
    /**
     * Length in bytes asked of the server and expected of the finished file.
     */
    private static final int SIZE = 8_000_000;

    private final AppHost host = AppHost.start();
    private final List<String> events = new ArrayList<>();

    private class Recorder implements d {
        public void onIdle() { events.add("idle"); }
        public void onDownloadStart(c model, a_2 controller) { events.add("start"); }
        /**
         * Progress is not recorded, so the expected list does not depend on timing.
         */
        public void onDownloadActive(com.ss.android.c.a.e.c info, int percent) { }
        public void onDownloadPaused(com.ss.android.c.a.e.c info, int percent) { events.add("paused"); }
        public void onDownloadFailed(com.ss.android.c.a.e.c info) { events.add("failed"); }
        public void onInstalled(com.ss.android.c.a.e.c info) { events.add("installed"); }
        public void onDownloadFinished(com.ss.android.c.a.e.c info) { events.add("finished " + info.file.length()); }
    }

    /**
     * Polls at most 200 × 100 ms, twenty seconds. It returns quietly if the event never comes, and
     * the list assertion then fails.
     */
    private void await(String event) {
        for (int i = 0; i < 200 && !events.contains(event); i++) {
            host.settle(100);
        }
    }

    /** A promotion's download button, as the float view and the announcement use it: bind, then start, pause, go on. */
    @Test
    public void aPromotedAppLandsInTheAppsFilesThroughAPause() throws Exception {
        host.call(AppHost.INIT_SDK);
        host.call("tap lg_privacy_policy_agree");
        for (int i = 0; i < 200 && !LGSDK.isSdkInitSuccess(); i++) {
            host.settle(100);
        }
        Activity activity = host.activity();
        DownloadManager downloads = DownloadManager.getInstance();
        // nothing starts before a bind, and an unknown pause is ignored
        downloads.download(activity, 7, 3, 7, -1, "", "com.example.game");
        downloads.pauseDownload(7);

        String url = SdkServer.start().url() + "/download/game.apk?size=" + SIZE;
        downloads.bindDownload(activity, 7, url, "com.example.game", "Game", null, new Recorder());
        downloads.download(activity, 7, 3, 7, -1, "", "com.example.game");
        // Paused right after starting; await blocks until the paused callback arrives.
        downloads.pauseDownload(7);
        await("paused");
        // Calling download again with the same id resumes and reports start a second time.
        downloads.download(activity, 7, 3, 7, -1, "", "com.example.game");
        await("finished " + SIZE);
        // The unbound download and pause at the top add no events, so the list opens with idle and
        // the first start.
        assertEquals("[idle, start, paused, start, finished " + SIZE + "]", events.toString());
        File file = new File(activity.getFilesDir(), "downloads/game.apk");
        // The file lands under files/downloads with the URL's file name, and only the start of its
        // content is checked.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").startsWith("game.apkgame.apk"));
        // what the download's events are reported with
        assertEquals(3, CrossPromotionStore.getInstance(activity).queryDownloadEvent(7).gameId);

        events.clear();
        downloads.bindDownload(activity, 8, SdkServer.start().url() + "/download/missing.apk", "com.example.other", "Other", null, new Recorder());
        downloads.download(activity, 8, 3, 8, -1, "", "com.example.other");
        await("failed");
        assertEquals("[idle, start, failed]", events.toString());
        // The failed download leaves no file behind.
        assertFalse(new File(activity.getFilesDir(), "downloads/missing.apk").exists());
    }
}

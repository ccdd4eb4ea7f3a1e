/*
 * Drives the cross-promotion floating window inside a hosted app process. initWithPromotions gives
 * the fake SDK server, for each game name, a video route, a 64 KiB package route and one promotion
 * entry. It then inits the SDK, taps the privacy agree button and polls until init succeeds and
 * the store reports a stored video. The tests run the CREATE and DESTROY commands on the host and
 * read the download button's text, or drive the video player and the store directly. The last test
 * puts its own entry into InitRoutes.promotions before initWithPromotions adds more.
 */
package com.ss.union.gamecommon.floatUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.widget.TextView;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.sdk.base.SdkContext;
import com.ss.union.sdk.common.data.CrossPromotionStore;
import com.ss.union.sdk.views.GVideoPlayLayoutTextureView;

import org.cocos2dx.javascript.AppHost;
import org.cocos2dx.javascript.AppProcessRunner;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;

import sdkserver.InitRoutes;
import sdkserver.SdkServer;

@RunWith(AppProcessRunner.class)
public class FloatWindowTest {
    /**
     * CREATE and DESTROY are host commands that call the named LGSDK methods, with the trailing
     * arguments passed as given; the tests pair them to open and then remove the window.
     */
    private static final String CREATE = "com.ss.union.game.sdk.LGSDK create 0 0";
    private static final String DESTROY = "com.ss.union.game.sdk.LGSDK destroy";

    /** The server promotes these games (each with its video and its package), then the game inits the SDK, which keeps the videos. */
    private static AppHost initWithPromotions(String... games) throws Exception {
        AppHost host = AppHost.start();
        SdkServer server = SdkServer.start();
        for (int i = 0; i < games.length; i++) {
            // Each game's video body is just its name in UTF-8, so "seven" serves a 5-byte file.
            final byte[] content = games[i].getBytes("UTF-8");
            server.route("/material/" + games[i] + ".mp4", request -> content);
            server.route("/apk/" + games[i] + ".apk", request -> new byte[64 * 1024]);
            // rec_id counts from 1 in the order the names are given, and btn_text is the download
            // label followed by the game name, which the tests compare against the button.
            InitRoutes.promotions.put(new JSONObject().put("rec_id", i + 1).put("game_name", games[i])
                    .put("pkg_name", "com.example." + games[i]).put("video_url", server.url() + "/material/" + games[i] + ".mp4")
                    .put("download_url", server.url() + "/apk/" + games[i] + ".apk").put("btn_text", "下载" + games[i])
                    .put("btn_text_color", "#FFFFFF").put("btn_background_color", "#FF9900"));
        }
        // the device plays any video file
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        host.call(AppHost.INIT_SDK);
        // The privacy screen may appear only after the looper has run, so this polls up to 100
        // rounds of 100 ms, about 10 s, for its agree button before tapping it.
        for (int i = 0; i < 100 && host.findView("lg_privacy_policy_agree") == null; i++) {
            host.settle(100);
        }
        host.call("tap lg_privacy_policy_agree");
        CrossPromotionStore store = CrossPromotionStore.getInstance(RuntimeEnvironment.getApplication());
        // The wait ends once init has succeeded and countVideoDownloaded(games.length) is
        // non-zero. After 100 rounds it gives up silently, so a later assertion is what fails.
        for (int i = 0; i < 100 && (!LGSDK.isSdkInitSuccess() || store.countVideoDownloaded(games.length) == 0); i++) {
            host.settle(100);
        }
        return host;
    }

    @Test
    public void createShowsThePromotedGameWhoseDownloadRunsAndDestroyRemovesIt() throws Exception {
        AppHost host = initWithPromotions("seven");

        host.call(CREATE);
        // With a single promotion, create has only one game to show, so the button carries its
        // download text.
        TextView button = host.findView("tv_game_download");
        assertEquals("下载seven", button.getText().toString());

        // The click goes to the window's root view, not to the button. The loop then waits for the
        // label to change to the install text once the 64 KiB package has downloaded.
        button.getRootView().performClick();
        for (int i = 0; i < 100 && !button.getText().toString().equals("安装"); i++) {
            host.settle(100);
        }
        assertEquals("安装", button.getText().toString());
        // After the finished download, the store holds status 3 for the current promotion.
        assertEquals(3, CrossPromotionStore.getInstance(RuntimeEnvironment.getApplication()).getCrossPromotion().getStatus());

        host.call(DESTROY);
        assertNull(host.findView("tv_game_download"));
    }

    /** Each window shows the promotion shown least often so far. */
    @Test
    public void theNextWindowPromotesTheGameShownLeast() throws Exception {
        AppHost host = initWithPromotions("one", "two");

        host.call(CREATE);
        assertEquals("下载one", host.<TextView>findView("tv_game_download").getText().toString());
        host.call(DESTROY);
        // After the first window, "one" has been shown once and "two" never, so the second create
        // picks "two".
        host.call(CREATE);
        assertEquals("下载two", host.<TextView>findView("tv_game_download").getText().toString());
    }

    /** The window's player given a video it can't play once its texture is up, then the texture goes. */
    @Test
    public void aVideoThatCannotPlayLeavesNothingToStopWhenTheTextureGoes() throws Exception {
        // This test skips the host and the SDK init; it sets only the context, so the player can
        // be built on its own.
        SdkContext.init(RuntimeEnvironment.getApplication());
        // the device plays any video file
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "seven.mp4");
        // A one-byte file is enough, since the media-info provider above accepts any data source.
        Files.write(video.toPath(), new byte[]{1});
        GVideoPlayLayoutTextureView player = new GVideoPlayLayoutTextureView(RuntimeEnvironment.getApplication());
        player.config(video.getPath());
        SurfaceTexture texture = new SurfaceTexture(0);
        player.onSurfaceTextureAvailable(texture, 1, 1);

        // With the texture already up, config returns false for a path that has no file behind it.
        assertFalse(player.config(new File(video.getParent(), "gone.mp4").getPath()));
        // A true return from onSurfaceTextureDestroyed tells the caller that the texture may be
        // released.
        assertTrue(player.onSurfaceTextureDestroyed(texture));
    }

    /** A promoted game whose video the server does not have keeps no video; the next one's is kept. */
    @Test
    public void aVideoTheServerLacksIsNotKeptAsDownloaded() throws Exception {
        // This entry has only rec_id 9 and a video URL for which the server has no route. It is
        // served together with the "two" entry that initWithPromotions adds, whose video lets the
        // init wait end.
        InitRoutes.promotions.put(new JSONObject().put("rec_id", 9).put("video_url", SdkServer.start().url() + "/material/lost.mp4"));
        initWithPromotions("two");
        assertEquals(0, CrossPromotionStore.getInstance(RuntimeEnvironment.getApplication()).countVideoDownloaded(9));
    }
}

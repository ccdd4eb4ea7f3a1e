/*
 * Drives the user feedback screens against the local feedback routes. A logged-in guest submits
 * text, a phone number and photos, and the test checks them in the records list and the detail.
 * Text that is too short or too long must be refused with nothing sent, and a user not logged in
 * must be refused outright. The static helpers shows, string, id, lastToast, open and submit are
 * also used by the detail test. heard collects the callback's onOpenFail and onClose calls as
 * strings for the final assertions.
 */
package com.ss.union.sdk.feedback.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.login.sdk.api.LoginPresenterTest;
import com.ss.union.login.sdk.callback.LGUserFeedbackCallback;

import org.cocos2dx.javascript.AppHost;
import org.cocos2dx.javascript.AppProcessRunner;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import sdkserver.FeedbackRoutes;

@RunWith(AppProcessRunner.class)
public class LGUserFeedbackFragmentTest {
    /**
     * Fifteen characters long, which is accepted. The refusal test shows that five characters are
     * too few and sixty, four times this text, too many.
     */
    static final String TEXT = "登录后游戏画面一直黑屏无法进入";

    private final AppHost host = AppHost.start();
    private final List<String> heard = new ArrayList<>();

    @After
    public void release() {
        host.release();
    }

    /**
     * Records the failure code, or the submitted flag on close, so the tests can compare the whole
     * list.
     */
    private LGUserFeedbackCallback callback() {
        return new LGUserFeedbackCallback() {
            @Override
            public void onOpenFail(int code, String message) {
                heard.add("fail " + code);
            }

            @Override
            public void onClose(boolean submitted) {
                heard.add("close " + submitted);
            }
        };
    }

    /**
     * Returns false while the view is absent, so it can serve as a polling condition before a
     * screen appears.
     */
    static boolean shows(AppHost host, String id, String text) {
        TextView view = host.findView(id);
        return view != null && view.getText().toString().equals(text);
    }

    static String string(String name) {
        return RuntimeEnvironment.getApplication().getString(id("string", name));
    }

    /**
     * Looks up a resource id by name in the app's package; Android returns 0 when no resource has
     * that name.
     */
    static int id(String type, String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, type, RuntimeEnvironment.getApplication().getPackageName());
    }

    /** The text of the newest toast, whether a plain one or one with a view of its own. */
    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // A toast with its own TextView view keeps its text there, while a plain toast's text is
        // read from the shadow.
        return toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Opens feedback as the game does, once the screen shows the first of the given types. */
    static void open(AppHost host, LGUserFeedbackCallback callback, String firstType) {
        LGSDK.openUserFeedback(host.activity(), callback);
        // Returns only once the first type row shows firstType, or fails after 30 seconds.
        assertTrue("no types", host.settleUntil(() -> shows(host, "id_item_user_feedback_question_content", firstType), 30000));
    }

    /** Picks the first type, types the text and submits, then waits for the success page. */
    static void submit(AppHost host, String text) {
        host.call("tap id_item_user_feedback_question_container");
        host.call("type id_user_feedback_question_desc " + text);
        host.call("tap id_user_feedback_question_submit");
        // Submission is taken as done once the submit button has left the screen.
        assertTrue("not submitted", host.settleUntil(() -> host.findView("id_user_feedback_question_submit") == null, 30000));
    }

    /** Taps a tile of the add-photo card, chooses the album, and picks a new picture of the given size there. */
    private void pickPhoto(ViewGroup photos, int tile, int width, int height) throws Exception {
        // Writes a real PNG of the given size, so the picture the detail shows later can be told
        // apart by its width.
        File picture = new File(host.activity().getCacheDir(), "picked" + tile + ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", picture);
        photos.getChildAt(tile).performClick();
        host.settle(500);
        // Item 0 of the chooser dialog is the album.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        host.settle(500);
        // The newest intent the host saw started outside the app must be the document picker.
        Intent pick = host.startedElsewhere().get(host.startedElsewhere().size() - 1);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // Answers the picker with the PNG's file URI as if the user chose it.
        shadowOf(host.activity()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Picking into tile t grows the card to t + 2 children, so tile 0 gives 2 and tile 1 gives
        // 3.
        assertTrue(host.settleUntil(() -> photos.getChildCount() == tile + 2, 30000));
    }

    @Test
    public void submitsTextAndPhotoThenShowsThemInRecordsAndDetail() throws Exception {
        LoginPresenterTest.loginAsGuest(host);
        open(host, callback(), FeedbackRoutes.types.get(0));
        host.call("tap id_item_user_feedback_question_container");
        host.call("type id_user_feedback_question_desc " + TEXT);
        host.call("type lg_feedback_et_input_phone 13800138000");
        ViewGroup photos = host.findView("lg_feedback_photo_container");
        pickPhoto(photos, 0, 40, 30);
        // The two pictures differ in width, 40 and 50, so the survivor can be identified later.
        pickPhoto(photos, 1, 50, 20);

        // the picture wall, opened on the second picture, deletes it
        photos.getChildAt(1).performClick();
        // Tapping the second picture opens the wall on it, shown as "2/2".
        assertTrue(host.settleUntil(() -> shows(host, "lg_feedback_wall_tv_indicator", "2/2"), 30000));
        host.call("tap lg_feedback_wall_delete");
        host.call("tap lg_feedback_wall_back");
        // After the delete the card holds 2 children again, the remaining picture and one more
        // tile.
        assertTrue(host.settleUntil(() -> photos.getChildCount() == 2, 30000));

        host.call("tap id_user_feedback_question_submit");
        assertTrue(host.settleUntil(() -> host.findView("id_user_feedback_question_submit") == null, 30000));
        host.call("tap lg_user_feedback_record");
        assertTrue(host.settleUntil(() -> shows(host, "lg_feedback_record_title", TEXT), 30000));
        ((View) host.findView("lg_feedback_record_title").getParent()).performClick();
        assertTrue(host.settleUntil(() -> shows(host, "lg_feedback_detail_item_content", TEXT), 30000));
        assertTrue(shows(host, "lg_feedback_detail_item_name", FeedbackRoutes.types.get(0)));
        // the one picture kept came back from the server
        ViewGroup shown = (ViewGroup) ((ViewGroup) host.findView("lg_feedback_detail_item_photos")).getChildAt(0);
        // Only the 40 × 30 picture was submitted, so the detail shows one image.
        assertEquals(1, shown.getChildCount());
        ImageView picture = (ImageView) shown.getChildAt(0);
        // A width of 40 confirms the first picture was kept and the 50-pixel one deleted.
        assertTrue(host.settleUntil(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 40, 30000));

        ((View) host.findView("lg_feedback_header_view")).findViewById(id("id", "lg_user_feedback_close")).performClick();
        assertTrue(host.settleUntil(() -> !heard.isEmpty(), 30000));
        // Closing after a successful submission reports true.
        assertEquals("[close true]", heard.toString());
    }

    @Test
    public void refusesTextOutOfLengthAndSendsNothing() {
        LoginPresenterTest.loginAsGuest(host);
        // a server that offers no types leaves the screen with its own four
        FeedbackRoutes.types.clear();
        // With no server types, the first row is the screen's own first type string.
        open(host, callback(), string("lg_user_feedback_question_type_1"));
        host.call("tap id_item_user_feedback_question_container");

        host.call("type id_user_feedback_question_desc 黑屏进不去");
        host.call("tap id_user_feedback_question_submit");
        // Five characters are refused as below the limit.
        assertEquals(string("lg_user_feedback_submit_error_words_limit"), lastToast());
        host.call("type id_user_feedback_question_desc " + TEXT + TEXT + TEXT + TEXT);
        host.call("tap id_user_feedback_question_submit");
        // Four times TEXT, sixty characters, is refused as over the limit.
        assertEquals(string("lg_user_feedback_submit_error_words_over_limit"), lastToast());

        // the screen stays, and the server has no feedback of the user
        host.call("tap lg_user_feedback_record");
        // The empty records view shows that neither attempt reached the server.
        assertTrue(host.settleUntil(() -> host.findView("lg_feedback_record_empty") != null, 30000));
        ((View) host.findView("lg_feedback_record_header")).findViewById(id("id", "lg_user_feedback_close")).performClick();
        assertTrue(host.settleUntil(() -> !heard.isEmpty(), 30000));
        // Nothing was submitted, so close reports false.
        assertEquals("[close false]", heard.toString());
    }

    @Test
    public void refusesAUserNotLoggedIn() {
        host.initSdk();
        LGSDK.openUserFeedback(host.activity(), callback());
        host.settle(1000);
        // Init without login makes open fail with -4001 and a toast, and no feedback screen
        // appears.
        assertEquals("[fail -4001]", heard.toString());
        assertEquals("当前未登录，请先登录", lastToast());
        assertNull(host.findView("id_user_feedback_question_submit"));
    }
}

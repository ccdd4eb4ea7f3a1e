/*
 * Checks the feedback detail page after a guest submits feedback. It covers a thumbs-up vote, a
 * second quick vote being refused, and leaving a message through a dialog. It then reopens the
 * detail to see that the server kept both the vote and the message. The helpers for views,
 * strings, toasts, opening and submitting come from LGUserFeedbackFragmentTest. openDetail goes
 * from the submitted page to the records list and opens the record whose title is TEXT.
 */
package com.ss.union.sdk.feedback.fragment;

import static com.ss.union.sdk.feedback.fragment.LGUserFeedbackFragmentTest.TEXT;
import static com.ss.union.sdk.feedback.fragment.LGUserFeedbackFragmentTest.id;
import static com.ss.union.sdk.feedback.fragment.LGUserFeedbackFragmentTest.lastToast;
import static com.ss.union.sdk.feedback.fragment.LGUserFeedbackFragmentTest.shows;
import static com.ss.union.sdk.feedback.fragment.LGUserFeedbackFragmentTest.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ss.union.login.sdk.api.LoginPresenterTest;

import org.cocos2dx.javascript.AppHost;
import org.cocos2dx.javascript.AppProcessRunner;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import sdkserver.FeedbackRoutes;

@RunWith(AppProcessRunner.class)
public class LGUserFeedbackDetailFragmentTest {
    private final AppHost host = AppHost.start();

    @After
    public void release() {
        host.release();
    }

    /**
     * Taps the records entry, waits for the title, then clicks the title's parent row to open the
     * detail.
     */
    private void openDetail() {
        host.call("tap lg_user_feedback_record");
        assertTrue(host.settleUntil(() -> shows(host, "lg_feedback_record_title", TEXT), 30000));
        ((View) host.findView("lg_feedback_record_title").getParent()).performClick();
        assertTrue(host.settleUntil(() -> shows(host, "lg_feedback_detail_item_content", TEXT), 30000));
    }

    @Test
    public void keepsTheVoteAndTheMessagesLeft() {
        LoginPresenterTest.loginAsGuest(host);
        // No callback is needed here, so null is passed; the first server type is chosen.
        LGUserFeedbackFragmentTest.open(host, null, FeedbackRoutes.types.get(0));
        LGUserFeedbackFragmentTest.submit(host, TEXT);
        openDetail();

        View up = host.findView("user_feedback_detail_thumb_up_layout");
        View down = host.findView("user_feedback_detail_thumb_down_layout");
        // Both vote buttons start enabled.
        assertTrue(up.isEnabled() && down.isEnabled());
        up.performClick();
        assertEquals(string("lg_feedback_thanks"), lastToast());
        // a second vote within two seconds is refused
        down.performClick();
        assertEquals(string("lg_common_operating_frequency"), lastToast());
        // Thumbs-up is disabled after its vote while thumbs-down stays enabled, so the refusal
        // came from the time check and not from a disabled view.
        assertFalse(up.isEnabled());
        assertTrue(down.isEnabled());

        host.call("tap user_feedback_detail_leave_a_message");
        // The newest alert dialog is the message dialog, and its custom view is the text field.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("重启手机后还是黑屏");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView list = host.findView("user_feedback_detail_list_view");
        // The count reaching 2 shows that the message joined the detail's list.
        assertTrue(host.settleUntil(() -> list.getAdapter().getCount() == 2, 30000));

        // the detail opened again shows what the server kept: the vote and the message
        ((View) host.findView("lg_feedback_header_view")).findViewById(id("id", "lg_user_feedback_back")).performClick();
        // One second lets the records list come back before its row is tapped.
        host.settle(1000);
        ((View) host.findView("lg_feedback_record_title").getParent()).performClick();
        assertTrue(host.settleUntil(() -> {
            ListView again = host.findView("user_feedback_detail_list_view");
            // again != list makes sure a freshly built detail is inspected, not the earlier one.
            return again != null && again != list && again.getAdapter() != null && again.getAdapter().getCount() == 2;
        }, 30000));
        // Thumbs-up stays disabled on reopening, so the vote came back from the server.
        assertFalse(((View) host.findView("user_feedback_detail_thumb_up_layout")).isEnabled());
        assertTrue(host.settleUntil(() -> shows(host, "lg_feedback_detail_item_content", TEXT), 30000));
    }
}

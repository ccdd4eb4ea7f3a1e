/*
 * Checks that showing the SDK version opens an alert dialog whose message is the version name
 * followed by the version code in parentheses.
 */
package com.ss.union.sdk.base.page.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.ss.union.game.sdk.LGSDK;

import org.cocos2dx.javascript.AppHost;
import org.cocos2dx.javascript.AppProcessRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppProcessRunner.class)
public class PageNavigatorTest {
    private final AppHost host = AppHost.start();

    @Test
    public void theSdkVersionIsShown() {
        LGSDK.showSdkVersion(host.activity());
        // Robolectric keeps the most recently shown dialog; the cast expects it to be an
        // AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("1.6.8.1 (1681)", shadowOf(dialog).getMessage().toString());
    }
}

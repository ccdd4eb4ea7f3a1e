/*
 * Checks that the log database upgrades an old store so that cross promotions can be stored with
 * their button text and colours.
 */
package com.ss.union.gamecommon.applog;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ss.union.gamecommon.model.CrossPromotion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LogDatabaseTest {

    /** A store of an older version (1: events only; 2: also promotions without their button columns) is upgraded. */
    @Test
    public void upgradeAddsTheButtonColumnsThatPromotionsAreStoredWith() {
        Context context = RuntimeEnvironment.getApplication();
        // Runs once for each old version, 1 and 2.
        for (int version = 1; version <= 2; version++) {
            // Deleted first so that each pass starts from the old schema alone.
            context.deleteDatabase("tt_light_game_log.db");
            SQLiteDatabase old = context.openOrCreateDatabase("tt_light_game_log.db", 0, null);
            // Version 1 has the event table only.
            old.execSQL("CREATE TABLE event (_id INTEGER PRIMARY KEY AUTOINCREMENT, category VARCHAR)");
            if (version == 2) {
                // Version 2 also has cross_promotion, but without the button text and colour
                // columns.
                old.execSQL("CREATE TABLE cross_promotion (rec_id INTEGER PRIMARY KEY, app_id VARCHAR, download_url VARCHAR,"
                        + " video_url VARCHAR, pkg_name VARCHAR, title VARCHAR, start_download INTEGER, video_download INTEGER,"
                        + " game_id INTEGER, video_local_path VARCHAR, show_count INTEGER, game_name VARCHAR)");
            }
            // The old version number is what makes the store upgrade when it is opened.
            old.setVersion(version);
            old.close();

            // An empty anonymous subclass is enough to open the store.
            LogDatabase store = new LogDatabase(context) {
            };
            // A promotion with button text and both colours set, so the upgraded table needs their
            // columns.
            store.replaceCrossPromotions(Collections.singletonList(new CrossPromotion.CrossPromotionBuilder()
                    .setId(7).setStatus(1).setButtonText("Play").setThemeColor("#ff0000").setTextColor("#ffffff").build()));
            CrossPromotion stored = store.getCrossPromotion();
            // The version is in the message, so a failure shows which old store did not upgrade.
            assertEquals("version " + version, "Play", stored.getButtonText());
            assertEquals("#ff0000", stored.getThemeColor());
            assertEquals("#ffffff", stored.getTextColor());
        }
    }
}

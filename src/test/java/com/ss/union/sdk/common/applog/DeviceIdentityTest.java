/*
 * Checks that events logged through the SDK become rows in its SQLite log database, whether they
 * are logged after init or before it. events() opens the same database file and flattens the event
 * table into "tag label ext_json" lines. The tests poll those lines until the expected event shows
 * up.
 */
package com.ss.union.sdk.common.applog;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ss.union.game.sdk.LGSDK;

import org.cocos2dx.javascript.AppHost;
import org.cocos2dx.javascript.AppProcessRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppProcessRunner.class)
public class DeviceIdentityTest {
    private final AppHost host = AppHost.start();

    /** The events in the SDK's log database, as "tag label ext_json" lines. */
    private static String events() {
        // Mode 0 is private. The call opens the SDK's file by name, or creates an empty one if the
        // SDK has not written it yet.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("tt_light_game_log.db", 0, null);
        StringBuilder out = new StringBuilder();
        try (Cursor c = db.rawQuery("SELECT tag, label, ext_json FROM event", null)) {
            while (c.moveToNext()) {
                out.append(c.getString(0)).append(' ').append(c.getString(1)).append(' ').append(c.getString(2)).append('\n');
            }
        } catch (Exception e) {
            // no event table yet
        }
        db.close();
        return out.toString();
    }

    @Test
    public void eventsLandInTheLogDatabase() {
        host.initSdk();
        LGSDK.onEventV3("game_start", "{\"level\":1}");
        LGSDK.reportException("Crash", "at Game.update");

        // settleUntil returns whether the condition held within 30 seconds, and the table dump is
        // the failure message.
        assertTrue(events(), host.settleUntil(() -> events().contains("report_exception"), 30000));
        String events = events();
        // The event has a null label. Only a prefix of ext_json is matched, since the stored JSON
        // is not closed at this point and may carry more fields.
        assertTrue(events, events.contains("game_start null {\"level\":1"));
        assertTrue(events, events.contains("Light_GAME report_exception {\"title\":\"Crash\",\"content\":\"at Game.update\""));
    }

    @Test
    public void anEventLoggedBeforeInitLandsOnceTheLogStarts() {
        // Logged before init; the event must be kept and written once logging starts.
        LGSDK.onEventV3("game_open", "{\"level\":0}");
        host.initSdk();
        assertTrue(events(), host.settleUntil(() -> events().contains("game_open"), 30000));
    }
}

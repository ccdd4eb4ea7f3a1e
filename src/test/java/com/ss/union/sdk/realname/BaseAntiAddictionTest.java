/*
 * Checks BaseAntiAddiction.remainTimeTill22Point, the milliseconds left before 22:00, at four
 * moments of one day built on a single Calendar.
 */
package com.ss.union.sdk.realname;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BaseAntiAddictionTest {

    /** Play is counted down to 22:00 from 08:00 on; from 22:00 to 08:00 none is left. */
    @Test
    public void nightPlayEndsAt22() {
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.MAY, 6, 21, 59, 30);
        assertEquals(30000, BaseAntiAddiction.remainTimeTill22Point(day.getTimeInMillis()));
        // Only the fields set change, so the date stays the same day.
        day.set(Calendar.HOUR_OF_DAY, 8);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        // From 08:00 to 22:00 is 14 hours, 50,400,000 ms.
        assertEquals(14 * 3600 * 1000, BaseAntiAddiction.remainTimeTill22Point(day.getTimeInMillis()));
        day.set(Calendar.HOUR_OF_DAY, 22);
        assertEquals(0, BaseAntiAddiction.remainTimeTill22Point(day.getTimeInMillis()));
        // 07:59 is still before the 08:00 start, so nothing is left.
        day.set(Calendar.HOUR_OF_DAY, 7);
        day.set(Calendar.MINUTE, 59);
        assertEquals(0, BaseAntiAddiction.remainTimeTill22Point(day.getTimeInMillis()));
    }
}

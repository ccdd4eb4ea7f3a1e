package com.ss.union.gamecommon.model;

/**
 * A date of the privacy policy: year, month (1 to 12) and day.
 */
public class PrivacyTime {
    private final int year;
    private final int month;
    private final int day;

    /**
     * Values are kept as given; nothing checks the month range or that the day exists.
     */
    public PrivacyTime(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}

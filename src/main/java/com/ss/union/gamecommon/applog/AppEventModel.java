package com.ss.union.gamecommon.applog;

import org.json.JSONArray;

/**
 * The records of the event pipeline: events as logged and kept, and the items that wait for the
 * LogReaper.
 */
final class AppEventModel {

    private AppEventModel() {
    }

    static class Event {
        String category;
        String tag;
        String label;
        long value;
        long extValue;
        String extJson;
        long userId;
        long timestamp;
        /**
         * Ad events are never stored; the reaper sends them as they came.
         */
        boolean isAd;
        /**
         * The row id once the event is kept in the database.
         */
        long id;
    }

    static class DebugEventRecord {
        /**
         * The entries are copied one by one into the packet's log_data.
         */
        JSONArray data;
        long timestamp;
    }

    abstract static class LogItem {
    }

    static class EventItem extends LogItem {
        Event event;
    }

    static class DebugEventItem extends LogItem {
        DebugEventRecord record;
    }
}

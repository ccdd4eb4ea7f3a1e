/*
 * Keeps an SDK's local data in one SQLite file: a queue of analytics events, cross-promotion
 * records with download state and show counts, announcement show times, download-event parameters,
 * and share-video configs. DatabaseHelper builds the version 4 schema, or migrates an older file,
 * when the constructor opens the single writable connection that every method then uses. Events
 * are written one at a time by insertEvent and read back by drainEvents in batches of up to 200 as
 * JSON, and each batch is deleted as it is read. Promotion rows are replaced wholesale by
 * replaceCrossPromotions and then updated row by row through their rec_id. Most failures are
 * caught and printed, and the caller gets -1, 0, null or an empty result instead.
 */
package com.ss.union.gamecommon.applog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.SparseIntArray;

import com.ss.union.game.sdk.GameSDKOption;
import com.ss.union.gamecommon.model.CrossPromotion;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.login.sdk.model.AnnounceInfo;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.download.DownloadManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The event, promotion, announcement and download methods are synchronized on the instance, so
 * calls through the same LogDatabase run one at a time on the shared connection.
 */
public class LogDatabase {

    private static final String TABLE_EVENT = "event";
    private static final String TABLE_CHANCE = "cross_promotion";
    private static final String TABLE_ANNOUNCE = "announce_record";
    private static final String TABLE_DOWNLOAD_EVENT = "download_event";
    private static final String TABLE_SHARE_VIDEO = "share_video";

    private static final String COL_ID = "_id";
    private static final String COL_CATEGORY = "category";
    private static final String COL_TAG = "tag";
    private static final String COL_LABEL = "label";
    private static final String COL_VALUE = "value";
    private static final String COL_EXT_VALUE = "ext_value";
    private static final String COL_USER_ID = "user_id";
    private static final String COL_TIMESTAMP = "timestamp";
    private static final String COL_SESSION_ID = "session_id";
    private static final String COL_EXT_JSON = "ext_json";

    private static final String COL_REC_ID = "rec_id";
    private static final String COL_APP_ID = "app_id";
    private static final String COL_DOWNLOAD_URL = "download_url";
    private static final String COL_VIDEO_URL = "video_url";
    private static final String COL_PKG_NAME = "pkg_name";
    private static final String COL_TITLE = "title";
    private static final String COL_START_DOWNLOAD = "start_download";
    private static final String COL_VIDEO_DOWNLOAD = "video_download";
    private static final String COL_GAME_ID = "game_id";
    private static final String COL_SHOW_COUNT = "show_count";
    private static final String COL_GAME_NAME = "game_name";
    private static final String COL_VIDEO_LOCAL_PATH = "video_local_path";
    private static final String COL_BTN_BACKGROUND_COLOR = "btn_background_color";
    private static final String COL_BTN_TEXT = "btn_text";
    private static final String COL_BTN_TEXT_COLOR = "btn_text_color";

    // announce table column
    private static final String COL_ANNOUNCE_ID = "announce_id";
    private static final String COL_SHOW_TIME = "show_time";

    private static final String COL_CUR_TIME = "cur_time";


    /**
     * getCrossPromotion reads this projection by column name, so the order here does not matter;
     * rec_id is the key that every promotion update and delete matches on.
     */
    private static final String[] CHANCE_COLUMNS = new String[]{
            COL_REC_ID,
            COL_TITLE,
            COL_APP_ID,
            COL_GAME_NAME,
            COL_PKG_NAME,
            COL_VIDEO_URL,
            COL_DOWNLOAD_URL,
            COL_START_DOWNLOAD,
            COL_VIDEO_DOWNLOAD,
            COL_VIDEO_LOCAL_PATH,
            COL_GAME_ID,
            COL_SHOW_COUNT,
            COL_BTN_BACKGROUND_COLOR,
            COL_BTN_TEXT,
            COL_BTN_TEXT_COLOR,
    };

    /**
     * drainEvents reads this cursor by position (0 = _id through 8 = timestamp), so reordering
     * these entries changes which value lands in which JSON field; session_id at position 9 is
     * fetched but never read.
     */
    private static final String[] EVENT_COLUMNS = new String[]{
            COL_ID,
            COL_CATEGORY,
            COL_TAG,
            COL_LABEL,
            COL_VALUE,
            COL_EXT_VALUE,
            COL_EXT_JSON,
            COL_USER_ID,
            COL_TIMESTAMP,
            COL_SESSION_ID
    };

    private static final String[] ANNOUNCE_COLUMNS = {
            COL_ANNOUNCE_ID,
            COL_SHOW_TIME
    };

    /**
     * These are literal column names. The id column holds the view token and is the primary key,
     * so storing a token a second time replaces the earlier row.
     */
    private static final String[] DOWNLOAD_EVENT_COLUMNS = {
            "id",
            "rec_id",
            "game_id",
            "position",
            "package_name",
            "notice_id",
            COL_CUR_TIME
    };

    /**
     * Index positions matter: 0 is the text primary key, 1 the video URL and 2 the cover image,
     * and the CREATE statements and the queries refer to them by index.
     */
    private static final String[] VIDEO_SHARE_CONFIG_COLUMNS = {
            "share_video_id",
            "share_video_url",
            "share_cover_image",
            COL_SHOW_COUNT,
    };


    /**
     * Creates and migrates the schema; the outer class only uses it once, to obtain the writable
     * connection.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        private static final int VERSION_1 = 1;
        private static final int VERSION_2 = 2;
        private static final int VERSION_3 = 3;
        private static final int VERSION_4 = 4;
        DatabaseHelper(Context context) {
            // Android calls onCreate when the file does not exist yet and onUpgrade when the
            // stored version is lower than 4.
            super(context, "tt_light_game_log.db", null, VERSION_4);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // One try covers all five statements, so if one fails the remaining tables are not
            // created and the error is only logged.
            try {
                db.execSQL("CREATE TABLE " + TABLE_EVENT + " ( " + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COL_CATEGORY
                        + " VARCHAR, " + COL_TAG + " VARCHAR, " + COL_LABEL + " VARCHAR, " + COL_VALUE + " INTEGER, " + COL_EXT_VALUE
                        + " INTEGER, " + COL_EXT_JSON + " TEXT, " + COL_USER_ID + " INTEGER, "
                        + COL_TIMESTAMP + " INTEGER, " + COL_SESSION_ID + " INTEGER" +
                        " )");
                db.execSQL("CREATE TABLE " + TABLE_CHANCE + " (" + COL_REC_ID + " INTEGER PRIMARY KEY , "
                        + COL_APP_ID + " VARCHAR, " + COL_DOWNLOAD_URL + " VARCHAR, " + COL_VIDEO_URL + " VARCHAR, "
                        + COL_PKG_NAME + " VARCHAR, " + COL_TITLE + " VARCHAR, " + COL_START_DOWNLOAD + " INTEGER, "
                        + COL_VIDEO_DOWNLOAD + " INTEGER, " + COL_GAME_ID + " INTEGER, " + COL_VIDEO_LOCAL_PATH
                        + " VARCHAR, " + COL_SHOW_COUNT + " INTEGER, " + COL_GAME_NAME + " VARCHAR, "
                        + COL_BTN_BACKGROUND_COLOR + " VARCHAR, "
                        + COL_BTN_TEXT + " VARCHAR, " + COL_BTN_TEXT_COLOR + " VARCHAR" + "  )");
                db.execSQL("CREATE TABLE " + TABLE_ANNOUNCE + " (" + COL_ANNOUNCE_ID + " INTEGER PRIMARY KEY, "
                        + COL_SHOW_TIME + " INTEGER" + "  )");
                db.execSQL("CREATE TABLE " + TABLE_DOWNLOAD_EVENT + " (" + "id" + " INTEGER PRIMARY KEY, "
                        + "game_id" + " INTEGER, "
                        + "rec_id" + " INTEGER, "
                        + "position" + " VARCHAR, "
                        + "package_name" + " VARCHAR, "
                        + "notice_id" + " INTEGER, "
                        + COL_CUR_TIME + " INTEGER" + "  )");
                // Unlike the other tables, share_video is keyed by a VARCHAR id, so integer ids
                // are matched as text in its queries.
                db.execSQL("CREATE TABLE " + TABLE_SHARE_VIDEO + " ( "
                        + VIDEO_SHARE_CONFIG_COLUMNS[0] + " VARCHAR PRIMARY KEY , "
                        + VIDEO_SHARE_CONFIG_COLUMNS[1] + " VARCHAR, "
                        + COL_SHOW_COUNT + " INTEGER, "
                        + VIDEO_SHARE_CONFIG_COLUMNS[2] + " VARCHAR" + "  )");
            } catch (Exception e) {
                Logger.error("LGAppLog", "create db exception " + e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (Logger.isDebug()) {
                Log.e("LGAppLog", "onUpgrade: oldversion =" + oldVersion + "  newVersion =" + newVersion);
            }
            // Case 1 has no break and falls through into case 2, so a version 1 file runs both
            // steps and then stops at the break; a version 2 or 3 file runs only its own case.
            switch (oldVersion) {
                case VERSION_1: {
                    // This try covers only the version 1 tables, so a failure here still lets the
                    // version 2 steps run; those add the button columns to the promotion table.
                    try {
                        db.execSQL("CREATE TABLE " + TABLE_CHANCE + " (" + COL_REC_ID + " INTEGER PRIMARY KEY , "
                                + COL_APP_ID + " VARCHAR, " + COL_DOWNLOAD_URL + " VARCHAR, " + COL_VIDEO_URL + " VARCHAR, "
                                + COL_PKG_NAME + " VARCHAR, " + COL_TITLE + " VARCHAR, " + COL_START_DOWNLOAD + " INTEGER, "
                                + COL_VIDEO_DOWNLOAD + " INTEGER, " + COL_GAME_ID + " INTEGER, " + COL_VIDEO_LOCAL_PATH
                                + " VARCHAR, " + COL_SHOW_COUNT + " INTEGER, " + COL_GAME_NAME + " VARCHAR" + "  )");
                        db.execSQL("CREATE TABLE " + TABLE_ANNOUNCE + " (" + COL_ANNOUNCE_ID + " INTEGER PRIMARY KEY, "
                                + COL_SHOW_TIME + " INTEGER" + "  )");
                        db.execSQL("CREATE TABLE " + TABLE_DOWNLOAD_EVENT + " (" + "id" + " INTEGER PRIMARY KEY, "
                                + "game_id" + " INTEGER, "
                                + "rec_id" + " INTEGER, "
                                + "position" + " VARCHAR, "
                                + "package_name" + " VARCHAR, "
                                + "notice_id" + " INTEGER, "
                                + COL_CUR_TIME + " INTEGER" + "  )");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                case VERSION_2:
                    // These six tables are dropped before the button columns are added; nothing in
                    // this class reads or writes them.
                    db.execSQL("DROP TABLE IF EXISTS game_period");
                    db.execSQL("DROP TABLE IF EXISTS misc_log");
                    db.execSQL("DROP TABLE IF EXISTS mon_log");
                    db.execSQL("DROP TABLE IF EXISTS page");
                    db.execSQL("DROP TABLE IF EXISTS session");
                    db.execSQL("DROP TABLE IF EXISTS queue");
                    // The version 1 step creates the promotion table without these three columns,
                    // so both upgrade paths end with the same promotion columns that onCreate
                    // defines. This case has no try, so a failing ALTER propagates out of
                    // onUpgrade.
                    db.execSQL("alter table " + TABLE_CHANCE + " add column " + COL_BTN_BACKGROUND_COLOR + " VARCHAR");
                    db.execSQL("alter table " + TABLE_CHANCE + " add column " + COL_BTN_TEXT + " VARCHAR");
                    db.execSQL("alter table " + TABLE_CHANCE + " add column " + COL_BTN_TEXT_COLOR + " VARCHAR");
                    db.execSQL("CREATE TABLE " + TABLE_SHARE_VIDEO + " ( "
                            + VIDEO_SHARE_CONFIG_COLUMNS[0] + " VARCHAR PRIMARY KEY , "
                            + VIDEO_SHARE_CONFIG_COLUMNS[1] + " VARCHAR, "
                            + COL_SHOW_COUNT + " INTEGER, "
                            + VIDEO_SHARE_CONFIG_COLUMNS[2] + " VARCHAR" + "  )");
                    break;
                case VERSION_3:
                    // A version 3 file already has every table except share_video.
                    db.execSQL("CREATE TABLE " + TABLE_SHARE_VIDEO + " ( "
                            + VIDEO_SHARE_CONFIG_COLUMNS[0] + " VARCHAR PRIMARY KEY , "
                            + VIDEO_SHARE_CONFIG_COLUMNS[1] + " VARCHAR, "
                            + COL_SHOW_COUNT + " INTEGER, "
                            + VIDEO_SHARE_CONFIG_COLUMNS[2] + " VARCHAR" + "  )");
                    break;
                // Any other stored version discards the known tables and rebuilds them through
                // createTables.
                default:
                    dropTables(db);
                    createTables(db);
                    break;
            }
        }

        /**
         * Same statements as onCreate for the event, promotion, announcement and download tables,
         * without the try, so a failure here propagates to the caller.
         */
        private void createTables(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_EVENT + " ( " + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COL_CATEGORY
                    + " VARCHAR, " + COL_TAG + " VARCHAR, " + COL_LABEL + " VARCHAR, " + COL_VALUE + " INTEGER, " + COL_EXT_VALUE
                    + " INTEGER, " + COL_EXT_JSON + " TEXT, " + COL_USER_ID + " INTEGER, "
                    + COL_TIMESTAMP + " INTEGER, " + COL_SESSION_ID + " INTEGER" +
                    " )");
            db.execSQL("CREATE TABLE " + TABLE_CHANCE + " (" + COL_REC_ID + " INTEGER PRIMARY KEY , "
                    + COL_APP_ID + " VARCHAR, " + COL_DOWNLOAD_URL + " VARCHAR, " + COL_VIDEO_URL + " VARCHAR, "
                    + COL_PKG_NAME + " VARCHAR, " + COL_TITLE + " VARCHAR, " + COL_START_DOWNLOAD + " INTEGER, "
                    + COL_VIDEO_DOWNLOAD + " INTEGER, " + COL_GAME_ID + " INTEGER, " + COL_VIDEO_LOCAL_PATH
                    + " VARCHAR, " + COL_SHOW_COUNT + " INTEGER, " + COL_GAME_NAME + " VARCHAR, "
                    + COL_BTN_BACKGROUND_COLOR + " VARCHAR, "
                    + COL_BTN_TEXT + " VARCHAR, " + COL_BTN_TEXT_COLOR + " VARCHAR" + "  )");
            db.execSQL("CREATE TABLE " + TABLE_ANNOUNCE + " (" + COL_ANNOUNCE_ID + " INTEGER PRIMARY KEY, "
                    + COL_SHOW_TIME + " INTEGER" + "  )");
            db.execSQL("CREATE TABLE " + TABLE_DOWNLOAD_EVENT + " (" + "id" + " INTEGER PRIMARY KEY, "
                    + "game_id" + " INTEGER, "
                    + "rec_id" + " INTEGER, "
                    + "position" + " VARCHAR, "
                    + "package_name" + " VARCHAR, "
                    + "notice_id" + " INTEGER, "
                    + COL_CUR_TIME + " INTEGER" + "  )");
        }

        /**
         * DROP TABLE IF EXISTS lets this run whatever subset of tables the old file has.
         */
        private void dropTables(SQLiteDatabase db) {
            if (db == null) {
                return;
            }
            db.execSQL("DROP TABLE IF EXISTS game_period");
            db.execSQL("DROP TABLE IF EXISTS misc_log");
            db.execSQL("DROP TABLE IF EXISTS mon_log");
            db.execSQL("DROP TABLE IF EXISTS page");
            db.execSQL("DROP TABLE IF EXISTS session");
            db.execSQL("DROP TABLE IF EXISTS queue");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHANCE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOAD_EVENT);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENT);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ANNOUNCE);
        }

    }

    /**
     * Assigned once in the constructor and never closed by this class; methods that check isOpen
     * return early when it has been closed elsewhere.
     */
    private SQLiteDatabase database;

    /**
     * getWritableDatabase creates or migrates the file on this call, so schema work runs on the
     * constructing thread, and any exception it throws escapes the constructor.
     */
    protected LogDatabase(Context context) {
        database = new DatabaseHelper(context).getWritableDatabase();
    }

    /**
     * Returns the new row id, or -1 when the connection is not open or when SQLiteDatabase.insert
     * reports a failure. session_id is not set here, so it stays NULL.
     */
    synchronized long insertEvent(AppEventModel.Event event) {
        if (database == null || !database.isOpen()) {
            Logger.debug("LGAppLog", "db not establish and open");
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put(COL_CATEGORY, event.category);
        values.put(COL_TAG, event.tag);
        // An empty label or extJson is left out, so the column stays NULL and drainEvents later
        // omits or ignores it.
        if (!StringUtils.isEmpty(event.label)) {
            values.put(COL_LABEL, event.label);
        }
        values.put(COL_VALUE, event.value);
        values.put(COL_EXT_VALUE, event.extValue);
        if (!StringUtils.isEmpty(event.extJson)) {
            values.put(COL_EXT_JSON, event.extJson);
        }
        values.put(COL_USER_ID, event.userId);
        values.put(COL_TIMESTAMP, event.timestamp);
        return database.insert(TABLE_EVENT, null, values);
    }

    /**
     * Marks whether a promotion's video file is present and where it is stored. Returns the number
     * of rows changed, which is 0 when no promotion has that rec_id.
     */
    public synchronized int updateVideoDownload(int id, boolean videoDownload, String videoLocalPath) {
        ContentValues values = new ContentValues();
        values.put(COL_VIDEO_DOWNLOAD, videoDownload ? 1 : 0);
        values.put(COL_VIDEO_LOCAL_PATH, videoLocalPath);
        return database.update(TABLE_CHANCE, values, COL_REC_ID + " =?", new String[]{String.valueOf(id)});
    }

    /**
     * The same update as updateStatus but for the show count; any exception is printed and
     * reported as 0 rows changed.
     */
    public synchronized int updateShowCount(int id, int showCount) {
        try {
            ContentValues values = new ContentValues();
            values.put(COL_SHOW_COUNT, showCount);
            return database.update(TABLE_CHANCE, values, COL_REC_ID + " =?", new String[]{String.valueOf(id)});
        }catch (Exception e){
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Writes the raw download status code; getCrossPromotion selects on the codes 1 and 3.
     */
    public synchronized int updateStatus(int id, int startDownload) {
        ContentValues values = new ContentValues();
        values.put(COL_START_DOWNLOAD, startDownload);
        return database.update(TABLE_CHANCE, values, COL_REC_ID + " =?", new String[]{String.valueOf(id)});
    }

    /**
     * Picks the single promotion to show and returns null when the connection is missing, no row
     * qualifies, or the query throws.
     */
    public synchronized CrossPromotion getCrossPromotion() {
        if (database == null) {
            return null;
        }
        CrossPromotion crossPromotion = null;
        Cursor cursor = null;
        try {
            // SQL evaluates AND before OR, so this matches rows with status 1, plus rows with
            // status 3 whose video is downloaded; for example, a status 1 row whose video is not
            // downloaded still matches.
            cursor = database.query(TABLE_CHANCE, CHANCE_COLUMNS, COL_START_DOWNLOAD + " = 1 or "
                            + COL_START_DOWNLOAD + " = 3 and " + COL_VIDEO_DOWNLOAD + " = 1",
                    null, null, null, null);
            if (cursor.getCount() <= 0) {
                DebugLog.log("LightGameLog", "queryCrossPromotion(): has no crossPromotion is downloading ");
                closeQuietly(cursor);
                // The first cursor is closed before being replaced. The fallback takes any
                // downloaded-video row with the fewest shows first, so with counts 4, 0 and 2 the
                // row shown 0 times is returned.
                cursor = database.query(TABLE_CHANCE, CHANCE_COLUMNS, COL_VIDEO_DOWNLOAD + " = 1",
                        null, null, null, COL_SHOW_COUNT + " ASC ");
            }
            // Only the first row is used. The first query has no ORDER BY, so when several rows
            // match, SQLite decides which one comes first.
            if (cursor.moveToFirst()) {
                CrossPromotion.CrossPromotionBuilder builder = new CrossPromotion.CrossPromotionBuilder();
                builder.setId(cursor.getInt(cursor.getColumnIndex(COL_REC_ID)));
                builder.setAppId(cursor.getString(cursor.getColumnIndex(COL_APP_ID)));
                builder.setDownloadUrl(cursor.getString(cursor.getColumnIndex(COL_DOWNLOAD_URL)));
                builder.setVideoUrl(cursor.getString(cursor.getColumnIndex(COL_VIDEO_URL)));
                builder.setStatus(cursor.getInt(cursor.getColumnIndex(COL_START_DOWNLOAD)));
                builder.setAppName(cursor.getString(cursor.getColumnIndex(COL_GAME_NAME)));
                builder.setPackageName(cursor.getString(cursor.getColumnIndex(COL_PKG_NAME)));
                builder.setTitle(cursor.getString(cursor.getColumnIndex(COL_TITLE)));
                builder.setShowCount(cursor.getInt(cursor.getColumnIndex(COL_SHOW_COUNT)));
                builder.setGameId(cursor.getInt(cursor.getColumnIndex(COL_GAME_ID)));
                builder.setVideoDownload(cursor.getInt(cursor.getColumnIndex(COL_VIDEO_DOWNLOAD)) != 0);
                builder.setVideoPath(cursor.getString(cursor.getColumnIndex(COL_VIDEO_LOCAL_PATH)));
                builder.setThemeColor(cursor.getString(cursor.getColumnIndex(COL_BTN_BACKGROUND_COLOR)));
                builder.setButtonText(cursor.getString(cursor.getColumnIndex(COL_BTN_TEXT)));
                builder.setTextColor(cursor.getString(cursor.getColumnIndex(COL_BTN_TEXT_COLOR)));
                crossPromotion = builder.build();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
        }

        return crossPromotion;
    }

    /**
     * Returns 1 when this rec_id exists with its video marked downloaded, and 0 otherwise,
     * including when the query throws; rec_id is the primary key, so it never exceeds 1.
     */
    public synchronized int countVideoDownloaded(int recId) {
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = database.query(TABLE_CHANCE, CHANCE_COLUMNS, COL_VIDEO_DOWNLOAD + " = 1 and " +
                            COL_REC_ID + " =?",
                    new String[]{String.valueOf(recId)},
                    null, null, null);
            count = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
        }
        return count;
    }

    /**
     * The guard counts every row whose video is downloaded, not only the one being deleted. With
     * two such rows, any recId is deleted; with one or none, nothing is deleted and 0 is returned.
     */
    public synchronized int delete(int recId) {
        int affectedRows = 0;
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_CHANCE, CHANCE_COLUMNS, COL_VIDEO_DOWNLOAD + " = 1",
                    null, null, null, COL_SHOW_COUNT + " ASC ");
            // keep at least one downloaded promotion
            if (cursor.getCount() > 1) {
                if (database != null) {
                    affectedRows = database.delete(TABLE_CHANCE, COL_REC_ID + " =?",
                            new String[]{String.valueOf(recId)});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
        }
        return affectedRows;
    }

    /**
     * Runs in one transaction: the table is cleared and then refilled. If anything throws,
     * including a null list, endTransaction rolls back without success and the previous rows
     * remain.
     */
    public synchronized void replaceCrossPromotions(List<CrossPromotion> promotions) {

        if (database == null) return;
        database.beginTransaction();
        try {
            database.delete(TABLE_CHANCE, null, null);
            ContentValues values = new ContentValues();
            // One ContentValues is reused for every row, and each put overwrites the same keys.
            // video_local_path is never written, so every refilled row has it NULL until
            // updateVideoDownload sets it.
            for (CrossPromotion promotion : promotions) {
                values.put(COL_REC_ID, promotion.getId());
                values.put(COL_APP_ID, promotion.getAppId());
                values.put(COL_DOWNLOAD_URL, promotion.getDownloadUrl());
                values.put(COL_VIDEO_URL, promotion.getVideoUrl());
                values.put(COL_PKG_NAME, promotion.getPackageName());
                values.put(COL_TITLE, promotion.getTitle());
                values.put(COL_GAME_NAME, promotion.getAppName());
                values.put(COL_START_DOWNLOAD, promotion.getStatus());
                // The boolean is stored as 1 or 0, which the video_download = 1 filters and the !=
                // 0 read in getCrossPromotion rely on.
                values.put(COL_VIDEO_DOWNLOAD, promotion.isVideoDownload());
                values.put(COL_GAME_ID, promotion.getGameId());
                values.put(COL_SHOW_COUNT, promotion.getShowCount());
                values.put(COL_BTN_BACKGROUND_COLOR, promotion.getThemeColor());
                values.put(COL_BTN_TEXT, promotion.getButtonText());
                values.put(COL_BTN_TEXT_COLOR, promotion.getTextColor());
                // replace keys on rec_id, so when two promotions in the list share an id, the
                // later one wins.
                database.replace(TABLE_CHANCE, null, values);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Reads at most 200 events in id order, turns each into a JSON object, deletes what was read,
     * and returns the array. If an exception occurs before result is assigned, an empty array is
     * returned and nothing is deleted.
     */
    synchronized JSONArray drainEvents() {
        Cursor cursor = null;
        JSONArray result = new JSONArray();
        try {
            cursor = database.query(TABLE_EVENT, EVENT_COLUMNS, null, null, null, null,
                    COL_ID + " ASC", String.valueOf(200));

            JSONArray array = new JSONArray();
            long maxId = 0;
            while (cursor.moveToNext()) {
                // These positions follow EVENT_COLUMNS. Nullable numeric columns default to 0 so
                // the checks below can drop them.
                long id = cursor.getLong(0);
                String category = cursor.getString(1);
                String tag = cursor.getString(2);
                String label = cursor.isNull(3) ?
                        null : cursor.getString(3);
                long value = cursor.isNull(4) ?
                        0 : cursor.getLong(4);
                long extValue = cursor.isNull(5) ?
                        0 : cursor.getLong(5);
                String extJson = cursor.isNull(6) ?
                        null : cursor.getString(6);
                long userId = cursor.isNull(7) ?
                        0 : cursor.getLong(7);
                long timestamp = cursor.getLong(8);

                if (maxId < id) {
                    maxId = id;
                }

                JSONObject json = null;
                // The stored extJson becomes the base object. When it is empty or fails to parse,
                // an empty object is used, and the fixed fields below overwrite any keys of the
                // same name.
                if (!StringUtils.isEmpty(extJson)) {
                    try {
                        json = new JSONObject(extJson);
                    } catch (Exception e) {
                        json = null;
                    }
                }
                if (json == null) {
                    json = new JSONObject();
                }
                json.put("category", category);
                json.put("tag", tag);
                if (!StringUtils.isEmpty(label)) {
                    json.put("label", label);
                }
                json.put("value", value);
                // A zero ext_value and a non-positive user_id are left out of the JSON, while
                // value is always written, even when it is 0.
                if (extValue != 0) {
                    json.put("ext_value", extValue);
                }
                if (userId > 0) {
                    json.put("user_id", userId);
                }
                json.put("datetime", AppLogManager.formatTime(timestamp));

                array.put(json);
            }
            result = array;
            // A full batch means more rows may remain, so only ids up to the largest one read are
            // deleted. For example, with ids 1–350, ids 1–200 are returned and deleted, and
            // 201–350 wait for the next call. A shorter batch clears the table.
            if (array.length() >= 200) {
                database.delete(TABLE_EVENT, COL_ID + "<= ?", new String[]{String.valueOf(maxId)});
            } else {
                database.delete(TABLE_EVENT, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Records the current time as this announcement's show time; replace keys on announce_id, so a
     * repeat save moves the time forward. Errors are logged only in debug builds.
     */
    public synchronized void save(AnnounceInfo announceInfo) {
        if (database == null || !database.isOpen()) {
            Logger.debug("LGAppLog", "db not establish and open");
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(COL_ANNOUNCE_ID, announceInfo.id);
            values.put(COL_SHOW_TIME, System.currentTimeMillis());
            database.replace(TABLE_ANNOUNCE, null, values);
        } catch (Exception e) {
            if (Logger.isDebug()) {
                Log.e("BaseDBHelper", "insertAnnounce: " + e.getMessage());
            }
        }
    }

    /**
     * Returns the stored show time in milliseconds, or -1 when the connection is not open, the
     * announcement was never saved, or the query throws.
     */
    public synchronized long getShowTime(String announceId) {
        if (database == null || !database.isOpen()) {
            Logger.debug("LGAppLog", "db not establish and open");
            return -1;
        }
        Cursor cursor = null;
        long time = -1;
        try {
            cursor = database.query(TABLE_ANNOUNCE, ANNOUNCE_COLUMNS, COL_ANNOUNCE_ID + "  = ? ",
                    new String[]{announceId},
                    null, null, null);
            if (cursor.moveToFirst()) {
                time =
                        cursor.getLong(cursor.getColumnIndex(COL_SHOW_TIME));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
        }
        return time;
    }

    public synchronized void insertDownloadEvent(DownloadManager.EventParams eventParams) {
        if (database == null || !database.isOpen()) {
            Logger.debug("LGAppLog", "db not establish and open");
            return;
        }
        // Trimming runs before the insert, so the table can hold 201 rows right after this call.
        // For example, 205 rows are cut to the 200 highest ids, and the insert then adds one more.
        trimDownloadEvents();
        try {
            ContentValues values = new ContentValues();
            // viewToken is the primary key, so inserting the same token again overwrites that
            // row's parameters and time.
            values.put("id", eventParams.viewToken);
            values.put("rec_id", eventParams.recId);
            values.put("game_id", eventParams.gameId);
            values.put("position", eventParams.position);
            values.put("notice_id", eventParams.noticeId);
            values.put("package_name", eventParams.recPackageName);
            values.put(COL_CUR_TIME, System.currentTimeMillis());
            database.replace(TABLE_DOWNLOAD_EVENT, null, values);
        } catch (Exception e) {
            Logger.error("BaseDBHelper", "insertAnnounce: " + e.getMessage());
        }
    }

    /**
     * Looks up parameters by view token and returns null when the row is missing or the connection
     * is not open; cur_time is stored but not copied into the result.
     */
    public synchronized DownloadManager.EventParams queryDownloadEvent(long id) {
        if (database == null || !database.isOpen()) {
            Logger.debug("LGAppLog", "db not establish and open");
            return null;
        }
        Cursor cursor = null;
        DownloadManager.EventParams eventParams = null;
        try {
            cursor = database.query(TABLE_DOWNLOAD_EVENT, DOWNLOAD_EVENT_COLUMNS, "id  = ? ",
                    new String[]{id + ""},
                    null, null, null);
            if (cursor.moveToFirst()) {
                eventParams = new DownloadManager.EventParams();
                eventParams.viewToken = cursor.getLong(cursor.getColumnIndex("id"));
                eventParams.recId = cursor.getLong(cursor.getColumnIndex("rec_id"));
                eventParams.gameId = cursor.getLong(cursor.getColumnIndex("game_id"));
                eventParams.position = cursor.getString(cursor.getColumnIndex("position"));
                eventParams.noticeId = cursor.getLong(cursor.getColumnIndex("notice_id"));
                eventParams.recPackageName = cursor.getString(cursor.getColumnIndex("package_name"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
        }
        return eventParams;
    }


    // keeps only the 200 newest download events
    private synchronized void trimDownloadEvents() {
        try {
            if (database != null) {
                // In SQLite, LIMIT 200,-1 means skip 200 rows with no upper bound, so the subquery
                // selects every id below the 200 highest and deletes those rows.
                database.delete(TABLE_DOWNLOAD_EVENT, "id in (select id from " + TABLE_DOWNLOAD_EVENT + " order by id desc limit " + 200 + ",-1)", null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Closing errors are swallowed so that cleanup in finally blocks cannot replace the method's
     * result or its original exception.
     */
    private static void closeQuietly(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sets the show count for one share video, matched as text against the VARCHAR key. It does
     * nothing when no row has that id, and any error is printed and ignored.
     */
    public void updateVideoRecord(int videoId, int showCount) {
        if (database == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(COL_SHOW_COUNT, showCount);
            database.update(TABLE_SHARE_VIDEO, values, VIDEO_SHARE_CONFIG_COLUMNS[0] + " =?",
                    new String[]{String.valueOf(videoId)});
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reconciles the stored share videos with configList inside one transaction. Listed ids are
     * inserted or replaced and keep their stored show count, and stored ids missing from the list
     * are deleted. A null list leaves the table unchanged.
     */
    public void saveVideoShareConfigs(List<GameSDKOption.VideoShareConfig> configList) {
        if (database == null) {
            return;
        }
        if (configList == null) {
            return;
        }
        database.beginTransaction();
        try {
            // This read runs on the same connection inside the open transaction, before any
            // replace changes the counts.
            SparseIntArray showCounts = getShareVideoShowCounts();
            for (GameSDKOption.VideoShareConfig shareConfig : configList) {
                ContentValues values = new ContentValues();
                values.put(VIDEO_SHARE_CONFIG_COLUMNS[0], shareConfig.videoId);
                values.put(VIDEO_SHARE_CONFIG_COLUMNS[1], shareConfig.videoUrl);
                values.put(VIDEO_SHARE_CONFIG_COLUMNS[2], shareConfig.coverImage);
                // SparseIntArray.get returns 0 for an absent key, so a newly configured video
                // starts at 0 shows. Deleting the key marks the id as still configured.
                values.put(COL_SHOW_COUNT, showCounts.get(shareConfig.videoId));
                showCounts.delete(shareConfig.videoId);
                database.replace(TABLE_SHARE_VIDEO, null, values);
            }

            // ids left in showCounts are no longer configured and get deleted
            int size = showCounts.size();
            int[] deleteKeys = new int[size];
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    deleteKeys[i] = showCounts.keyAt(i);
                }
            }
            // For example, stored ids {5: 3 shows, 7: 1 show} and a list with ids 7 and 9 give 7 →
            // 1 and 9 → 0, and this builds DELETE FROM share_video WHERE share_video_id in (5).
            // The ids are ints, so they are appended unquoted.
            if (deleteKeys.length > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append("DELETE FROM ")
                        .append(TABLE_SHARE_VIDEO)
                        .append(" WHERE ")
                        .append(VIDEO_SHARE_CONFIG_COLUMNS[0])
                        .append(" in ")
                        .append('(');
                for (int i = 0; i < deleteKeys.length; ++i) {
                    sb.append(i > 0 ? "," : "").append(deleteKeys[i]);
                }
                sb.append(')');
                if (Logger.isDebug()) {
                    Log.e("LGAppLog", "insertShareVideo: delete " + sb.toString());
                }
                database.execSQL(sb.toString());
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Maps each stored share-video id to its show count. The ORDER BY does not affect the map, and
     * if a read fails partway, only the rows read so far are returned.
     */
    private SparseIntArray getShareVideoShowCounts() {
        SparseIntArray showCounts = new SparseIntArray();
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_SHARE_VIDEO, new String[]{VIDEO_SHARE_CONFIG_COLUMNS[0], COL_SHOW_COUNT},
                    null,
                    null, null, null, COL_SHOW_COUNT + " ASC ");
            while (cursor != null && cursor.moveToNext()){
                // getInt on the VARCHAR id column relies on SQLite converting the stored text to
                // an integer.
                showCounts.put(cursor.getInt(cursor.getColumnIndexOrThrow(VIDEO_SHARE_CONFIG_COLUMNS[0])),
                        cursor.getInt(cursor.getColumnIndexOrThrow(COL_SHOW_COUNT)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return showCounts;
    }

    /**
     * Returns the share video with the lowest show count, or null when the table is empty, the
     * connection is missing or the query throws. Rows with equal counts come back in whatever
     * order SQLite chooses.
     */
    public GameSDKOption.VideoShareConfig getVideoShareConfig() {
        Cursor cursor = null;
        GameSDKOption.VideoShareConfig config = null;
        if (database == null) {
            return null;
        }
        try {
            cursor = database.query(TABLE_SHARE_VIDEO, VIDEO_SHARE_CONFIG_COLUMNS, null,
                    null, null, null, COL_SHOW_COUNT + " ASC ", "  1");
            if (cursor != null && cursor.moveToFirst()) {
                config = new GameSDKOption.VideoShareConfig();
                config.videoId = cursor.getInt(cursor.getColumnIndexOrThrow(VIDEO_SHARE_CONFIG_COLUMNS[0]));
                config.type = cursor.getInt(cursor.getColumnIndexOrThrow(COL_SHOW_COUNT));
                config.videoUrl = cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_SHARE_CONFIG_COLUMNS[1]));
                config.coverImage = cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_SHARE_CONFIG_COLUMNS[2]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return config;
    }
}

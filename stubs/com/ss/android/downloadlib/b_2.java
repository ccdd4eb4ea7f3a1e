/*
 * Stand-in for the download library's facade. It binds status listeners to download models and runs each download
 * on a worker thread through the configured HTTP layer (socialbase.downloader j.c), into the app's files
 * (files/downloads/<last url segment>). A paused download continues with a Range request. Listeners and the event
 * logger are called on the main thread. There is no installer here: a click on a finished download only reports it.
 */
package com.ss.android.downloadlib;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ss.android.c.a.d.d;
import com.ss.android.c.a.d.e;
import com.ss.android.socialbase.downloader.j.c;
import com.ss.android.socialbase.downloader.model.HttpHeader;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class b_2 {
    private static b_2 instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    // url -> state of its download
    private final Map<String, com.ss.android.c.a.e.c> infos = new HashMap<>();
    // url -> (bound id -> listener)
    private final Map<String, Map<Integer, d>> listeners = new HashMap<>();

    private b_2(Context context) {
        this.context = context;
    }

    public static synchronized b_2 a(Context context) {
        if (instance == null) {
            instance = new b_2(context.getApplicationContext());
        }
        return instance;
    }

    public com.ss.android.downloadlib.b.a_2 a() {
        return new com.ss.android.downloadlib.b.a_2();
    }

    /**
     * Binds a listener to a model under an id (a later bind with the same id replaces the listener) and tells it
     * the current state.
     */
    public synchronized void a(Context context, int id, d listener, com.ss.android.c.a.d.c model) {
        com.ss.android.c.a.e.c info = infos.get(model.a());
        if (info == null) {
            info = new com.ss.android.c.a.e.c(model, new File(new File(this.context.getFilesDir(), "downloads"), fileName(model)));
            infos.put(model.a(), info);
        }
        Map<Integer, d> bound = listeners.get(model.a());
        if (bound == null) {
            bound = new LinkedHashMap<>();
            listeners.put(model.a(), bound);
        }
        bound.put(id, listener);
        switch (info.status) {
            case com.ss.android.c.a.e.c.STATUS_DOWNLOADING:
                listener.onDownloadActive(info, info.percent());
                break;
            case com.ss.android.c.a.e.c.STATUS_PAUSED:
                listener.onDownloadPaused(info, info.percent());
                break;
            case com.ss.android.c.a.e.c.STATUS_FAILED:
                listener.onDownloadFailed(info);
                break;
            case com.ss.android.c.a.e.c.STATUS_FINISHED:
                listener.onDownloadFinished(info);
                break;
            default:
                listener.onIdle();
        }
    }

    /**
     * Pauses the download of this url (type 0); the worker stops at its next read and reports the pause.
     */
    public synchronized void a(String url, int type) {
        com.ss.android.c.a.e.c info = infos.get(url);
        if (info != null && info.status == com.ss.android.c.a.e.c.STATUS_DOWNLOADING) {
            info.status = com.ss.android.c.a.e.c.STATUS_PAUSED;
        }
    }

    /**
     * A click on the download button of a bound url (actionType 2): starts, pauses or continues the download, and
     * sends the click event that the configuration names.
     */
    public synchronized void a(String url, long id, int actionType, e config, com.ss.android.c.a.d.a_2 controller) {
        final com.ss.android.c.a.e.c info = infos.get(url);
        if (info == null) {
            return;
        }
        switch (info.status) {
            case com.ss.android.c.a.e.c.STATUS_DOWNLOADING:
                info.status = com.ss.android.c.a.e.c.STATUS_PAUSED;
                sendClickEvent(config, config.pauseLabel, info);
                return;
            case com.ss.android.c.a.e.c.STATUS_FINISHED:
                sendClickEvent(config, config.installLabel, info);
                return;
            case com.ss.android.c.a.e.c.STATUS_PAUSED:
                sendClickEvent(config, config.continueLabel, info);
                break;
            default:
                sendClickEvent(config, config.startLabel, info);
        }
        info.status = com.ss.android.c.a.e.c.STATUS_DOWNLOADING;
        for (final d listener : listenersOf(url)) {
            listener.onDownloadStart(info.model, controller);
        }
        final e eventConfig = config;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                download(info, eventConfig);
            }
        });
    }

    private void download(final com.ss.android.c.a.e.c info, e config) {
        com.ss.android.socialbase.downloader.downloader.a_2 downloader = com.ss.android.downloadlib.b.a_2.b();
        com.ss.android.socialbase.downloader.j.b connection = null;
        int responseCode = -1;
        try {
            c httpService = downloader == null ? null : downloader.httpService;
            if (httpService == null) {
                throw new IOException("the downloader has no http service");
            }
            long existing = info.file.exists() ? info.file.length() : 0;
            List<HttpHeader> headers = new ArrayList<>();
            if (existing > 0) {
                headers.add(new HttpHeader("Range", "bytes=" + existing + "-"));
            }
            connection = httpService.downloadWithConnection((int) info.model.b(), info.model.a(), headers);
            if (connection == null) {
                throw new IOException("no response body");
            }
            responseCode = connection.getResponseCode();
            if (responseCode >= 400) {
                throw new IOException("http status " + responseCode);
            }
            boolean append = responseCode == 206;
            long length = parseLength(connection.getResponseHeaderField("Content-Length"));
            info.curBytes = append ? existing : 0;
            info.totalBytes = length < 0 ? -1 : info.curBytes + length;
            info.file.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(info.file, append);
            try {
                byte[] buffer = new byte[8192];
                int lastPercent = -1;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (info.status != com.ss.android.c.a.e.c.STATUS_DOWNLOADING) {
                        connection.cancel();
                        notifyPaused(info);
                        return;
                    }
                    out.write(buffer, 0, read);
                    info.curBytes += read;
                    int percent = info.percent();
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        notifyActive(info, percent);
                    }
                }
            } finally {
                out.close();
            }
            info.totalBytes = info.curBytes;
            info.status = com.ss.android.c.a.e.c.STATUS_FINISHED;
            notifyFinished(info);
            if (config.completeEventEnabled) {
                sendEvent(config, config.clickTag, "download_finish", info, null);
            }
        } catch (IOException e) {
            info.status = com.ss.android.c.a.e.c.STATUS_FAILED;
            notifyFailed(info);
            sendEvent(config, config.clickTag, config.failLabel, info, failExtra(responseCode, e.getMessage()));
        } finally {
            if (connection != null) {
                connection.end();
            }
        }
    }

    private void notifyActive(final com.ss.android.c.a.e.c info, final int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (d listener : listenersOf(info.model.a())) {
                    listener.onDownloadActive(info, percent);
                }
            }
        });
    }

    private void notifyPaused(final com.ss.android.c.a.e.c info) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (d listener : listenersOf(info.model.a())) {
                    listener.onDownloadPaused(info, info.percent());
                }
            }
        });
    }

    private void notifyFailed(final com.ss.android.c.a.e.c info) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (d listener : listenersOf(info.model.a())) {
                    listener.onDownloadFailed(info);
                }
            }
        });
    }

    private void notifyFinished(final com.ss.android.c.a.e.c info) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (d listener : listenersOf(info.model.a())) {
                    listener.onDownloadFinished(info);
                }
            }
        });
    }

    private synchronized List<d> listenersOf(String url) {
        Map<Integer, d> bound = listeners.get(url);
        return bound == null ? new ArrayList<d>() : new ArrayList<>(bound.values());
    }

    private void sendClickEvent(e config, String label, com.ss.android.c.a.e.c info) {
        if (config.clickEventEnabled) {
            sendEvent(config, config.clickTag, label, info, null);
        }
    }

    private void sendEvent(final e config, String tag, String label, com.ss.android.c.a.e.c info, JSONObject extra) {
        final com.ss.android.c.a.c.e logger = com.ss.android.downloadlib.b.a_2.c();
        if (logger == null || TextUtils.isEmpty(label)) {
            return;
        }
        final com.ss.android.c.a.e.b event = new com.ss.android.c.a.e.b(tag, label, info.model.b(), info.model.e(), extra);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                logger.onEvent(event);
                if (config.v3EventEnabled) {
                    logger.onV3Event(event);
                }
            }
        });
    }

    private static JSONObject failExtra(int status, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("extra", new JSONObject().put("fail_status", status).put("fail_msg", message));
        } catch (JSONException ignored) {
        }
        return json;
    }

    private static long parseLength(String value) {
        try {
            return value == null ? -1 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String fileName(com.ss.android.c.a.d.c model) {
        String name = Uri.parse(model.a()).getLastPathSegment();
        return TextUtils.isEmpty(name) ? model.b() + ".apk" : name;
    }
}

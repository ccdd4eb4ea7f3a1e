package com.ss.union.gamecommon.applog;

import com.bytedance.applog.AppLog;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hands the events on to AppLog, one packet per wakeup: the header with the events and debug
 * records that are waiting. A stored event sends every event the database keeps, which also
 * takes them out of it; an ad event, which is not stored, is sent as it came.
 */
class LogReaper extends Thread {
    private final LogDatabase store;
    private final JSONObject header;
    private final BlockingQueue<AppEventModel.LogItem> queue;
    /**
     * Volatile, so the loop sees a shutdown() made from another thread.
     */
    private volatile boolean stopped = false;

    LogReaper(LogDatabase store, JSONObject header, BlockingQueue<AppEventModel.LogItem> queue) {
        super("LogReaper");
        this.store = store;
        this.header = header;
        this.queue = queue;
    }

    void shutdown() {
        stopped = true;
        // The interrupt wakes a blocked take(), so the loop sees stopped without waiting for an
        // item.
        interrupt();
    }

    void setOaid(String oaid) {
        putHeader("oaid", oaid);
    }

    void updateIds(String did, String iid) {
        putHeader("bd_did", did);
        putHeader("install_id", iid);
    }

    void addHeaderInfo(Map<String, Object> headerInfo) {
        if (headerInfo == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : headerInfo.entrySet()) {
            putHeader(entry.getKey(), entry.getValue());
        }
    }

    private void putHeader(String key, Object value) {
        if (key == null || value == null) {
            return;
        }
        // The header is shared with send(), which copies it under the same lock.
        synchronized (header) {
            try {
                header.put(key, value);
            } catch (Exception ignored) {
                // a value JSON cannot hold is left out
            }
        }
    }

    @Override
    public void run() {
        while (!stopped) {
            try {
                // Blocks until something arrives; everything already waiting then goes into the
                // same packet.
                AppEventModel.LogItem item = queue.take();
                JSONArray events = new JSONArray();
                JSONArray debugEvents = new JSONArray();
                // One stored event is enough: the database is drained once per packet, however
                // many stored events came.
                boolean drain = false;
                do {
                    drain |= collect(item, events, debugEvents);
                } while ((item = queue.poll()) != null);
                if (drain) {
                    // Stored events are added after the ad events of the batch, so they follow
                    // them in the packet.
                    JSONArray stored = store.drainEvents();
                    for (int i = 0; i < stored.length(); i++) {
                        events.put(stored.get(i));
                    }
                }
                // A batch of stored events that finds the database empty sends nothing.
                if (events.length() > 0 || debugEvents.length() > 0) {
                    send(events, debugEvents);
                }
            } catch (InterruptedException e) {
                // shutdown() interrupts; the loop test ends the thread
            } catch (Exception e) {
                // Any other failure drops the batch already taken, but the thread keeps running.
                e.printStackTrace();
            }
        }
    }

    /**
     * True when the item is a stored event, to be sent from the database.
     */
    private boolean collect(AppEventModel.LogItem item, JSONArray events, JSONArray debugEvents) throws Exception {
        if (item instanceof AppEventModel.EventItem) {
            AppEventModel.Event event = ((AppEventModel.EventItem) item).event;
            // With no store, a non-ad event is sent from the item itself.
            if (!event.isAd && store != null) {
                return true;
            }
            events.put(toJson(event));
        } else if (item instanceof AppEventModel.DebugEventItem) {
            JSONArray data = ((AppEventModel.DebugEventItem) item).record.data;
            // A null data array adds nothing.
            for (int i = 0; data != null && i < data.length(); i++) {
                debugEvents.put(data.get(i));
            }
        }
        return false;
    }

    /**
     * The same fields as the events read back from the database.
     */
    private static JSONObject toJson(AppEventModel.Event event) throws Exception {
        // extJson is the base, so its keys stay unless a field below overrides them; extJson that
        // is not an object throws and drops this batch.
        JSONObject json = event.extJson == null ? new JSONObject() : new JSONObject(event.extJson);
        json.put("category", event.category);
        json.put("tag", event.tag);
        // An empty label and a zero ext_value are left out.
        if (event.label != null && !event.label.isEmpty()) {
            json.put("label", event.label);
        }
        json.put("value", event.value);
        if (event.extValue != 0) {
            json.put("ext_value", event.extValue);
        }
        json.put("datetime", AppLogManager.formatTime(event.timestamp));
        return json;
    }

    private void send(JSONArray events, JSONArray debugEvents) throws Exception {
        JSONObject packet = new JSONObject();
        synchronized (header) {
            // A copy is sent, so header changes made during the upload do not reach the packet.
            JSONObject headerCopy = new JSONObject();
            Iterator<String> keys = header.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                headerCopy.put(key, header.get(key));
            }
            packet.put("header", headerCopy);
        }
        packet.put("event", events);
        packet.put("log_data", debugEvents);
        AppLog.upload(packet);
    }
}

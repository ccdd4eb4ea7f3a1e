package com.ss.union.gamecommon.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that hands its messages to a callback it holds weakly, so a pending message does not
 * keep a finished page alive; messages for a collected callback are dropped.
 */
public class MessageHandler extends Handler {
    private final WeakReference<Callback> callbackRef;

    public interface Callback {
        void handleMsg(Message msg);
    }

    /**
     * Runs on the main thread.
     */
    public MessageHandler(Callback callback) {
        this(Looper.getMainLooper(), callback);
    }

    /**
     * Messages are handled on the given looper's thread.
     */
    public MessageHandler(Looper looper, Callback callback) {
        super(looper);
        // Only a weak reference is kept. The caller must hold the callback strongly, or later
        // messages are silently dropped.
        this.callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        // The callback is read once into a local, so it cannot be cleared between the check and
        // the call.
        Callback callback = callbackRef.get();
        if (callback != null) {
            callback.handleMsg(msg);
        }
    }
}

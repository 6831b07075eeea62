package com.veltatro.global;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Message bus of the app lock, keyed by channel: 10000 and 40000 are heard by MainService, 20000
 * carries the lock screen's events to LockService. Each handler gets its own copy of a message,
 * on its own looper.
 */
public class AppLockCallBackManager {
    private static final AppLockCallBackManager INSTANCE = new AppLockCallBackManager();
    private final SparseArray<List<Handler>> channels = new SparseArray<>();

    public static AppLockCallBackManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addCallback(int channel, Handler handler) {
        List<Handler> handlers = channels.get(channel);
        if (handlers == null) {
            handlers = new ArrayList<>();
            channels.put(channel, handlers);
        }
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public synchronized void removeCallback(int channel, Handler handler) {
        List<Handler> handlers = channels.get(channel);
        if (handlers != null) {
            handlers.remove(handler);
        }
    }

    public void dispatch(int channel, int what) {
        sendEmptyMessage(channel, what);
    }

    public void sendEmptyMessage(int channel, int what) {
        Message msg = Message.obtain();
        msg.what = what;
        sendMessage(channel, msg);
    }

    public void sendMessage(int channel, Message msg) {
        List<Handler> handlers;
        synchronized (this) {
            List<Handler> list = channels.get(channel);
            handlers = list == null ? new ArrayList<Handler>() : new ArrayList<>(list);
        }
        for (Handler handler : handlers) {
            handler.sendMessage(Message.obtain(msg));
        }
    }
}

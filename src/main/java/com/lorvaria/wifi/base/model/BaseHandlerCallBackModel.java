package com.lorvaria.wifi.base.model;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Message hub of the managers. Screens register Handlers, either for every message
 * (addCallBackHandler(Handler)) or for one message code (addCallBackHandler(what, Handler)); the
 * manager then sends each message through notifyCallBackHandler, and every registered Handler gets
 * its own copy (what, arg1, arg2, obj, data) on its own looper.
 */
public class BaseHandlerCallBackModel {

    private final List<Handler> mAllHandlers = new ArrayList<>();
    private final SparseArray<List<Handler>> mWhatHandlers = new SparseArray<>();

    public synchronized void addCallBackHandler(Handler handler) {
        // Registering the same Handler twice has no effect.
        if (handler != null && !mAllHandlers.contains(handler)) {
            mAllHandlers.add(handler);
        }
    }

    public synchronized void addCallBackHandler(int what, Handler handler) {
        if (handler == null) {
            return;
        }
        List<Handler> list = mWhatHandlers.get(what);
        if (list == null) {
            list = new ArrayList<>();
            mWhatHandlers.put(what, list);
        }
        if (!list.contains(handler)) {
            list.add(handler);
        }
    }

    /**
     * Emptied lists stay in the array; they simply deliver nothing.
     */
    public synchronized void removeCallBackHandler(int what, Handler handler) {
        List<Handler> list = mWhatHandlers.get(what);
        if (list != null) {
            list.remove(handler);
        }
    }

    /** Removes the handler from every registration. */
    public synchronized void cleanCallBackHandler(Handler handler) {
        mAllHandlers.remove(handler);
        for (int i = 0; i < mWhatHandlers.size(); i++) {
            mWhatHandlers.valueAt(i).remove(handler);
        }
    }

    public void notifyCallBackHandler(int what) {
        // This message is never sent itself; each target gets a copy.
        Message msg = new Message();
        msg.what = what;
        notifyCallBackHandler(msg);
    }

    public void notifyCallBackHandler(Message msg) {
        if (msg == null) {
            return;
        }
        // A set is used so a Handler registered both for all messages and for this code gets a
        // single copy. Handlers registered for all messages come first.
        Set<Handler> targets = new LinkedHashSet<>();
        // The targets are copied under the lock and sent outside it, so handlers may register or
        // unregister during delivery.
        synchronized (this) {
            targets.addAll(mAllHandlers);
            List<Handler> list = mWhatHandlers.get(msg.what);
            if (list != null) {
                targets.addAll(list);
            }
        }
        for (Handler handler : targets) {
            // A Message can be queued only once, so each Handler needs its own. obtain(handler)
            // sets the target, which copyFrom does not copy.
            Message copy = Message.obtain(handler);
            copy.copyFrom(msg);
            handler.sendMessage(copy);
        }
    }

    /**
     * After destroy, new registrations work again.
     */
    public synchronized void destroy() {
        mAllHandlers.clear();
        mWhatHandlers.clear();
    }
}

package unnamed;

import android.os.Message;

/** Receives the messages that arrive over a service's Messenger (see BinderProvider, ServiceController). */
public interface ServiceMessageListener {
    /**
     * ServiceController calls this on the main thread, once for each incoming message.
     */
    void onMessage(Message msg);
}

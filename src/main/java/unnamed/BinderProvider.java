package unnamed;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * The service side of a Messenger link: incoming messages go to the listener on the main thread,
 * and every sender that gave a replyTo is kept so that send() can answer it.
 */
public class BinderProvider {
    /** Sent by ServiceController when it connects, only to register its replyTo. */
    public static final int MSG_REGISTER = 0;
    private final List<Messenger> clients = new ArrayList<>();
    private final Messenger messenger;

    public BinderProvider(final ServiceMessageListener listener) {
        // Bound to the main looper, so listener.onMessage always runs on the main thread.
        messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Any message with a replyTo registers it, not only MSG_REGISTER; duplicates are
                // skipped.
                if (msg.replyTo != null && !clients.contains(msg.replyTo)) {
                    clients.add(msg.replyTo);
                }
                if (msg.what != MSG_REGISTER) {
                    listener.onMessage(msg);
                }
            }
        });
    }

    public IBinder getBinder() {
        return messenger.getBinder();
    }

    /** Sends a copy of msg to every connected client; clients that have gone are dropped. */
    public void send(Message msg) {
        // Iterates a copy, so a dead client can be removed mid-loop. Each send gets its own new
        // Message copied from msg.
        for (Messenger client : new ArrayList<>(clients)) {
            try {
                client.send(Message.obtain(msg));
            } catch (RemoteException e) {
                clients.remove(client);
            }
        }
    }
}

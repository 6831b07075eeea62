package unnamed;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * The client side of a Messenger link: binds a service, sends it messages (queued until the
 * connection is up) and hands its answers to a ServiceMessageListener on the main thread.
 */
public class ServiceController {
    private final Context context;
    private final int id;
    private final List<Message> pending = new ArrayList<>();
    private ServiceMessageListener listener;
    private Messenger remote;
    private boolean running;

    /**
     * Replies arrive on the main looper, so the listener always runs on the main thread.
     */
    private final Messenger local = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (listener != null) {
                listener.onMessage(msg);
            }
        }
    });

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A null binder leaves remote null and keeps the queue for a later connection.
            remote = binder == null ? null : new Messenger(binder);
            if (remote != null) {
                // Registration with the id goes first, so the service knows the client before the
                // queued messages arrive in their sending order.
                send(Message.obtain(null, BinderProvider.MSG_REGISTER, id, 0));
                for (Message m : pending) {
                    send(m);
                }
                pending.clear();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            remote = null;
        }
    };

    public ServiceController(Context context, int id) {
        this.context = context;
        this.id = id;
    }

    public boolean isRunning() {
        return running;
    }

    public void start(Class<? extends Service> service, ServiceMessageListener listener) {
        this.listener = listener;
        // running only records whether bindService succeeded. remote stays null until
        // onServiceConnected.
        running = context.bindService(new Intent(context, service), connection, Context.BIND_AUTO_CREATE);
    }

    public void stop() {
        if (running) {
            // Unbinds only after a successful bind, because unbinding a connection that was never
            // bound throws.
            context.unbindService(connection);
        }
        running = false;
        remote = null;
        pending.clear();
    }

    /**
     * Queued messages wait for a connection. stop() drops them.
     */
    public void sendMessage(Message msg) {
        if (remote == null) {
            pending.add(msg);
        } else {
            send(msg);
        }
    }

    private void send(Message msg) {
        // Every message carries local as replyTo so the service can answer.
        msg.replyTo = local;
        try {
            remote.send(msg);
        } catch (RemoteException e) {
            // The failed message is lost. With remote null, later messages queue until the next
            // onServiceConnected.
            remote = null;
        }
    }
}

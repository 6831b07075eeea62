package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toast：可在任意线程调用 show/showToast，空文字不显示。
 */
public class ToastHelper {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private ToastHelper() {
    }

    public static Toast makeText(Context context, String text, int duration) {
        // The application context keeps the toast from holding an activity.
        return Toast.makeText(context.getApplicationContext(), text, duration);
    }

    public static void show(final Context context, final String text) {
        // A null context or empty text shows nothing.
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // Shows at once on the main thread. Other threads post to it, because the toast must be
        // made on a looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }
}

package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 任务调度：post/postDelayed 在主线程执行，execute 默认在后台线程执行。
 */
public class TaskRunner {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * A cached pool makes threads as needed and reuses idle ones, with no cap on their number.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private TaskRunner() {
    }

    public static void post(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }

    public static void execute(Runnable runnable) {
        // The default is the background pool.
        execute(runnable, true);
    }

    /** @param inBackground false 时交给主线程执行 */
    public static void execute(Runnable runnable, boolean inBackground) {
        if (inBackground) {
            EXECUTOR.execute(runnable);
        } else {
            // The runnable is posted even when the caller is already on the main thread, so it
            // always runs later.
            MAIN_HANDLER.post(runnable);
        }
    }
}

package unnamed;

import android.os.SystemClock;

/** Lets one click through per interval, so a double tap runs an action once. */
public class ClickThrottle {
    private static final long INTERVAL = 500;
    private long lastClick;

    public boolean canClick() {
        long now = SystemClock.elapsedRealtime();
        // Rejected clicks don't move the mark. With clicks at 1000, 1300 and 1600 ms, the first
        // and last pass.
        if (lastClick != 0 && now - lastClick < INTERVAL) {
            return false;
        }
        lastClick = now;
        return true;
    }
}

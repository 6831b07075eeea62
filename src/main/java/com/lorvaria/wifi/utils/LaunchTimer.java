package com.lorvaria.wifi.utils;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 启动耗时：startRecord 与 endRecord 之间的毫秒数写入日志。
 */
public class LaunchTimer {

    private static final Map<String, Long> START_TIMES = new HashMap<>();

    private LaunchTimer() {
    }

    /**
     * A second start under the same name replaces the earlier start time.
     */
    public static synchronized void startRecord(String name) {
        // elapsedRealtime keeps counting during sleep and is not changed by clock adjustments.
        START_TIMES.put(name, SystemClock.elapsedRealtime());
    }

    /** 返回耗时（毫秒），没有对应的 startRecord 时为 -1 */
    public static synchronized long endRecord(String name) {
        // The start time is removed here, so calling this twice for one start returns -1 the
        // second time.
        Long start = START_TIMES.remove(name);
        long cost = start == null ? -1 : SystemClock.elapsedRealtime() - start;
        Log.i("LaunchTimer", name + " cost " + cost + "ms");
        return cost;
    }
}

package com.veltatro.lock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorvaria.wifi.R;

/** Counts down the wait after too many wrong entries, one second a step, then tells the listener. */
public class CountDownView extends TextView {
    private static final int SECONDS = 30;

    public interface Listener {
        void onFinish();
    }

    private Listener listener;
    private int remaining;
    private boolean stopped = true;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (--remaining <= 0) {
                stop();
                if (listener != null) {
                    listener.onFinish();
                }
            } else {
                update();
                postDelayed(this, 1000);
            }
        }
    };

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        removeCallbacks(tick);
        remaining = SECONDS;
        stopped = false;
        setVisibility(VISIBLE);
        update();
        postDelayed(tick, 1000);
    }

    public void stop() {
        stopped = true;
        removeCallbacks(tick);
    }

    public boolean isStopped() {
        return stopped;
    }

    private void update() {
        setText(getContext().getString(R.string.lock_count_down_tip, remaining));
    }
}

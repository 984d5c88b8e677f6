package com.selvofen.rmsistemas.cardsgames.classes;

import android.os.Handler;
import android.os.Looper;

import com.selvofen.rmsistemas.cardsgames.ui.GameManager;

/**
 * One-shot timer: each restart() brings one tick to its listener after the delay, unless the
 * listener reports it has finished.
 */
public class AutoPlayTimer {

    public interface TimerListener {
        void onTick();

        boolean isFinished();
    }

    private static final int DELAY_MILLIS = 400;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TimerListener listener;
    private final Runnable tick;

    public AutoPlayTimer(GameManager manager, TimerListener listener) {
        this.listener = listener;
        tick = () -> {
            if (!this.listener.isFinished() && !manager.isFinishing()) this.listener.onTick();
        };
    }

    public void restart() {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, DELAY_MILLIS);
    }
}

/*
 * A repeating tick driven by delayed Handler messages, with pause, resume, and saving and
 * restoring through a Bundle. Subclasses supply onTick, onSave and onRestore. A tick runs only
 * while running is set and the game is not busy, and onTick must call scheduleTick or setDelay to
 * get the next one. saveState writes the marker "BUNDLE_" plus key, and restore looks for that
 * marker before it restarts the timer.
 */
package com.selvofen.rmsistemas.cardsgames.classes;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.selvofen.rmsistemas.cardsgames.Table;
import com.selvofen.rmsistemas.cardsgames.ui.GameManager;

public abstract class PausableTimer {

    /**
     * Delay in milliseconds between ticks and between busy retries; it is 100 unless setDelay
     * changes it.
     */
    private int delayMillis = 100;
    protected GameManager gameManager;
    private String key;

    private boolean running = false;
    private boolean paused = false;

    private TickHandler handler;

    public PausableTimer(GameManager gameManager, String key) {
        this.gameManager = gameManager;
        this.key = key;
        handler = new TickHandler(this);
    }

    protected boolean isGameBusy(){
        return Table.GameActions.isBusy();
    }

    public boolean isRunning() {
        return running;
    }

    public void restore(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey("BUNDLE_" + key)) {
            onRestore(savedInstanceState);
            running = true;
            handler.scheduleMessage(0);
        }
    }

    protected abstract void onRestore(Bundle savedInstanceState);

    protected abstract void onTick();

    /**
     * handleMessage never reschedules after onTick, so skipping this call ends the chain of ticks.
     */
    protected void scheduleTick() {
        handler.scheduleMessage(delayMillis);
    }

    protected void setDelay(int delayMillis) {
        this.delayMillis = delayMillis;
        handler.scheduleMessage(delayMillis);
    }

    /**
     * A tick that is already queued still arrives but does nothing, because handleMessage checks
     * running.
     */
    public void pause() {
        if (isRunning()) {
            paused = true;
            running = false;
        }
    }

    public void resume() {
        if (paused) {
            paused = false;
            running = true;
            handler.scheduleMessage(0);
        }
    }

    /**
     * A paused timer is saved too, and restore then starts it running rather than paused.
     */
    public void saveState(Bundle out) {
        if (running || paused) {
            out.putBoolean("BUNDLE_" + key, true);
            onSave(out);
        }
    }

    protected abstract void onSave(Bundle out);

    public void start() {
        running = true;
        handler.scheduleMessage(0);
    }

    /**
     * Leaves paused unchanged and any queued tick in place; that tick finds running false and is
     * dropped.
     */
    public void stop() {
        running = false;
    }

    /**
     * Checked before each tick; returning true clears running, so no ticks run until start, resume
     * or restore.
     */
    protected boolean shouldStop() {
        return false;
    }

    private static class TickHandler extends Handler {
        private PausableTimer owner;

        public TickHandler(PausableTimer owner) {
            this.owner = owner;
        }

        protected void scheduleMessage(int delayMillis) {
            // A tick still queued is replaced, so a pause and resume keeps one chain of ticks.
            removeMessages(0);
            sendEmptyMessageDelayed(0, delayMillis);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (owner.shouldStop()) {
                owner.running = false;
                return;
            }

            if (owner.running) {
                // while the game is busy, retry later instead of ticking
                if (owner.isGameBusy()) {
                    scheduleMessage(owner.delayMillis);
                } else {
                    owner.onTick();
                }
            }
        }

    }

}

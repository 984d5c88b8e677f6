/*
 * A timed subclass of Klondike. It loads a base time and a point value from preferences and scores
 * moves to and from the foundations by that point value. It also updates the running, completed
 * and saved-time preferences that drive the game timer and auto play.
 */
package com.selvofen.rmsistemas.cardsgames.solitaire;

import com.selvofen.rmsistemas.cardsgames.Table;
import com.selvofen.rmsistemas.cardsgames.classes.Card;
import com.selvofen.rmsistemas.cardsgames.core.Labels;

import java.util.ArrayList;

public class TimedSolitaire extends Klondike {
    private int pointValue;
    private int baseTime;

    public TimedSolitaire() {
        resetState();
        createPiles();
        restoreTimers();
        gameIndex = 2;
        setLabels(Labels.TIMED_TITLE, Labels.TIMED_DESCRIPTION);
    }

    private void restoreTimers() {
        baseTime = Table.Preferences.getBaseTime();
        pointValue = Table.Preferences.getPointValue();
        // The same point value serves as both the point step and the bonus step.
        setPointStep(pointValue);
        setBonusStep(pointValue);
    }

    @Override
    public int scoreMove(ArrayList<Card> cards, int[] from, int[] to, boolean undo) {
        int points = 0;
        int src = from[0];
        int dst = to[0];
        // Any moved pair from piles 11 to 13 to a foundation pile (7 to 10) returns pointValue at
        // once. Otherwise only the first pair is scored.
        for (int i = 0; from.length > i; i++) {
            if (((from[i] >= 11) && from[i] <= 13) &&
                    ((to[i] >= 7) && to[i] <= 10)) {
                return pointValue;
            }
        }
        if (src < 7 && dst >= 7 && dst <= 10) {
            points = pointValue;
        } else if (src >= 7 && src <= 10 && dst < 7) {
            // Taking a card back from a foundation costs double: with a point value of 10, this
            // returns -20.
            points = pointValue * -2;
        }
        return points;
    }

    @Override
    public void updateTimer() {
        boolean started = Table.Preferences.wasRunning();
        boolean finished = Table.Preferences.hasCompleted();
        if (started) {
            Table.Preferences.setSavedTime(Table.scoreStore.getElapsed());
            Table.Preferences.setStartMillis(Table.GameTimer.getNow());
        }
        if (!Table.GameActions.isAutoPlaying()) {
            // Auto play starts once the elapsed time passes the saved time, or passes 0 when the
            // game was not running.
            long target = started ? Table.Preferences.getSavedTime() : 0L;
            if (Table.scoreStore.getElapsed() > target) {
                Table.GameActions.startAutoPlay();
            }
        }
        if (finished) {
            Table.Preferences.setSavedTime(Labels.NO_TIME);
            Table.Preferences.setStartMillis(0L);
            Table.Preferences.setRunning(false);
        }
    }

    @Override
    public boolean isTimerPaused(long now) {
        boolean started = Table.Preferences.wasRunning();
        boolean finished = Table.Preferences.hasCompleted();
        return !started || finished;
    }

    @Override
    public boolean isCompleted() {
        return Table.Preferences.hasCompleted();
    }

    @Override
    public void dealCards() {
        super.dealCards();
        Table.Preferences.setCompleted(false);
        Table.Preferences.setRunning(true);
        restoreTimers();
        long savedOffset = 0;
        if (Table.Preferences.wasRunning()) {
            savedOffset = Table.Preferences.getSavedElapsed();
            Table.Preferences.setSavedElapsed(savedOffset);
            // Backdates the timer start by the saved elapsed seconds, so 30 saved seconds puts the
            // start 30000 ms before now.
            Table.GameTimer.setStartTime(System.currentTimeMillis() - (Table.Preferences.getSavedElapsed() * 1000L));
        }
        // Skipped while restoring. Otherwise the score changes by the offset minus baseTime, e.g.
        // -500 with a base time of 500 and no offset.
        if (!Table.restoring) {
            Table.scoreStore.addScore(savedOffset - baseTime);
        }
    }
}

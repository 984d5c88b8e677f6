package com.selvofen.rmsistemas.cardsgames.core;

import android.widget.TextView;

import com.selvofen.rmsistemas.cardsgames.R;
import com.selvofen.rmsistemas.cardsgames.Table;

import java.util.Locale;

/**
 * The score of the current game and the view that shows it.
 */
public class Score {

    private long value;
    private final TextView view;

    public Score(TextView view) {
        this.view = view;
    }

    public long getScore() {
        return value;
    }

    public void set(long value) {
        this.value = value;
        update();
    }

    public void addScore(long change) {
        set(value + change);
    }

    public long getElapsed() {
        return Table.GameTimer.getElapsed();
    }

    /**
     * Time bonus of a won game: the game's bonus step for each minute under an hour.
     */
    public long getBonus() {
        return Table.gameState.getBonusStep() * Math.max(0, 60 - getElapsed() / 60);
    }

    public long getTotal() {
        return value + getBonus();
    }

    public void update() {
        view.setText(String.format(Locale.getDefault(), view.getContext().getString(R.string.score), value));
    }
}

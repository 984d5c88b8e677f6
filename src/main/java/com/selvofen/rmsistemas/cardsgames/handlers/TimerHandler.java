package com.selvofen.rmsistemas.cardsgames.handlers;

import android.os.Handler;
import android.os.Message;

import com.selvofen.rmsistemas.cardsgames.R;
import com.selvofen.rmsistemas.cardsgames.Table;
import com.selvofen.rmsistemas.cardsgames.ui.GameManager;

import java.util.Locale;

/**
 * Manejador del timer del juego
 *
 */
public class TimerHandler extends Handler {

    private GameManager gameManager;

    public TimerHandler(GameManager gameManager) {
        super();
        this.gameManager = gameManager;
    }
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Si el timer esta corriendo, incrementar el tiempo
        if (Table.GameTimer.isRunning() && !(Table.GameActions.isGameOver())) {
            // Elapsed time is recomputed from the start time in whole seconds, so late ticks don't
            // accumulate drift. For example, 61500 ms gives 61.
            long elapsed = (System.currentTimeMillis() - Table.GameTimer.getStartTime()) / 1000;
            Table.GameTimer.setElapsed(elapsed);
            // Sequir incrementando
            Table.GameTimer.handler.sendEmptyMessageDelayed(0, 1000);
        }

        // Si el timer no necesita mostrarse, salir
        if (Table.Preferences.isTimerHidden()) {
            // A hidden timer still keeps ticking above; only the text is blanked.
            gameManager.timerText.setText("");
            return;
        }

        // Si el juego se pausa, salir
        if (Table.paused) return;

        // Mostrar el tiempo
        Long elapsed = Table.GameTimer.getElapsed();
        // Shown as hh:mm:ss. For example, 3725 s displays as 01:02:05. Hours are not capped at 24.
        String time = String.format(Locale.getDefault(),"%s: %02d:%02d:%02d", gameManager.getString(R.string.game_time),
                elapsed / 3600, elapsed % 3600 / 60, elapsed % 60);
        gameManager.timerText.setText(time);
    }
};

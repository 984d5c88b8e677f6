package com.selvofen.rmsistemas.cardsgames.handlers;

import android.os.Handler;
import android.os.Message;

import com.selvofen.rmsistemas.cardsgames.Table;

/**
 * Manejador que verifica cuando no quedan pendientes
 *
 */

public class ZeroCheckHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Solo cuando el contador sea cero
        if (Table.pendingCount == 0) {
            // Messages that arrive while pendingCount is nonzero are dropped. Feedback shows only
            // at zero.
            Table.GameActions.show();
        }
    }

};

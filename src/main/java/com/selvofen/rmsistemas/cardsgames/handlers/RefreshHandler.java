/*
 * Handles each message of any kind the same way, ignoring its contents, by redrawing the board via
 * refreshBoard(false).
 */
package com.selvofen.rmsistemas.cardsgames.handlers;

import android.os.Handler;
import android.os.Message;

import com.selvofen.rmsistemas.cardsgames.Table;

/**
 * Manejador que refresca el tablero
 *
 */

public class RefreshHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Table.GameActions.refreshBoard(false);
    }
};

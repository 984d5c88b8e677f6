/*
 * Drives automatic play as a self-rescheduling timer tick. Each tick either asks the game state
 * for the next move and animates it, or commits the move animated on the previous tick through
 * completePending. The three flags persist across ticks and are reset by start(), so each run
 * begins with no pending step, no move seen and no stall recorded.
 */
package com.selvofen.rmsistemas.cardsgames.core;

import android.graphics.PointF;
import android.os.Bundle;

import com.selvofen.rmsistemas.cardsgames.R;
import com.selvofen.rmsistemas.cardsgames.Table;
import com.selvofen.rmsistemas.cardsgames.classes.Move;
import com.selvofen.rmsistemas.cardsgames.classes.PausableTimer;
import com.selvofen.rmsistemas.cardsgames.solitaire.Pyramid;
import com.selvofen.rmsistemas.cardsgames.ui.GameManager;

/**
 * Helper class that makes the cards movement to complete the current game
 */
public class AutoMove extends PausableTimer {

    /**
     * Set after a move is animated, so the next tick commits it instead of searching again.
     */
    private boolean stepPending = false;
    /**
     * True once any move was found in this run; it suppresses the "no movement possible" dialog
     * when play later runs out.
     */
    private boolean moveFound = false;
    /**
     * Records a status 2 result and is cleared by any found move, so two status 2 results with no
     * move between them stop the run.
     */
    private boolean stalled = false;

    public AutoMove(GameManager manager) {
        super(manager, "AUTO_MOVE");
    }

    /** No custom state — pending/moveFound/stalled reset on start(). */
    @Override protected void onSave(Bundle out) {}

    @Override protected void onRestore(Bundle in) {}

    @Override protected boolean shouldStop() {
        return Table.GameActions.isBusy() || Table.gameState.isWon();
    }

    /**
     * Auto-move loop tick — alternates "find next move" and "complete pending
     * action".
     */
    @Override protected void onTick() {
        if (stepPending) {
            Table.gameState.completePending();
            stepPending = false;
        } else {
            final Move move = Table.gameState.nextMove();
            if (move == null) {
                if (Table.preferences.isAutoMove() && Table.gameState.hasMoves()) {
                    switch (Table.gameState.moveStatus()) {
                        case 0:
                            stop();
                            break;
                        case 1:
                            break;
                        case 2:
                            // Stops if this status comes again before any move is found
                            if (stalled) {
                                stop();
                                return;
                            }
                            stalled = true;
                            break;
                        default:
                            // Any other status returns without setting stepPending or calling
                            // scheduleTick, so no further tick is scheduled here.
                            return;
                    }
                } else {
                    // Stops if there is no movement found
                    if (!moveFound) {
                        Table.showDialog(gameManager.getString(R.string.dialog_no_movement_possible), gameManager);
                    }
                    stop();
                    return;
                }
            } else {
                // There is at least 1 card move found
                stalled = false;
                moveFound = true;
                Table.animator.clearCardAnimations();
                if (Table.gameState instanceof Pyramid) {
                    // Only Pyramid games get canDrop called with the target and card before the
                    // animation starts.
                    Table.gameState.canDrop(move.getTarget(), move.getCard());
                }
                // The slot index equals the pile size, the place one past the current top card;
                // for example, a pile of 3 cards gives slot 3.
                PointF slot = move.getTarget().getSlot(move.getTarget().size());
                Table.animator.slideCardTo(move.getCard(), slot.x, slot.y);
                Table.animator.fadeOutCard(move.getCard());
            }
            // Reached after a found move and after status 0, 1 or a first status 2, so the next
            // tick calls completePending.
            stepPending = true;
        }
        scheduleTick();
    }

    @Override public void start() {
        moveFound = false;
        stepPending = false;
        stalled = false;
        super.start();
    }
}

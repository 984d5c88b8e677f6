/*
 * Implements a one-foundation solitaire in which face-up tableau top cards go onto a single
 * foundation when their rank is one above or below its top card, optionally wrapping between King
 * and Ace. Cards reach the foundation either from the seven tableau piles, which extends a scoring
 * streak, or from the stock via drawCards, which resets it. scoreMove and updateLongestRun keep
 * the streak, an undo list of awarded points and the stored longest-run record in step.
 * loadSettings and saveProgress carry the streak through Table.Preferences, and the game is won
 * when every tableau pile is empty.
 */
package com.selvofen.rmsistemas.cardsgames.solitaire;

import android.content.Context;
import android.content.res.Resources;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvofen.rmsistemas.cardsgames.R;
import com.selvofen.rmsistemas.cardsgames.Table;
import com.selvofen.rmsistemas.cardsgames.classes.Card;
import com.selvofen.rmsistemas.cardsgames.classes.Move;
import com.selvofen.rmsistemas.cardsgames.classes.Pile;
import com.selvofen.rmsistemas.cardsgames.core.Settings;

import java.util.ArrayList;
import java.util.Locale;

public class LongestRunGame extends BaseGame {
    /**
     * Points awarded per tableau-to-foundation move, newest last, so an undo can take back exactly
     * the amount granted; trimmed to historyLimit entries.
     */
    ArrayList<Integer> scoreHistory = new ArrayList<Integer>();
    int streak = 0;
    /**
     * Static, so the value set by loadSettings is shared by every instance.
     */
    static int historyLimit;

    /**
     * Piles 0 to 6 are the tableau, 7 the foundation and 8 the stock.
     */
    public LongestRunGame() {
        setRedealLimit(1);
        setPileCount(9);
        setTableauPiles(0,1,2,3,4,5,6);
        setFoundationPiles(7);
        setStockPiles(8);
        setSpreads(1,1,1,1,1,1,1,3);
        createPiles();
    }

    @Override
    public void layoutCards(RelativeLayout layout, boolean landscape, Context context) {
        computeCardSize(layout,landscape,8,9);
        int space = horizontalSpacing(layout, 7, 8);
        // Left margin that centres seven cards and six gaps: half the width minus three gaps and
        // three and a half card widths; the stock mirrors this margin from the right edge.
        int mid = (layout.getWidth() / 2)  - (space * 3);
        mid = mid - (int)(Card.cardWidth * 3.5);
        Table.piles[8].setX(layout.getWidth() - mid - Card.cardWidth);
        Table.piles[8].view.setY((landscape ? (Card.cardWidth / 4) : (Card.cardWidth / 2)) + 1);
        Table.piles[7].setX((layout.getWidth() - mid * 2) - (Card.cardWidth * 2));
        Table.piles[7].setY(Table.piles[8].getBottomY());
        for (int i = 0; i < 7; i++) {
            Table.piles[i].setX(mid + (Card.cardWidth * i) + (space * i));
            // The tableau row starts one card height plus a gap below the foundation's top edge.
            Table.piles[i].setY(Table.piles[8].getBottomY() + Card.HEIGHT + (landscape ? (Card.cardWidth / 4) : (Card.cardWidth / 2)) + 1);
        }
    }

    @Override
    public Move findMove(ArrayList<Card> nextWave) {
        Move move;
        for (int i = 0; i < 7; i++) {
            if (Table.piles[i].isEmpty()) continue;
            // Skips cards already queued in nextWave so the same card is not offered twice.
            if (nextWave.contains(Table.piles[i].getTop())) continue;
            if (Table.piles[i].getTop().canStackOn(getFoundation())) {
                move = new Move(Table.piles[i].getTop(), getFoundation());
                return move;
            }
        }
        return null;
    }

    @Override
    public boolean isWon() {
        for (int i = 0; i <= getLastTableauIndex(); i++) {
            if (!Table.piles[i].isEmpty()) return false;
        }
        return true;
    }

    @Override
    public void loadSettings() {
        historyLimit = Settings.historySize;
        streak = Table.Preferences.getSavedStreak();
    }

    @Override
    public boolean isMovable(Card card) {
        if (card.getPileIndex() < 7 && card.isFaceUp()) {
            return true;
        }
        return false;
    }

    @Override
    public int scoreMove(ArrayList<Card> cards, int[] from, int[] to, boolean undo) {
        int scoreChange = 0;
        // Each consecutive tableau-to-foundation move scores 50 times the current streak
        if (to[0] == getFoundation().getIndex() && from[0] < 7) {
            if (!undo) {
                streak++;
                updateLongestRun(streak);
                if (scoreHistory.size() >= historyLimit) {
                    scoreHistory.remove(0);
                }
                // Example: at streak 3 the move earns and records 150; when the list already holds
                // historyLimit entries its oldest is dropped first, so undos past that depth
                // return 0 and leave streak unchanged.
                scoreHistory.add(50 * streak);
                scoreChange += 50 * streak;
            } else if (scoreHistory.size() > 0) {
                // Undo returns the recorded amount for the latest move rather than recomputing it
                // from streak.
                scoreChange += scoreHistory.get(scoreHistory.size() - 1);
                scoreHistory.remove(scoreHistory.size() - 1);
                if (streak > 0) streak--;
            }
        }
        return scoreChange;
    }

    @Override
    public int drawCards() {
        Pile waste = getStock();
        Pile foundation = getFoundation();
        if (waste.size() > 0) {
            Table.moveCard(waste.getTop(), foundation);
            // Playing from the stock breaks the run.
            streak = 0;
            return 1;
        }
        return 0;
    }

    @Override
    public void resetState() {
        super.resetState();
        streak = 0;
    }

    @Override
    public void saveProgress() {
        Table.Preferences.saveStreak(streak);
    }

    @Override
    public boolean canDrop(Pile destination, Card card) {
        if (destination != getFoundation()) return false;
        // Accepts a card one rank above or below the foundation top, e.g. a 7 on a 6 or an 8; with
        // wrap-around on, a King also goes on an Ace and an Ace on a King.
        if ((Table.Preferences.isWrapAroundAllowed() &&
                ((card.getRank() == 13 && destination.getTop().getRank() == 1) ||
                        (card.getRank() == 1 && destination.getTop().getRank() == 13))) ||
                card.getRank() == destination.getTop().getRank() + 1 ||
                card.getRank() == destination.getTop().getRank() - 1) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean canDragCard(Card card) {
        return false;
    }

    @Override
    public void dealCards() {
        // The foundation is seeded from the stock before the tableau, so canDrop has a top card to
        // compare against.
        Table.moveCards(getStock().getTop(), getFoundation(), 2);
        Card temp;
        for (int x = 0; x < 7; x++) {
            for (int i = 0; i < 5; i++) {
                // Five passes per tableau pile, each moving the stock's top card there and
                // flipping the card at index i.
                Table.moveCards(getStock().getTop(), Table.piles[x], 2);
                temp = Table.piles[x].getCard(i);
                temp.flip();
            }
        }
    }

    @Override
    public boolean showStats(Resources res, TextView label, TextView score) {
        label.setText(res.getString(R.string.game_longest_run));
        score.setText(String.format(Locale.getDefault(), "%d",
                Table.Preferences.getLongestRun()));
        return true;
    }

    @Override
    public void resetLongestRun() {
        Table.Preferences.setLongestRun(0);
    }

    private void updateLongestRun(int score) {
        // The record holds the streak length, not the points.
        if (score > Table.Preferences.getLongestRun()) {
            Table.Preferences.setLongestRun(score);
        }
    }

    @Override
    public Pile findDestination(Card selectedCard) {
        if (selectedCard.canStackOn(getFoundation())) {
            return getFoundation();
        }
        return null;
    }
}

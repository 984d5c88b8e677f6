/*
 * Plays a game on 28 tableau piles of one card each, laid out in four overlapping rows, with pile
 * 28 as the waste and 29 as the stock. A face-up tableau top card can only go onto the waste, at
 * one rank above or below the waste's top, and king and ace count as adjacent. After each move,
 * afterMove uses runPileIndices to turn up cards whose two covering piles are empty. A run counter
 * grows with each card played, is cleared by a draw, feeds the score and the stored record, and is
 * saved and restored between sessions.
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

public class LongestRunSolitaire extends BaseGame {
    /**
     * For pile p in the upper three rows (0 to 17), runPileIndices[p] and the index after it are
     * the two piles in the row below that cover it. For example, pile 0 maps to 3 and 4, pile 5 to
     * 12 and 13, and pile 17 to 26 and 27.
     */
    int[] runPileIndices = new int[]{3, 5, 7, 9, 10, 12, 13, 15, 16, 18, 19, 20, 21, 22, 23, 24, 25, 26};
    /**
     * Static, so the value is shared by all instances; it caps how many run scores undo can take
     * back.
     */
    static int historyLimit;
    int longestRun = 0;
    ArrayList<Integer> runHistory = new ArrayList<>();

    public LongestRunSolitaire() {
        setDeckCount(1);
        setPileCount(30);
        setTableauPiles(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17,
                18, 19, 20, 21, 22, 23, 24, 25, 26, 27);
        setWastePiles(28);
        setStockPiles(29);
        setSpreads(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        createPiles();
    }

    // A card is uncovered once both cards of the row below that overlap it are gone
    private boolean isPairSettled(Pile pile) {
        // Piles above 17 form the bottom row, which nothing covers.
        if (pile.getIndex() > 17) return true;
        return Table.piles[runPileIndices[pile.getIndex()]].isEmpty()
                && Table.piles[runPileIndices[pile.getIndex()] + 1].isEmpty();
    }

    private void updateLongestRun(int runLength) {
        if (runLength > Table.Preferences.getLongestRun()) {
            Table.Preferences.setLongestRun(runLength);
        }
    }

    // Rows of 3, 6, 9 and 10 cards start at piles 0, 3, 9 and 18
    @Override
    public void layoutCards(RelativeLayout container, boolean expanded, Context context) {
        setCardSize(container, 11, 6);
        int margin = horizontalSpacing(container, 10, 11);
        int peakGap = margin * 3;
        // The top row starts 3.5 card widths and one peak gap left of centre. The vertical start
        // centres 4.25 card heights of rows plus the gap down to the waste, which is a quarter
        // card when expanded and half a card otherwise.
        int xPos = (int) (container.getWidth() / 2 - Card.cardWidth * 3.5d - peakGap);
        int yPos = (int) ((container.getHeight() - Card.cardHeight * 4.25d
                - (expanded ? Card.cardHeight / 4 : Card.cardHeight / 2)) / 2.0d);
        for (int i = 0; i < 28; i++) {
            // Each later row starts half a card width and half a margin further left and 0.75 card
            // height lower, so its cards straddle pairs in the row above.
            if (i == 3) {
                xPos = (int) (container.getWidth() / 2 - Card.cardWidth * 4 - margin * 3.5d);
                yPos = (int) ((container.getHeight() - Card.cardHeight * 4.25d
                        - (expanded ? Card.cardHeight / 4 : Card.cardHeight / 2)) / 2.0d + Card.cardHeight * 0.75d);
            } else if (i == 9) {
                xPos = (int) (container.getWidth() / 2 - Card.cardWidth * 4.5d - margin * 4);
                yPos = (int) ((container.getHeight() - Card.cardHeight * 4.25d
                        - (expanded ? Card.cardHeight / 4 : Card.cardHeight / 2)) / 2.0d + Card.cardHeight * 1.5d);
            } else if (i == 18) {
                xPos = (int) (container.getWidth() / 2 - Card.cardWidth * 5 - margin * 4.5d);
                yPos = (int) ((container.getHeight() - Card.cardHeight * 4.25d
                        - (expanded ? Card.cardHeight / 4 : Card.cardHeight / 2)) / 2.0d + Card.cardHeight * 2.25d);
            }
            // In the second row, piles 5 and 7 skip one extra slot, which splits the six cards
            // into pairs: 3 and 4, 5 and 6, 7 and 8.
            if (i > 3 && i < 9 && (i - 1) % 2 == 0) {
                xPos += Card.cardWidth + margin;
            }
            Table.piles[i].setX(xPos);
            Table.piles[i].setY(yPos);
            Table.piles[i].setStyle(Pile.FANNED);
            // Top-row cards sit three card widths plus a peak gap apart, while the other rows are
            // packed one card width and one margin apart.
            xPos += i < 3 ? (Card.cardWidth * 3) + peakGap : Card.cardWidth + margin;
        }
        // The waste sits just left of centre and the stock one card width and two margins to its
        // right, both below the bottom row.
        Table.piles[28].setX((container.getWidth() / 2) - Card.cardWidth - margin);
        Table.piles[28].setY(Table.piles[18].getY() + Card.cardHeight + (expanded ? Card.cardHeight / 4 : Card.cardHeight / 2));
        Table.piles[29].setX(Table.piles[28].getX() + (margin * 2) + Card.cardWidth);
        Table.piles[29].setY(Table.piles[28].getY());
    }

    @Override
    public void afterMove() {
        for (int i = 0; 18 > i; i++) {
            // A face-down top card in the upper three rows is turned up only once both piles
            // covering it are empty.
            if (!(Table.piles[i].isEmpty() || Table.piles[i].top().isFaceUp() || !isPairSettled(Table.piles[i]))) {
                Table.manager.turnUp(Table.piles[i].top());
            }
        }
    }

    /**
     * The waste is the only target. Returns the first face-up, non-excluded tableau top card that
     * fits on it, or null.
     */
    @Override
    public Move findMove(ArrayList<Card> toExclude) {
        for (int i = 0; 28 > i; i++) {
            if (!(Table.piles[i].isEmpty() || !Table.piles[i].top().isFaceUp() ||
                    toExclude.contains(Table.piles[i].top()) || !Table.piles[i].top().fitsOn(waste()))) {
                return new Move(Table.piles[i].top(), waste());
            }
        }
        return null;
    }

    @Override
    public boolean isWon() {
        for (int i = 0; getLastTableauIndex() >= i; i++) {
            if (!Table.piles[i].isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void loadSettings() {
        historyLimit = Settings.historySize;
        // Restores the run in progress that saveProgress stored.
        longestRun = Table.Preferences.getSavedRunLength();
    }

    @Override
    public boolean isMovable(Card card) {
        return card.getPileIndex() != waste().getIndex();
    }

    @Override
    public int scoreMove(ArrayList<Card> cards, int[] from, int[] to, boolean undo) {
        int pointsToAward = 0;
        // Each moved card whose source equals its target earns 25.
        for (int i = 0; from.length > i; i++) {
            if (from[i] == to[i]) pointsToAward += 25;
        }
        if ((from[0] < 28) && (to[0] == 28)) {
            if (!undo) {
                // A tableau-to-waste move lengthens the run and earns 50 per card in it, so the
                // third card in a row makes the run 3 and earns 150. That score is also pushed
                // onto runHistory, and the oldest entry is dropped once historyLimit is reached.
                updateLongestRun(++longestRun);
                if (runHistory.size() >= historyLimit) {
                    runHistory.remove(0);
                }
                runHistory.add(longestRun * 50);
                pointsToAward += 50 * longestRun;
            } else {
                // Undo returns the latest run score and shortens the run. If runHistory is empty,
                // nothing is returned and the run length is left unchanged.
                if (runHistory.size() > 0) {
                    pointsToAward += runHistory.get(runHistory.size() - 1);
                    runHistory.remove(runHistory.size() - 1);
                    if (longestRun > 0) {
                        longestRun--;
                    }
                }
            }
        }
        return pointsToAward;
    }

    @Override
    public int drawCards() {
        if (getStock().size() > 0) {
            Table.moveCard(getStock().top(), waste());
            // Drawing breaks the run; an empty stock draws nothing and returns 0.
            longestRun = 0;
            return 1;
        }
        return 0;
    }

    @Override
    public void resetState() {
        super.resetState();
        this.longestRun = 0;
    }

    @Override
    public void saveProgress() {
        Table.Preferences.saveRunLength(longestRun);
    }

    @Override
    protected boolean canDragCard(Card card) {
        return false;
    }

    @Override
    public boolean canDrop(Pile pile, Card card) {
        // Only the waste accepts cards, at one rank above or below its top, so a 7 goes on a 6 or
        // an 8 and a king goes on an ace. This reads the waste's top card, which dealCards seeds.
        return (pile == waste()) &&
                (((card.getRank() == 13) && (pile.top().getRank() == 1)) ||
                        (card.getRank() == 1) && (pile.top().getRank() == 13) ||
                        (card.getRank() == pile.top().getRank() + 1) ||
                        (card.getRank() == pile.top().getRank() - 1));
    }

    @Override
    public void dealCards() {
        // Only bottom-row cards (18 to 27) are dealt face up; afterMove turns up the upper rows
        // later.
        for (int i = 0; i < 28; i++) {
            Table.dealTo(stock().top(), Table.piles[i], 2);
            if (i > 17)
                Table.piles[i].top().flipUp();
        }
        Table.dealTo(stock().top(), waste(), 2);
    }

    @Override
    public boolean showStats(Resources resources, TextView txtWinLabel, TextView txtLongestRun) {
        txtWinLabel.setText(resources.getString(R.string.game_longest_run));
        txtLongestRun.setText(String.format(Locale.getDefault(), "%d", Table.Preferences.getLongestRun()));
        return true;
    }

    @Override
    public void resetLongestRun() {
        Table.Preferences.setLongestRun(0);
    }

    @Override
    public Pile findDestination(Card card) {
        if (card.fitsOn(waste())) {
            return waste();
        } else return null;
    }
}

/*
 * Runs a one-deck solitaire with four building piles (4–7), four holding piles (0–3), a stock (8)
 * and a waste (9). Building pile 4 + k starts with rank k + 1 and climbs by k + 1, wrapping past
 * the king: 1 for pile 4, up to 4 for pile 7. Holding piles accept only the waste card. afterMove
 * keeps the waste filled from the stock, and updateRankLabels shows the rank each building pile
 * needs next. The game is won when every building pile holds 13 cards.
 */
package com.selvofen.rmsistemas.cardsgames.solitaire;

import android.content.Context;
import android.widget.RelativeLayout;

import com.selvofen.rmsistemas.cardsgames.Table;
import com.selvofen.rmsistemas.cardsgames.classes.Card;
import com.selvofen.rmsistemas.cardsgames.classes.Move;
import com.selvofen.rmsistemas.cardsgames.classes.Pile;

import java.util.ArrayList;

public class SuitPilesGame extends BaseGame {
    public SuitPilesGame() {
        setDeckCount(1);
        setPileCount(10);
        setFoundationPiles(0, 1, 2, 3);
        setTableauPiles(4, 5, 6, 7);
        setStockPiles(8);
        setWastePiles(9);
        setRule(null);
        Table.preferences.prepareDeal();
    }

    @Override
    public void layoutCards(RelativeLayout layout, boolean small, Context ctx) {
        int pileWidth;
        int left, top;

        computeCardSize(layout, small, 8, 9);
        pileWidth = horizontalSpacing(layout, 7, 8);

        //center the piles on screen
        left = (int)((layout.getWidth() - (Card.WIDTH * 6.5 + pileWidth * 4))) / 2;
        // The rows start a quarter card height from the top, or an eighth in small mode.
        top = Card.HEIGHT / (small ? 4 : 2);

        // left centres a row spanning 6.5 card widths and 4 gaps. With width 1000, card 100 and
        // gap 10, left is (1000 - 690) / 2 = 155.
        for (int i = 0; i < 4; i++) {
            Table.piles[i + 4].setX(left + (Card.WIDTH + pileWidth) * i);
            Table.piles[i + 4].setY(top);
        }

        for (int i = 0; i < 4; i++) {
            Table.piles[i].setX(left + (Card.WIDTH + pileWidth) * i);
            // The holding piles sit directly below the building piles, one card height plus a
            // small margin lower.
            Table.piles[i].setY(top + Card.HEIGHT + (small ? Card.HEIGHT / 8 : Card.HEIGHT / 4) + 1);
        }

        // The stock sits half a card width right of the fourth column, and the waste sits one card
        // width plus a gap beyond it.
        Table.piles[8].setX(Table.piles[3].getX() + Card.WIDTH + Card.WIDTH / 2);
        Table.piles[8].setY(Table.piles[4].getY());

        Table.piles[9].setX(Table.piles[8].getX() + Card.WIDTH + pileWidth);
        Table.piles[9].setY(Table.piles[4].getY());

        Table.piles[4].setStyle(Pile.STACKED);
        Table.piles[5].setStyle(Pile.STACKED);
        Table.piles[6].setStyle(Pile.STACKED);
        Table.piles[7].setStyle(Pile.STACKED);

        addPileRow(4, Card.WIDTH, layout, ctx);
        for (int i = 0; i < 4; i++) {
            layoutPile(i, Table.piles[i + 4]);
        }
    }

    @Override
    public void afterMove() {
        // Refills an emptied waste with the next stock card, recording it in the history first.
        if (getWaste().isEmpty() && !getStock().isEmpty()) {
            Table.history.record(getStock().top(), getStock());
            Table.dealCard(getStock().top(), getWaste(), 2);
        }
        updateRankLabels();
    }

    @Override
    public Move findMove(ArrayList<Card> blacklist) {
        // Holding-pile tops are tried before the waste top. A move is returned for the first
        // building pile that accepts the card.
        for (int i = 0; i < 4; i++) {
            if (!Table.piles[i].isEmpty() && !blacklist.contains(Table.piles[i].top())) {
                Card card = Table.piles[i].top();
                for (int j = 0; j < 4; j++) {
                    if (canDrop(Table.piles[j + 4], card))
                        return new Move(card, Table.piles[j + 4]);
                }
            }
        }

        if (!getWaste().isEmpty() && !blacklist.contains(getWaste().top())) {
            Card card = getWaste().top();
            for (int j = 0; j < 4; j++) {
                if (canDrop(Table.piles[j + 4], card))
                    return new Move(card, Table.piles[j + 4]);
            }
        }

        return null;
    }

    @Override
    public boolean isWon() {
        for (int i = 0; i < 4; i++) {
            // Each building pile ends on a king after exactly 13 cards, so all four reaching 13
            // means every card was built.
            if (Table.piles[i + 4].cards.size() != 13)
                return false;
        }

        return true;
    }

    @Override
    public void loadSettings() {
        updateRankLabels();
    }

    @Override
    public boolean isMovable(Card card) {
        // Waste cards count as movable whether or not isAccessible says so.
        return (card.ownerIndex() < 4 && card.isAccessible()) || card.owner() == getWaste();
    }

    @Override
    public int scoreMove(ArrayList<Card> cards, int[] from, int[] to, boolean undo) {
        // Each card placed on a building pile scores 50.
        if (to[0] >= 4 && to[0] < 8)
            return 50;
        return 0;
    }

    @Override
    public void afterUndo() {
        updateRankLabels();
    }

    @Override
    public int drawCards() {
        int min;

        // With auto-move on, a draw just turns over the next stock card onto the waste.
        if (Table.preferences.isAutoMove()) {
            if (getStock().isEmpty())
                return 0;
            Table.moveCard(getStock().top(), getWaste());
            getWaste().top().flip();
            return 1;
        }

        // Otherwise a draw first parks the current waste card on a holding pile, so both stock and
        // waste must have cards.
        if (getStock().count() == 0 || getWaste().count() == 0)
            return 0;
        min = 0;
        // Picks the shortest holding pile. On a tie the strict comparison keeps the lower index.
        for (int i = 1; i < 4; i++) {
            if (Table.piles[i].count() < Table.piles[min].count())
                min = i;
        }

        Table.moveCard(getWaste().top(), Table.piles[min]);
        Table.history.record(getStock().top(), getStock());
        Table.dealCard(getStock().top(), getWaste(), 2);
        getWaste().top().flip();
        return 1;
    }

    @Override
    public boolean canDrop(Pile pile, Card card) {
        // Holding piles take only the waste card, never cards from another holding or building
        // pile.
        if (pile.index() < 4)
            return (card.owner() == getWaste());
        // A king on top completes a building pile, so nothing more goes on it. The stock and waste
        // never accept drops.
        if (pile.index() >= 8 || pile.top().rank() ==13)
            return false;

        // b is the pile's step, 1 for pile 4 up to 4 for pile 7. For pile 6 (b = 3) with a jack
        // (11) on top, an ace (1) becomes 14, and 14 - 11 = 3, so the ace is accepted.
        int b = pile.index() - 3, a = pile.top().rank();
        int c = card.rank();

        if (c < a)
            c += 13;

        return ((c - a) == b);
    }

    @Override
    public void dealCards() {
        Table.preferences.prepareDeal();
        Table.GameActions.reset();
        for (int i = 0; i < 4; i++) {
            // Takes the first stock card of rank i + 1 as the base of building pile i + 4. So the
            // piles start with A, 2, 3 and 4.
            for (Card card : getStock().cards) {
                if (card.rank() == i + 1) {
                    Table.dealCard(card, Table.piles[i + 4], 2);
                    Table.piles[i + 4].cardAt(0).flip();
                    break;
                }
            }
        }

        // After the four bases are placed, the stock's top card starts the waste face up.
        Table.dealCard(getStock().top(), getWaste(), 2);
        getWaste().cardAt(0).flip();
    }

    @Override
    public Pile findDestination(Card card) {
        int min;

        // Building piles are checked first, in index order.
        for (int j = 0; j < 4; j++) {
            for (int i = 0; i < 4; i++) {
                if (canDrop(Table.piles[i + 4], card)) {
                    return Table.piles[i + 4];
                }
            }
        }

        // A waste card that cannot be built goes to the shortest holding pile, as in drawCards.
        // Cards from holding piles get no fallback.
        if (card.owner() == getWaste()) {
            min = 0;
            for (int i = 1; i < 4; i++) {
                if (Table.piles[i].count() < Table.piles[min].count())
                    min = i;
            }
            return Table.piles[min];
        }

        return null;
    }

    //Private methods
    private void updateRankLabels() {
        int rank;
        for (int i = 0; i < 4; i++) {
            if (Table.piles[i + 4].isEmpty())
                continue;

            rank = Table.piles[i + 4].top().rank();
            // The next rank is top + step, reduced mod 13, with step i + 1. For i = 2 and top 4,
            // (2 + 4 + 1) % 13 = 7. A result of 0 stands for a king, and a king already on top
            // leaves the label blank.
            rank = rank == 13 ? -1 : (i + rank + 1) % 13;
            setRankLabel(i, rank == -1 ? " " : rank == 0 ? "K" : rank == 1 ? "A" : rank == 11 ? "J" : rank == 12 ? "Q" : Integer.toString(rank));
        }
    }
}

/*
 * Plays Pyramid solitaire: piles 0–27 form a seven-row pyramid, pile 28 collects removed cards,
 * pile 31 is the waste and pile 30 is the stock. A pyramid card is free once both piles covering
 * it are empty; isAccessible works this out from pileDepths, which only layoutCards fills in, so
 * layout must run before any rule check. Kings are removed alone, and other cards in pairs whose
 * ranks sum to 13. canDrop or findDestination stores the chosen pair in pendingCards and
 * pendingPiles, and completePending then moves both cards to pile 28 and scores them. drawCards
 * turns stock cards onto the waste and, once the stock is empty, turns the waste back over for a
 * penalty.
 */
package com.selvofen.rmsistemas.cardsgames.solitaire;

import android.content.Context;
import android.widget.RelativeLayout;

import com.selvofen.rmsistemas.cardsgames.Table;
import com.selvofen.rmsistemas.cardsgames.classes.Card;
import com.selvofen.rmsistemas.cardsgames.classes.Move;
import com.selvofen.rmsistemas.cardsgames.classes.Pile;
import com.selvofen.rmsistemas.cardsgames.core.Labels;

import java.util.ArrayList;

public class Pyramid extends BaseGame {

    // For each pyramid pile, the index of the first of the two piles covering it
    int[] pileDepths = new int[28];
    /**
     * Holds a pair chosen by canDrop or findDestination until completePending moves it. pendingCards[i]
     * came from pendingPiles[i].
     */
    ArrayList<Card> pendingCards = new ArrayList<>();
    ArrayList<Pile> pendingPiles = new ArrayList<>();

    public Pyramid() {

        setDeckCount(1);
        setPileCount(32);
        setTableauPiles(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27);
        setReservePiles(29, 30);
        setWastePiles(31);
        setStockPiles(30);

        createPiles();
        setLabels(Labels.PYRAMID_TITLE, Labels.PYRAMID_DESCRIPTION);
        setDifficulty(Table.Preferences.getDifficulty());
    }

    /**
     * Piles above index 20 are the pyramid's bottom row or the piles outside the pyramid, and
     * nothing covers them. Pile p's two covers are the piles starting at pileDepths[p]; for
     * example, pile 0 is covered by piles 1 and 2.
     */
    private boolean isAccessible(Pile pile) {
        if (pile.getIndex() > 20) {
            return true;
        }
        Pile leftCover = Table.piles[pileDepths[pile.getIndex()]];
        Pile rightCover = Table.piles[pileDepths[pile.getIndex()] + 1];
        return leftCover.isEmpty() && rightCover.isEmpty();
    }

    @Override
    public void layoutCards(RelativeLayout layout, boolean landscape, Context context) {

        setCardSize(layout, 8, 6);
        int spacing = horizontalSpacing(layout, 7, 8);
        int p = 0;

        for (int r = 0; r < 7; ++r) {
            // Centres a row of r+1 cards and r gaps. For r = 0 the left edge is the centre minus
            // half a card width, and each later row starts half a card and half a gap further
            // left.
            int left = (layout.getWidth() / 2) - Card.CARD_WIDTH * (r + 1) / 2 - spacing * r / 2;
            // Each row starts half a card height lower, so every row overlaps the lower half of
            // the row above.
            int top = Card.CARD_HEIGHT * r / 2 + (landscape ? Card.CARD_WIDTH / 4 : Card.CARD_WIDTH / 2);

            for (int c = 0; c < (r + 1); ++c) {
                // Row r+1 begins at index (r+1)(r+2)/2. For r = 1 and c = 1 (pile 2) this gives 3
                // + 1 = 4, so pile 2 is covered by piles 4 and 5. Bottom-row entries point past
                // 27, but isAccessible never reads them.
                pileDepths[p] = (r + 2) * (r + 1) / 2 + c;
                Table.piles[p].setX(left + c * (spacing + Card.CARD_WIDTH));
                Table.piles[p].setY(top);
                Table.piles[p].setStyle(Pile.FANNED);
                ++p;
            }
        }

        // Pile 28 sits below the bottom row, half a card and half a gap to the right of pile 21.
        Table.piles[28].setX(Table.piles[21].getX() + Card.CARD_WIDTH / 2 + spacing / 2);
        Table.piles[28].setY(Table.piles[21].getY() + Card.CARD_HEIGHT + (landscape ? Card.CARD_WIDTH / 4 : Card.CARD_WIDTH / 2));

        // Piles 29, 31 and 30 share pile 28's row, with the waste placed between pile 29 and the
        // stock.
        Table.piles[29].setX(Table.piles[24].getX() + Card.CARD_WIDTH / 2);
        Table.piles[29].setY(Table.piles[28].getY());

        Table.piles[31].setX(Table.piles[29].getX() + Card.CARD_WIDTH + spacing);
        Table.piles[31].setY(Table.piles[28].getY());
        Table.piles[31].refresh();

        Table.piles[30].setX(Table.piles[31].getX() + Card.CARD_WIDTH + spacing);
        Table.piles[30].setY(Table.piles[28].getY());
    }

    @Override
    public void completePending() {

        // A pending pair goes to pile 28 as one history step worth 50 points. Clearing both lists
        // afterwards keeps the next call from moving the pair again.
        if (pendingCards.size() > 0) {

            Table.history.startMove();
            Table.moveCards(pendingCards, Table.piles[28], 2);
            Table.history.record(pendingCards, pendingPiles);
            Table.scoreStore.addScore(50);
            pendingCards.clear();
            pendingPiles.clear();
            Table.GameActions.refresh();
        } else if (Table.Preferences.isAutoCollect()) {

            ArrayList<Card> cards = new ArrayList<>();
            ArrayList<Pile> piles = new ArrayList<>();

            for (int p = 0; p < 32; ++p) {
                if (p != 28 && !Table.piles[p].isEmpty() && isAccessible(Table.piles[p]) && Table.piles[p].topCard().rank() == 13) {
                    cards.add(Table.piles[p].topCard());
                    piles.add(Table.piles[p]);
                }
            }

            if (!cards.isEmpty()) {
                Table.history.record(cards, piles);
                Table.moveCards(cards, Table.piles[28], 2);
            }
        }
    }

    @Override
    public boolean isTouched(float x, float y) {
        // Touching the empty stock or the reserve
        return (getStock().isEmpty() && getStock().contains(x, y)) || getReserve().contains(x, y);
    }

    @Override
    public Move findMove(ArrayList<Card> ignore) {

        // Candidates are the free, non-empty piles up to getLastIndex, plus the waste and pile 30,
        // leaving out any pile whose top card is in ignore.
        ArrayList<Pile> piles = new ArrayList<>();

        for (int p = 0; p <= getLastIndex(); ++p) {
            if (isAccessible(Table.piles[p]) && !Table.piles[p].isEmpty() && !ignore.contains(Table.piles[p].topCard()))
                piles.add(Table.piles[p]);
        }

        if (!getWaste().isEmpty() && !ignore.contains(getWaste().topCard())) piles.add(getWaste());
        if (!Table.piles[30].isEmpty() && !ignore.contains(Table.piles[30].topCard())) piles.add(Table.piles[30]);

        // A king is offered alone. Otherwise, the first pair of distinct candidates whose ranks
        // sum to 13, such as 6 and 7, gives a move of the first top card onto the second pile.
        for (Pile first : piles) {
            if (first.topCard().rank() == 13) return new Move(first.topCard(), Table.piles[28]);

            for (Pile second : piles) {
                if (first.getIndex() == second.getIndex()) continue;
                if (!isAccessible(first)) continue;

                if (first.topCard().rank() + second.topCard().rank() == 13) return new Move(first.topCard(), second);
            }
        }
        return null;
    }

    @Override
    public boolean isWon() {
        for (int p = 0; p <= getLastIndex(); ++p) if (!Table.piles[p].isEmpty()) return false;
        // Once the counted piles are empty, the game is won outright when the redeal mode
        // preference is "1". In any other mode the waste and pile 30 must be empty as well.
        return Table.Preferences.getRedealMode().equals("1") || (getWaste().isEmpty() && Table.piles[30].isEmpty());
    }

    @Override
    public boolean isMovable(Card card) {
        // Cards in pile 28 are never moved again and waste cards always may be; any other card
        // needs its pile to be uncovered.
        if (card.getPileIndex() == 28) return false;
        if (card.getPileIndex() == getWaste().getIndex()) return true;
        final Pile pile = card.getPile();
        return pile.getIndex() > 20 || isAccessible(pile);
    }

    @Override
    public int scoreMove(ArrayList<Card> cards, int[] from, int[] to, boolean undo) {
        if (to[0] == 28) return 50;        // Score for foundation
        // This matches the -200 that drawCards charges for turning the waste over.
        if (cards.size() > 1 && from[0] == getWaste().getIndex() && to[0] == getStock().getIndex())
            return -200;    // Turning the waste back over
        return 0;
    }

    @Override
    public int drawCards() {

        // If there are cards in the stock, then we flip from the stock
        if (!getStock().isEmpty()) {
            // Returns 1 when a single card was flipped from the stock.
            Table.moveCard(getStock().topCard(), getWaste());
            return 1;
        }

        // No cards in stock, so we flip the waste back over to reuse it
        if (!getWaste().isEmpty()) {
            // Moving the waste's top card first puts the first-drawn card back on top of the
            // stock, so later draws repeat the same order. The whole turn is one history entry and
            // costs 200 points. The method returns 2 here and 0 when both piles are empty.
            Table.history.recordAll(getWaste().cards);
            while (getWaste().size() > 0) Table.moveCardTo(getWaste().topCard(), getStock(), 2);
            Table.scoreStore.addScore(-200);
            return 2;
        }
        return 0;
    }

    @Override
    public void resetState() {
        super.resetState();
        // Clears the pending lists so a pair chosen in the previous game cannot be moved by
        // completePending.
        pendingCards.clear();
        pendingPiles.clear();
    }

    @Override
    public boolean canDrop(Pile pile, Card card) {
        if (pile.getIndex() == 31) return false;
        // A king can go to pile 28 alone, without touching the pending pair.
        if (pile.getIndex() == 28 && card.rank() == 13) return true;

        // Dropping onto a free card of complementary rank stores the pair, with the target's card
        // first, and returns true; the actual move happens in completePending. Any earlier pending
        // pair is discarded, so only one pair is ever pending from here.
        if (pile.getIndex() != 28 && !pile.isEmpty() && isAccessible(pile) && (card.rank() + pile.topCard().rank() == 13)) {
            pendingCards.clear();
            pendingPiles.clear();
            pendingCards.add(pile.topCard());
            pendingCards.add(card);
            pendingPiles.add(pile);
            pendingPiles.add(card.getPile());

            return true;
        }

        return card.getPile() == getStock() && pile == getWaste();
    }

    @Override
    public void dealCards() {
        clearPiles();
        // Deals one card to each of the 28 pyramid piles in index order and then one to the waste;
        // the rest stay in the stock.
        for (int i = 0; i < 28; ++i)
            Table.moveCardTo(getStock().topCard(), Table.piles[i], 2);
        Table.moveCardTo(getStock().topCard(), getWaste(), 2);
    }

    @Override
    public Pile findDestination(Card card) {

        if (card.rank() == 13) return Table.piles[28];

        Pile pile = null;
        // Scanning downward from getLastIndex finds the lowest-placed free match first. The card's
        // own pile is skipped so the card is never paired with itself.
        int p = getLastIndex();
        while (p >= 0) {
            if (Table.piles[p].isEmpty() || card.getPileIndex() == p || !isAccessible(Table.piles[p])) {
                --p;
                continue;
            }
            if (card.rank() + Table.piles[p].topCard().rank() == 13) {
                pile = Table.piles[p];
                break;
            } else --p;
        }

        // The waste, and then the stock, are checked only when no pile matched.
        if (pile == null && !getWaste().isEmpty() && card.getPile() != getWaste() && (card.rank() + getWaste().topCard().rank() == 13)) pile = getWaste();
        if (pile == null && !getStock().isEmpty() && card.getPile() != getStock() && (card.rank() + getStock().topCard().rank() == 13)) pile = getStock();

        // Queues the found pile's top card and the card for completePending, in the same order
        // canDrop uses.
        if (pile != null) {
            pendingCards.add(pile.topCard());
            pendingCards.add(card);
            pendingPiles.add(pile);
            pendingPiles.add(card.getPile());
            return pile;
        }

        // A stock card with no partner goes to the waste, as a draw would.
        if (card.getPile() == getStock()) return getWaste();
        return null;
    }

    @Override
    protected boolean isInFoundation(Card card) {
        return (card.getPile() == Table.piles[28]);
    }
}

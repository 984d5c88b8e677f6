/*
 * Runs a two-deck Spider game on the 23 shared piles in Table.piles: ten tableau columns (0–9),
 * eight foundations (10–17) and five stock piles (18–22). The constructor fixes this index layout,
 * and every method below relies on it through hard-coded indexes. Both dealCards and layoutCards
 * call applyDifficulty, which resets and shuffles the shared cards. afterMove sweeps a completed
 * king-to-ace run into the first empty foundation. findMove, findSimpleMove and findDestination
 * search the columns for move targets, and drawCards moves ten cards from the highest-numbered
 * non-empty stock pile, one onto each column.
 */
package com.selvofen.rmsistemas.cardsgames.solitaire;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selvofen.rmsistemas.cardsgames.Table;
import com.selvofen.rmsistemas.cardsgames.classes.Card;
import com.selvofen.rmsistemas.cardsgames.classes.Move;
import com.selvofen.rmsistemas.cardsgames.classes.Pile;

import java.util.ArrayList;

public class SpiderSolitaire extends BaseGame {

    public SpiderSolitaire() {
        setDeckCount(2);
        // 10 columns + 8 foundations + 5 stock piles gives the 23 indexes used throughout.
        setPileCount(10 + 8 + 5);
        setTableauPiles(0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        setFoundationPiles(10, 11, 12, 13, 14, 15, 16, 17);
        setStockPiles(18, 19, 20, 21, 22);
        setRule(Rule.SAME_FAMILY);
    }

    private void applyDifficulty() {
        // A difficulty string other than "1", "2" or "4" matches no case, so the suit counts stay
        // as they were last set.
        switch (Table.preferences.getDifficulty()) {
            case "1": {
                setSuitCounts(3, 3, 3, 3);
                break;
            }
            case "2" : {
                setSuitCounts(2, 3, 2, 3);
                break;
            }
            case "4" : {
                setSuitCounts(1, 2, 3, 4);
                break;
            }
        }

        // Every shared card is reset before the shuffle, whatever branch ran above.
        for (Card c : Table.cards) {
            c.reset();
        }
        Card.shuffle();
    }

    @Override
    public void layoutCards(RelativeLayout boardLayout, boolean deviceIsTablet, Context context) {
        computeCardSize(boardLayout, deviceIsTablet, 11, 12);

        int spacing = horizontalSpacing(boardLayout, 10, 11);

        //Five stock piles
        int xPos = boardLayout.getWidth() - Card.CARD_WIDTH - (5 * Card.CARD_WIDTH / 2);
        // Stock piles fan leftward by half a card each; with a width of 1000 and CARD_WIDTH 80,
        // xPos = 1000 - 80 - 200 = 720, so the piles start at 720, 760, …, 880 and the last ends
        // at 960.
        for (int i = 0; i < 5; i++) {
            Table.piles[18 + i].setX((Card.CARD_WIDTH * i / 2) + xPos);
            Table.piles[18 + i].view.setY(1 + (deviceIsTablet ? (Card.CARD_WIDTH / 4) : (Card.CARD_WIDTH / 2)));
            Table.piles[18 + i].setStyle(Pile.STACKED);
        }

        //Eight foundation piles
        for (int i = 0; i < 8; i++) {
            // Foundations fan rightward from half a card in from the left edge, each overlapping
            // the previous by half a card width.
            Table.piles[10 + i].setX((Card.CARD_WIDTH * i / 2) + Card.CARD_WIDTH / 2);
            Table.piles[10 + i].view.setY(1 + (deviceIsTablet ? (Card.CARD_WIDTH / 4) : (Card.CARD_WIDTH / 2)));
            Table.piles[10 + i].setStyle(Pile.STACKED);
        }


        // Centres ten columns with nine gaps: half their total width is 5 widths plus 4.5 gaps.
        // With a width of 1000, CARD_WIDTH 80 and spacing 10, the start is 500 - 400 - 40 - 5 =
        // 55, and the last column ends at 945, leaving 55 on each side.
        int columnStartX = boardLayout.getWidth() / 2 - 5 * Card.CARD_WIDTH - 4 * spacing - spacing / 2;
        for (int i = 0; i < 10; i++) {
            Table.piles[i].setX(columnStartX + (i * spacing) + (i * Card.CARD_WIDTH));
            // Columns sit below the top row: pile 18's Y plus one card height plus the same gap
            // used above.
            Table.piles[i].setY(Table.piles[18].getY() + Card.HEIGHT + (deviceIsTablet ? (Card.CARD_WIDTH / 4) : (Card.CARD_WIDTH / 2)) + 1);
        }

        applyDifficulty();
    }

    @Override
    public void afterMove() {
        // Only columns whose top card is an ace can hold a finished run. The scan starts at the
        // first face-up card and looks for a king that begins a same-family run reaching the top.
        for (int i = 0; i < 10; i++) {
            Pile col = Table.piles[i];
            if (col.isEmpty() || col.topCard().rank() != 1)
                continue;
            // The j != -1 test ends the loop for a column with no face-up card.
            for (int j = col.firstFaceUpIndex(); j < col.size() && j != -1; j++) {
                if (col.cardAt(j).rank() == 13 && isValidRun(col, j, Rule.SAME_FAMILY)) {
                    // First empty foundation pile
                    Pile foundation = Table.piles[10];
                    // Walks forward from pile 10 to the first empty foundation.
                    while (!foundation.isEmpty()) {
                        foundation = Table.piles[foundation.getIndex() + 1];
                    }
                    ArrayList<Card> move = new ArrayList<>();
                    ArrayList<Pile> pile = new ArrayList<>();
                    for (int k = j; k < col.size(); k++) {
                        move.add(col.cardAt(k));
                        pile.add(col);
                    }
                    // The whole run and its source column are recorded before the cards move.
                    Table.history.record(move, pile);
                    Table.moveCards(move, foundation, 2);
                    // A face-down card exposed by the removal is flipped, with its own history
                    // entry.
                    if (!col.isEmpty() && !col.topCard().isFaceUp()) {
                        Table.history.record(col.topCard(), col);
                        col.topCard().flip();
                    }
                    Table.scoreStore.addScore(200);
                    // At most one run is cleared per column on each call.
                    break;
                }
            }
        }
    }

    @Override
    public Move findMove(ArrayList<Card> cardsToExclude) {
        for (int i = 0; i < 10; i++) {
            Pile fromPile = Table.piles[i];
            if (fromPile.isEmpty()) {
                continue;
            }
            // Every face-up start position that heads a valid same-family run, and is not
            // excluded, is tried as a candidate.
            for (int j = fromPile.firstFaceUpIndex(); j < fromPile.size(); j++) {
                Card c = fromPile.cardAt(j);
                if (cardsToExclude.contains(c) || !isValidRun(fromPile, j, Rule.SAME_FAMILY)) {
                    continue;
                }
                Pile toPile = null;
                for (int destIdx = 0; destIdx < 10; destIdx++) {
                    Pile dest = Table.piles[destIdx];
                    if (i != destIdx && !dest.isEmpty() && c.canPlaceOn(dest)) {
                        // A card already lying on a face-up card one rank higher is only offered a
                        // destination of its own suit.
                        if (j > 0 && fromPile.cardAt(j - 1).isFaceUp()) {
                            if (fromPile.cardAt(j - 1).rank() == (c.rank() + 1)) {
                                if (dest.topCard().suit() != c.suit()) {
                                    continue;
                                }
                            }
                        }
                        if (matches(c, dest, CardMatch.SAME_VALUE_AND_FAMILY)) {
                            continue;
                        }
                        // A whole column (j == 0) going onto the next rank up must also match that
                        // card's suit.
                        if (j == 0 && dest.topCard().rank() == (c.rank() + 1)) {
                            if (dest.topCard().suit() != c.suit()) {
                                continue;
                            }
                        }
                        // The first legal destination is kept and is replaced only by one whose
                        // top card shares the moving card's suit while the current pick's does
                        // not.
                        if (toPile == null || (dest.topCard().suit() != toPile.topCard().suit()
                                && dest.topCard().suit() == c.suit())) {
                            toPile = dest;
                        }
                    }
                }
                if (toPile != null) {
                    return new Move(c, toPile);
                }
            }
        }
        // No column-to-column candidate was found, so the search falls back to the base game's
        // search.
        return findFallbackMove(Rule.SAME_FAMILY);
    }

    @Override
    public boolean isWon() {
        // The game is won when all eight foundations hold 13 cards each, which is all 104 cards.
        for (int i = 0; i < 8; i++) {
            if (Table.piles[10 + i].size() != 13) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isMovable(Card c) {
        // Only cards in a tableau column that head a same-family run can be picked up.
        return c.getColumn() < 10 && Table.gameState.isValidRun(c.getPile(), c.getPosition(), Rule.SAME_FAMILY);
    }

    @Override
    public int scoreMove(ArrayList<Card> cards, int[] from, int[] to, boolean undo) {
        int ret = 0;
        boolean completedFoundation = false;
        for (int i = 0; i < from.length; i++) {
            // Each entry whose source index equals its destination index adds 25.
            if (from[i] == to[i]) {
                ret += 25;
            }
            // Any number of cards landing on foundations adds 200 only once, so a 13-card run
            // moved to pile 12 scores 200, not 2600.
            if (!completedFoundation && to[i] >= 10 && to[i] < 18) {
                ret += 200;
                completedFoundation = true;
            }
        }
        return ret;
    }

    @Override
    public Move findSimpleMove() {
        for (int i = 0; i < 10; i++) {
            Pile source = Table.piles[i];
            if (source.isEmpty()) continue;
            // Only whole columns that form one face-up run are tried, moved onto a same-suit card.
            Card c = source.cardAt(0);
            if (!isMovable(c)) continue;
            for (int j = 0; j < 10; j++) {
                Pile dest = Table.piles[j];
                // The destination must be another non-empty column whose top card has the same
                // suit.
                if (i != j && !dest.isEmpty() && dest.topCard().suit() == c.suit() && c.canPlaceOn(dest)) {
                    return new Move(c, dest);
                }
            }
        }
        return null;
    }

    @Override
    public int drawCards() {
        int stockCard = -1;
        // Searches down from pile 22, so the highest-numbered non-empty stock pile is used first.
        for (int i = 22; i > 17; i--) {
            if (!Table.piles[i].isEmpty()) {
                stockCard = i;
                break;
            }
        }
        if (stockCard >= 18) {
            ArrayList<Card> from = new ArrayList<>();
            ArrayList<Pile> to = new ArrayList<>();
            for (int i = 0; i < 10; i++) {
                // The chosen stock pile must hold at least ten cards; dealCards gives each exactly
                // ten.
                from.add(Table.piles[stockCard].peekAt(i));
                Table.piles[stockCard].peekAt(i).lift();
                to.add(Table.piles[i]);
            }
            Table.recordMove(from, to, 3);
            Table.GameTimer.start();
            // Returns 1 when a stock pile was dealt and 0 when every stock pile is empty.
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public boolean canAutoComplete() {
        // Auto-complete requires the stock piles checked here to be empty.
        for (int i = 0; i < 4; i++) {
            if (!Table.piles[18 + i].isEmpty()) {
                return false;
            }
        }
        for (int i = 0; i < 10; i++) {
            if (Table.piles[i].size() > 0) {
                // Each non-empty column must be entirely face up and form one same-family run from
                // its bottom card.
                if (Table.piles[i].firstFaceUpIndex() != 0 || !isValidRun(Table.piles[i], 0, Rule.SAME_FAMILY)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean canDrop(Pile pile, Card card) {
        // Only tableau columns accept a drop, in descending rank with suit ignored.
        return pile.getIndex() < 10 && Table.gameState.canStack(pile, card, Rule.DOESNT_MATTER, Direction.DESCENDING);
    }

    @Override
    public void dealCards() {
        Table.preferences.prepareDeal();

        applyDifficulty();
        // The first four columns get six cards and the other six get five: 24 + 30 = 54, and only
        // each column's top card is turned.
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 5; j++) {
                Table.dealCard(deck().top(), Table.piles[i], 2);
            }
            if (i < 4) {
                Table.dealCard(deck().top(), Table.piles[i], 2);
            }
            Table.piles[i].turnTopCard();
        }
        // The remaining 50 cards fill the five stock piles with ten each, so 54 + 50 = 104 cards
        // across the two decks.
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 10; j++) {
                Table.dealCard(deck().top(), Table.piles[18 + i], 2);
            }
        }
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 10; j++) {
                if (Table.piles[18 + i].size() > j) {
                    Table.piles[18 + i].cardAt(j).reveal();
                }
            }
        }
    }

    @Override
    public Pile findDestination(Card card) {
        // toCard is the card directly beneath this one in its pile, or null when the card is at
        // the bottom.
        Card toCard = (card.getPosition() > 0 ? card.getPile().cardAt(card.getPosition() - 1) : null);

        Pile match = null;
        for (int i = 0; i < 10; i++) {
            Pile dest = Table.piles[i];
            if (card.getColumn() != i && !dest.isEmpty()) {
                // A card already resting on a face-up card one rank higher may only move to a
                // column whose top card shares its suit.
                if (toCard == null || !toCard.isFaceUp() || toCard.rank() != (card.rank()+1) || dest.topCard().suit() == card.suit()) {
                    if (card.canPlaceOn(dest) && !matches(card, dest, CardMatch.SAME_VALUE_AND_FAMILY)) {
                        if (match == null || (dest.topCard().suit() != match.topCard().suit()
                                && dest.topCard().suit() == card.suit())) {
                            match = dest;
                        }
                    }
                }
            }
        }
        if (match != null) {
            return match;
        }
        // Empty columns are tried only when no non-empty column fits; null means no destination
        // exists.
        for (int i = 0; i < 10; i++) {
            if (Table.piles[i].isEmpty() && card.canPlaceOn(Table.piles[i])) {
                return Table.piles[i];
            }
        }
        return null;
    }
}

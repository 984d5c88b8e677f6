/*
 * Rules and layout for a Klondike-style game on eleven piles, where indices 0 to 6 are tableau
 * columns and 7 to 10 are foundations. The constructor registers that map, and the other methods
 * work directly on the shared Table.piles array by those fixed indices. The search methods return
 * the first fit they meet, or null. Scoring reads only the first source and target index.
 */
package com.selvofen.rmsistemas.cardsgames.solitaire;

import android.content.Context;
import android.widget.RelativeLayout;

import com.selvofen.rmsistemas.cardsgames.Table;
import com.selvofen.rmsistemas.cardsgames.classes.Card;
import com.selvofen.rmsistemas.cardsgames.classes.Move;
import com.selvofen.rmsistemas.cardsgames.classes.Pile;

import java.util.ArrayList;

public class KlondikeSolitaire extends BaseGame {
    public KlondikeSolitaire() {
        setDeckCount(1);
        setPileCount(11);
        setTableauPiles(0, 1, 2, 3, 4, 5, 6);
        setFoundationPiles(7, 8, 9, 10);
        setStockPiles(0);
    }

    @Override
    public void layoutCards(RelativeLayout container, boolean expanded, Context context) {
        setCardSize(container, 9, 5);
        int spacing = horizontalSpacing(container, 8, 9);
        // The leftover height is split into five gaps around four stacked foundations, then passed
        // through Table.min with a quarter card width.
        int rowSpacing = Table.min((container.getHeight() - (Card.cardHeight * 4)) / 5, Card.cardWidth / 4);
        // Centres eight slots: half the width, minus four card widths and three and a half gaps,
        // puts the midline between slots four and five.
        int xPos = (int) (container.getWidth() / 2 - Card.cardWidth * 4 - spacing * 3.5d);
        int yPos = rowSpacing;
        // Slot 7 is the first foundation, so it sits at the right end of the tableau row.
        for (int i = 0; i <= 7; i++) {
            Table.piles[i].setX((spacing * i) + xPos + (Card.cardWidth * i));
            Table.piles[i].setY(yPos);
        }
        // Foundations 8 to 10 stack below foundation 7
        for (int i = 8; i <= 10; i++) {
            Table.piles[i].setX(Table.piles[7].getX());
            Table.piles[i].setY(Table.piles[i - 1].getY() + Card.cardHeight + rowSpacing);
        }
        for (int i = 7; i <= 10; i++) {
            Table.piles[i].setStyle(Pile.STACKED);
        }
    }

    /**
     * Tries every column card against all eleven piles and returns the first move whose card is
     * not in excluded, or null. Aces go only to foundations. A king that is already its column's
     * base is not offered where canHoldKing holds. Targets that match the card's value and colour
     * are skipped.
     */
    @Override
    public Move findMove(ArrayList<Card> excluded) {
        for (int i = 0; i < 7; i++) {
            Pile column = Table.piles[i];
            for (int j = 0; j < column.size(); j++) {
                Card card = column.getCard(j);
                for (int k = 0; k < 11; k++) {
                    Pile stack = Table.piles[k];
                    if (!(column.isEmpty() || i == k || (k >= 7 && !card.isFoundable())) && card.isFaceUp() &&
                            !excluded.contains(card) && card.fitsOn(stack) && (card.getRank() != 1 || k >= 7) && (card.getRank() != 13 || !card.isColumnBase() || !canHoldKing(k)) &&
                            !matches(card, stack, CardMatch.SAME_VALUE_AND_COLOR)) {
                        return new Move(card, stack);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public boolean isWon() {
        for (int i = 7; i < 11; i++) {
            if (Table.piles[i].size() != 13) {
                return false;
            }
        }
        return true;
    }

    boolean canStackOnColumn(Pile pile, Card card) {
        return canStack(pile, card, Table.Preferences.getRuleMode().equals("default") ? Rule.ALTERNATING_COLOR : Rule.SAME_FAMILY, Direction.DESCENDING);
    }

    @Override
    public boolean isMovable(Card card) {
        return true;
    }

    /**
     * A tableau-to-foundation move earns 60 and the reverse costs 75, while a move within one pile
     * earns 25. A king that is not its column's base, moved from a column of two or more cards to
     * another column, earns 20. Anything else, such as foundation to foundation, earns 0.
     */
    @Override
    public int scoreMove(ArrayList<Card> cards, int[] from, int[] to, boolean undo) {
        if (from[0] < 7 && to[0] >= 7) {
            return 60;
        } else if (to[0] < 7 && from[0] >= 7) {
            return -75;
        } else if (from[0] == to[0]) {
            return 25;
        } else if (cards.get(0).isColumnBase() || cards.get(0).getRank() != 13 || to[0] >= 7 || Table.piles[from[0]].size() == 1) {
            return 0;
        } else {
            return 20;
        }
    }

    @Override
    public int drawCards() {
        return 0;
    }

    @Override
    public Move findFoundationMove() {
        for (int i = 0; 7 > i; i++) {
            Pile pile = Table.piles[i];
            if (!pile.isEmpty()) {
                for (int j = 7; 11 > j; j++) {
                    Pile foundation = Table.piles[j];
                    if (pile.top().fitsOn(foundation)) {
                        return new Move(pile.top(), foundation);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public boolean canAutoComplete() {
        for (int i = 0; 7 > i; i++) {
            if (!isValidRun(Table.piles[i], 0, Rule.DOESNT_MATTER)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean canDrop(Pile pile, Card card) {
        if (pile.getIndex() < 7) {
            // A column takes a card one rank below its top that also passes canStackOnColumn, e.g.
            // a 6 onto a 7. An empty column takes only a king.
            if (!pile.isEmpty()) {
                return canStackOnColumn(pile, card) && pile.top().getRank() == card.getRank() + 1;
            } else {
                return card.getRank() == 13;
            }
        } else if (!Table.preferences.foundationMovesAllowed()) {
            return false;
        } else {
            if (!pile.isEmpty()) {
                return canStack(pile, card, Rule.SAME_FAMILY, Direction.ASCENDING);
            } else {
                return card.getRank() == 1;
            }
        }
    }

    @Override
    public void dealCards() {
        Table.Preferences.prepareDeal();
        // Column i gets i + 5 cards, the first i face down and the last five face up, so column 3
        // gets 8 cards with 3 hidden. Column 0 is not dealt to here.
        for (int i = 1; i <= 6; i++) {
            for (int j = 0; j < i + 5; j++) {
                Table.dealTo(stock().top(), Table.piles[i], 2);
                if (j >= i) {
                    Table.piles[i].top().flipUp();
                }
            }
        }
        stock().turnOver();
    }

    /**
     * Priority order: first a foundation other than the card's own pile, when the card is
     * foundable. Then a non-empty column it fits on that is neither its own pile nor a same value
     * and colour match. Last, an empty column.
     */
    @Override
    public Pile findDestination(Card card) {
        if (card.isFoundable()) {
            for (int i = 7; i <= 10; i++) {
                if (card.getPileIndex() != i && card.fitsOn(Table.piles[i])) {
                    return Table.piles[i];
                }
            }
        }
        for (int i = 0; i < 7; i++) {
            if (!(Table.piles[i].isEmpty() || card.getPileIndex() == i || !card.fitsOn(Table.piles[i]) ||
                    matches(card, Table.piles[i], CardMatch.SAME_VALUE_AND_COLOR))) {
                return Table.piles[i];
            }
        }
        for (int i = 0; i < 7; i++) {
            if ((card.getRank() != 13 || !card.isColumnBase() || !Table.piles[i].isEmpty()) &&
                    (Table.piles[i].isEmpty() && card.fitsOn(Table.piles[i]))) {
                return Table.piles[i];
            }
        }
        return null;
    }

    @Override
    protected boolean canDragCard(Card card) {
        // The drag rule is set from the rule-mode preference on every call, so a changed
        // preference applies before the base check runs.
        setRule(Table.Preferences.getRuleMode().equals("default") ? Rule.ALTERNATING_COLOR : Rule.SAME_FAMILY);
        return super.canDragCard(card);
    }
}

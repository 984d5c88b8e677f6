/*
 * Runs a two-deck solitaire variant on 17 piles: eight tableau columns (0-7), eight foundations
 * (8-15) and one reserve pile (16), overriding the BaseGame hooks for scoring, drawing, drop
 * rules, hints, layout, dealing and win detection. Pile roles come only from their index, so most
 * loops run 0-7 over the tableau and add 8 to reach the matching foundation. All methods work on
 * the shared Table.piles array and the game deck. findFoundationMove relies on canDrop, and the
 * tableau layout is measured from pile 8's position.
 */
package com.selvofen.rmsistemas.cardsgames.solitaire;

import android.content.Context;
import android.widget.RelativeLayout;

import com.selvofen.rmsistemas.cardsgames.Table;
import com.selvofen.rmsistemas.cardsgames.classes.Card;
import com.selvofen.rmsistemas.cardsgames.classes.Move;
import com.selvofen.rmsistemas.cardsgames.classes.Pile;

import java.util.ArrayList;

public class EightColumnGame extends BaseGame {

    /**
     * The index ranges set here must match the hard-coded bounds (8, 16) used by every method
     * below.
     */
    public EightColumnGame() {
        setDeckCount(2);
        setPileCount(17);
        setTableauPiles(0, 1, 2, 3, 4, 5, 6, 7);
        setFoundationPiles(8, 9, 10, 11, 12, 13, 14, 15);
        setReservePiles(16);
        setRule(Rule.ALTERNATING_COLOR);
    }

    // ---------------------------------------------------------------
    // Game-specific scoring (tableau-to-foundation moves get a bonus,
    // foundation-to-tableau moves are penalized)
    // ---------------------------------------------------------------

    @Override
    public int scoreMove(ArrayList<Card> cards, int[] from, int[] to, boolean undo)
    {
        // Moves that match none of the cases below score 0.
        int score = 0;

        // Dropping back on the same pile
        if (from[0] == to[0])
        {
            score = 50;
        }
        // Tableau-to-foundation moves get bonus
        else if (from[0] < 8 && to[0] >= 8)
        {
            // Any destination index of 8 or more counts, so a move onto the reserve pile also
            // earns the bonus. For example, pile 3 to pile 9 scores 75.
            score = 75;
        }
        // Moving from foundation back to tableau is bad
        else if (from[0] >= 8 && from[0] < getDeck().getIndex() && to[0] < 8)
        {
            // The upper bound getDeck().getIndex() keeps a draw from the deck pile out of the
            // penalty.
            score = -100;
        }

        return score;
    }

    // ---------------------------------------------------------------
    // Extra stock handling for this variant
    // ---------------------------------------------------------------

    @Override
    public int drawCards() {
        if (!getDeck().isEmpty()) {
            ArrayList<Card> cards = new ArrayList<>();
            ArrayList<Pile> piles = new ArrayList<>();

            // Deals the deck cards at positions 0-7 face-flipped, one onto each tableau column, so
            // card i lands on pile i.
            for (int i = 0; i < 8; i++) {
                cards.add(getDeck().getCard(i));
                getDeck().getCard(i).flip();
                piles.add(Table.piles[i]);
            }

            Table.placeCards(cards, piles, 3);
            // 1 reports that a draw happened; 0 below means the deck was empty and nothing moved.
            return 1;
        }
        return 0;
    }

    // ---------------------------------------------------------------
    // Hint system (tableau top card to foundation)
    // ---------------------------------------------------------------

    @Override
    public Move findFoundationMove() {
        // Returns the first match in pile order, scanning columns 0-7 and, for each top card,
        // foundations 8-15 in turn.
        for (int i = 0; i < 8; i++) {
            if (!Table.piles[i].isEmpty()) {
                Card card = Table.piles[i].peek();
                for (int j = 0; j < 8; j++) {
                    if (canDrop(Table.piles[j + 8], card)) {
                        return new Move(card, Table.piles[j + 8]);
                    }
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------
    // Auto-finish detection (all columns sorted)
    // ---------------------------------------------------------------

    @Override
    public boolean canAutoComplete() {
        if (!getDeck().isEmpty()) {
            return false;
        }

        for (int i = 0; i < 8; i++) {
            // Each column must form one run from its bottom card; DOESNT_MATTER drops the colour
            // check that normal moves use.
            if (!isValidRun(Table.piles[i], 0, Rule.DOESNT_MATTER)) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------
    // Drop rules
    // ---------------------------------------------------------------

    @Override
    public boolean canDrop(Pile pile, Card card) {
        Rule rule;
        Direction direction;

        if (pile.getIndex() < 8) {
            rule = Rule.ALTERNATING_COLOR;
            direction = Direction.DESCENDING;
        } else if (pile.getIndex() < 16 && Table.preferences.foundationMovesAllowed()) {
            if (pile.isEmpty()) {
                // An empty foundation takes only an ace, so canStack is never asked to handle an
                // empty foundation.
                return card.rank() == 1;
            }
            rule = Rule.SAME_FAMILY;
            direction = Direction.ASCENDING;
        } else {
            // Pile 16, the reserve, never accepts a dropped card.
            return false;
        }

        return canStack(pile, card, rule, direction);
    }

    @Override
    public boolean isMovable(Card card) {
        int index = card.getPosition();
        Pile pile = card.getPile();

        // A card can be picked up only if it and every card above it in its pile form an
        // alternating-colour run.
        return isValidRun(pile, index, Rule.ALTERNATING_COLOR);
    }

    // ---------------------------------------------------------------
    // Layout: foundation row on top, tableau row below, reserve on the right
    // ---------------------------------------------------------------

    @Override
    public void layoutCards(RelativeLayout layout, boolean landscape, Context c) {
        computeCardSize(layout, landscape, 10, 12);

        int spaceBetweenColumns = horizontalSpacing(layout, 9, 10);
        int spaceBetweenRows = Card.CARD_WIDTH / 4;

        if (!landscape) {
            // Portrait mode doubles the row gap, from a quarter to half a card width.
            spaceBetweenRows = Card.CARD_WIDTH / 2;
        }

        spaceBetweenRows++;

        double midWidth = layout.getWidth() / 2;
        double cardWidth = Card.CARD_WIDTH;

        // Centres nine columns (eight piles plus the reserve): 4.5 card widths and four gaps left
        // of the middle. For a width of 1000, card width 80 and gap 10, startingX is 500 - 360 -
        // 40 = 100, and the reserve's right edge lands at 900.
        int startingX = (int) (midWidth - (cardWidth * 4.5) - (spaceBetweenColumns * 4));

        // Foundation row
        for (int i = 0; i < 8; i++) {
            Table.piles[i + 8].setX(startingX + i * (spaceBetweenColumns + Card.CARD_WIDTH));
            Table.piles[i + 8].view.setY(spaceBetweenRows);
            Table.piles[i + 8].setStyle(Pile.STACKED);
        }

        // Tableau row
        for (int i = 0; i < 8; i++) {
            Table.piles[i].setX(startingX + i * (spaceBetweenColumns + Card.CARD_WIDTH));
            // Reads pile 8's Y, so this loop must run after the foundation row has been placed.
            Table.piles[i].setY(Table.piles[8].getY() + Card.CARD_HEIGHT + spaceBetweenRows);
        }

        // Reserve column
        Table.piles[16].setX(Table.piles[15].getX() + spaceBetweenColumns + Card.CARD_WIDTH);
        // The reserve sits at the right end of the foundation row, not beside the tableau.
        Table.piles[16].setY(Table.piles[15].getY());
    }

    // ---------------------------------------------------------------
    // Deal
    // ---------------------------------------------------------------

    @Override
    public void dealCards() {
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 3; j++) {
                // Each column gets three cards from the deck top. Indexing by j below assumes each
                // column starts empty, so the bottom card stays as moved and the two above it are
                // flipped.
                Table.moveCard(getDeck().peek(), Table.piles[i], 2);
                if (j > 0) {
                    Table.piles[i].getCardAt(j).flip();
                }
            }
        }
    }

    // ---------------------------------------------------------------
    // AI
    // ---------------------------------------------------------------

    @Override
    public Move findMove(ArrayList<Card> cardList) {
        for (int i = 0; i < 8; i++) {
            if (!Table.piles[i].isEmpty()) {
                for (int j = Table.piles[i].firstIndex(); j < Table.piles[i].size(); j++) {
                    Card card = Table.piles[i].getCardAt(j);

                    // Cards in cardList are skipped, letting a caller exclude cards it has already
                    // tried.
                    if (!cardList.contains(card)) {
                        if (isValidRun(Table.piles[i], j, Rule.ALTERNATING_COLOR)) {
                            // Aces are not offered to other columns; only the king branch below
                            // can send a card to a foundation.
                            if (card.rank() != 1) {
                                for (int k = 0; k < 8; k++) {
                                    if (i != k && !Table.piles[k].isEmpty() && card.fitsOn(Table.piles[k])) {
                                        // Skips a target whose card has the same value and colour,
                                        // because such a move would only recreate an equivalent
                                        // layout.
                                        if (!matches(card, Table.piles[k], CardMatch.SAME_VALUE_AND_COLOR)) {
                                            return new Move(card, Table.piles[k]);
                                        }
                                    }
                                }
                            }
                            if (card.isKing()) {
                                for (int k = 0; k < 8; k++) {
                                    if (card.fitsOn(Table.piles[k + 8])) {
                                        return new Move(card, Table.piles[k + 8]);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // If no tableau move is found, the search falls back to the generic search in BaseGame
        // with the same colour rule.
        return findFallbackMove(Rule.ALTERNATING_COLOR);
    }

    // ---------------------------------------------------------------
    // Victory
    // ---------------------------------------------------------------

    @Override
    public boolean isWon() {
        for (int i = 0; i < 8; i++) {
            // With two decks, each foundation holds exactly one 13-card suit when complete.
            if (Table.piles[i + 8].size() != 13) {
                return false;
            }
        }
        return true;
    }

    // Internal helpers

    @Override
    public Pile findDestination(Card card) {
        if (card.isKing()) {
            for (int i = 0; i < 8; i++) {
                if (card.fitsOn(Table.piles[i + 8])) {
                    return Table.piles[i + 8];
                }
            }
        }

        // Prefers non-empty columns so that empty ones stay free. Same value and colour targets
        // are skipped as in findMove.
        for (int i = 0; i < 8; i++) {
            if (card.fitsOn(Table.piles[i])) {
                if (!matches(card, Table.piles[i], CardMatch.SAME_VALUE_AND_COLOR)) {
                    if (!Table.piles[i].isEmpty()) {
                        return Table.piles[i];
                    }
                }
            }
        }

        for (int i = 0; i < 8; i++) {
            if (Table.piles[i].isEmpty() && card.fitsOn(Table.piles[i])) {
                return Table.piles[i];
            }
        }

        // Null means no pile accepts the card.
        return null;
    }
}

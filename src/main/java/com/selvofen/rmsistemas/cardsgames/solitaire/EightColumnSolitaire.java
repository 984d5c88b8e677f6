/*
 * Sets up and plays a one-deck patience game with eight tableau columns (piles 0 to 7), twelve
 * foundation piles (8 to 19) and a stock (20). The deal puts a fixed card on each foundation and
 * then moves stock cards into the columns, five per column. After that, play only moves cards
 * between columns and onto foundations. canDrop is the shared rule check: findDestination and
 * findFoundationMove call it, and it caps group moves between columns through maxMoveSize.
 * layoutCards places every pile in the shared Table.piles array using coordinates derived from the
 * table view's width and height, and the game is won once all columns are empty.
 */
package com.selvofen.rmsistemas.cardsgames.solitaire;

import android.content.Context;
import android.widget.RelativeLayout;

import com.selvofen.rmsistemas.cardsgames.Table;
import com.selvofen.rmsistemas.cardsgames.classes.Card;
import com.selvofen.rmsistemas.cardsgames.classes.Move;
import com.selvofen.rmsistemas.cardsgames.classes.Pile;

import java.util.ArrayList;

import static com.selvofen.rmsistemas.cardsgames.Table.piles;

    public class EightColumnSolitaire extends BaseGame {

    /**
     * Parallel arrays of twelve entries: entry c gives the rank and the suit index of the card
     * dealt onto foundation pile 8 + c.
     */
    int[] rankSequence = {7, 8, 9, 10, 11, 6, 12, 5, 4, 3, 2, 13};
    int[] suitSequence = {2, 3, 0, 1, 2, 1, 3, 0, 3, 2, 1, 0};

    /**
     * Splits the 21 piles into eight columns, twelve foundations and one stock; the loops below
     * hard-code these same index ranges (0 to 7, 8 to 19, 20), so they must change together.
     */
    public EightColumnSolitaire() {
        super();
        setDeckCount(1);
        setPileCount(21);
        setTableauPiles( 0, 1, 2, 3, 4, 5, 6, 7);
        setFoundationPiles( 8,9,10,11,12,13,14,15,16,17,18,19);
        setStockPiles(20);
        setRule(Rule.DOESNT_MATTER);
    }

    /**
     * Number of cards that may move as one group, computed by the base class over the eight
     * columns with an empty first list; canDrop passes true when the target column is empty, while
     * findMove and isMovable always pass false.
     */
    private int maxMoveSize(boolean enableMovingToEmpty) {
        return getMaxMovableCards(new int[]{}, new int[]{0, 1, 2, 3, 4, 5, 6, 7}, enableMovingToEmpty);
    }

    /**
     * Tablet layout: foundations 8 to 12 form an arch with y offsets of 6, 3, 0, 3 and 6 card
     * margins, so pile 10 sits highest. Piles 13 and 14 hang half a card outward below the ends of
     * the arch, and 15 to 19 form a mirrored arch below (0, 3, 6, 3, 0). Later piles read earlier
     * piles' positions, so this order of steps matters.
     */
    private void arrangeWide(RelativeLayout tableView) {
        setColumnOffsets(4,4,4,4,-1,-1,-1,-1);
        setCardSize(tableView, 12, 6);
        int spacing = horizontalSpacing(tableView, 11, 12);
        int yCardMargin = verticalSpacing(tableView, 5, 7);
        // Centres ten card widths and nine gaps, then shifts right by half a card to leave room
        // for pile 13, which sits half a card left of pile 8; e.g. width 1000, card 60, gap 20
        // gives (1000 - 600 - 180) / 2 + 30 = 140.
        int xLeftMargin = ((tableView.getWidth() - (Card.WIDTH * 10) - (spacing * 9)) / 2) + (Card.WIDTH / 2);
        int yTopMargin = ((tableView.getHeight() / 2) - (Card.HEIGHT / 2) - (yCardMargin * 7) - Card.HEIGHT);

        piles[8].setX(xLeftMargin);
        piles[8].setY(yTopMargin + yCardMargin * 6);

        piles[9].setX(xLeftMargin + Card.WIDTH + spacing);
        piles[9].setY(yTopMargin + yCardMargin * 3);

        piles[10].setX(xLeftMargin + Card.WIDTH * 2 + spacing * 2);
        piles[10].setY(yTopMargin);

        piles[11].setX(xLeftMargin + Card.WIDTH * 3 + spacing * 3);
        piles[11].setY(yTopMargin + yCardMargin * 3);

        piles[12].setX(xLeftMargin + Card.WIDTH * 4 + spacing * 4);
        piles[12].setY(yTopMargin + yCardMargin * 6);

        piles[13].setX(piles[8].getX() - (Card.WIDTH / 2));
        piles[13].setY(piles[8].getY() + Card.HEIGHT + yCardMargin);
        piles[14].setX(piles[12].getX() + (Card.WIDTH / 2));
        piles[14].setY(piles[12].getY() + Card.HEIGHT + yCardMargin);

        int yEmptyMargin = (int) (piles[13].getY() + Card.HEIGHT + yCardMargin);
        piles[15].setX(piles[8].getX());
        piles[15].setY(yEmptyMargin);

        piles[16].setX(piles[9].getX());
        piles[16].setY(yEmptyMargin + (yCardMargin * 3));

        piles[17].setX(piles[10].getX());
        piles[17].setY(yEmptyMargin + (yCardMargin * 6));

        piles[18].setX(piles[11].getX());
        piles[18].setY(yEmptyMargin + (yCardMargin * 3));

        piles[19].setX(piles[12].getX());
        piles[19].setY(yEmptyMargin);

        // The columns start two gaps past the right edge of pile 14, in two rows of four: one half
        // a card from the top, the other at (height - card height) / 2 + card height / 2, about
        // the vertical middle.
        int xGroupMargin = (int) (piles[14].getX() + Card.WIDTH + spacing * 2);
        int yGroupMargin = Card.HEIGHT / 2;

        piles[20].setX(piles[10].getX());
        piles[20].setY(piles[13].getY());

        for (int c = 0; c < 4; c++) {
            piles[c].setX(xGroupMargin + (c * spacing) + (c * Card.WIDTH));
            piles[c].setY(yGroupMargin);
        }
        for (int c = 0; c < 4; c++) {
            piles[c + 4].setX(xGroupMargin + (c * spacing) + (c * Card.WIDTH));
            piles[c + 4].setY((tableView.getHeight() - Card.HEIGHT) / 2 + (Card.HEIGHT / 2));
        }

    }

    /**
     * Phone layout: the same foundation arches as arrangeWide but centred, with every column
     * offset -1 and all eight columns in a single row beneath the lower arch.
     */
    private void arrangeNarrow(RelativeLayout tableView) {
        setColumnOffsets(-1,-1,-1,-1,-1,-1,-1,-1);
        setCardSize(tableView, 9, 10);
        int spacing = horizontalSpacing(tableView, 8, 9);
        int yCardMargin = verticalSpacing(tableView, 9, 10);

        // Half of five card widths and four gaps is 2.5 widths plus 2 gaps, so the five-pile arch
        // is centred on the view.
        int xLeftMargin = (int) ((tableView.getWidth() / 2) - (Card.WIDTH * 2.5) - (spacing * 2));
        int yTopMargin = (Card.HEIGHT / 2);

        // Columna 1
        piles[8].setX(xLeftMargin);
        piles[8].setY(yTopMargin + yCardMargin * 6);

        // Columna 2
        piles[9].setX(xLeftMargin + Card.WIDTH + spacing);
        piles[9].setY(yTopMargin + yCardMargin * 3);

        // Columna 3
        piles[10].setX(xLeftMargin + Card.WIDTH * 2 + spacing * 2);
        piles[10].setY(yTopMargin);

        // Columna 4
        piles[11].setX(xLeftMargin + Card.WIDTH * 3 + spacing * 3);
        piles[11].setY(yTopMargin + yCardMargin * 3);

        // Columna 5
        piles[12].setX(xLeftMargin + Card.WIDTH * 4 + spacing * 4);
        piles[12].setY(yTopMargin + yCardMargin * 6);

        piles[13].setX(piles[8].getX() - (Card.WIDTH / 2));
        piles[13].setY(piles[8].getY() + Card.HEIGHT + yCardMargin);
        piles[14].setX(piles[12].getX() + (Card.WIDTH / 2));
        piles[14].setY(piles[12].getY() + Card.HEIGHT + yCardMargin);

        int yEmptyMargin = (int) (piles[13].getY() + Card.HEIGHT + yCardMargin);
        // Columna 6
        piles[15].setX(piles[8].getX());
        piles[15].setY(yEmptyMargin);
        // Columna 7
        piles[16].setX(piles[9].getX());
        piles[16].setY(yEmptyMargin + (yCardMargin * 3));
        // Columna 8
        piles[17].setX(piles[10].getX());
        piles[17].setY(yEmptyMargin + (yCardMargin * 6));
        // Columna 9
        piles[18].setX(piles[11].getX());
        piles[18].setY(yEmptyMargin + (yCardMargin * 3));
        // Columna 10
        piles[19].setX(piles[12].getX());
        piles[19].setY(yEmptyMargin);

        piles[20].setX(piles[10].getX());
        piles[20].setY(piles[13].getY());

        // Columnas de juego
        int xGroupMargin = (tableView.getWidth() / 2) - (spacing / 2) - (4 * Card.WIDTH) - (spacing * 3);
        // The row of eight cards and seven gaps is centred (half is 4 widths plus 3.5 gaps) and
        // starts half a card below pile 17, the lowest pile; e.g. width 800, card 80, gap 10 gives
        // x = 400 - 5 - 320 - 30 = 45 and a right margin of 45.
        int yGroupMargin = (int) piles[17].getY() + Card.HEIGHT + (Card.HEIGHT / 2);

        for (int c = 0; c < 8; c++) {
            piles[c].setX(xGroupMargin + (c * spacing) + (c * Card.WIDTH));
            piles[c].setY(yGroupMargin);
        }

    }


    /**
     * Chooses the layout from isTablet, then gives each foundation its placeholder image and the
     * stock a card back; context is not used here.
     */
    @Override
    public void layoutCards(RelativeLayout tableView, boolean isTablet, Context context) {
        if (isTablet) {
            arrangeWide(tableView);
        } else {
            arrangeNarrow(tableView);
        }
        piles[18].setPlaceholder(Pile.IMAGE_2);
        piles[17].setPlaceholder(Pile.IMAGE_3);
        piles[16].setPlaceholder(Pile.IMAGE_4);
        piles[15].setPlaceholder(Pile.IMAGE_5);
        piles[13].setPlaceholder(Pile.IMAGE_6);
        piles[8].setPlaceholder(Pile.IMAGE_7);
        piles[9].setPlaceholder(Pile.IMAGE_8);
        piles[10].setPlaceholder(Pile.IMAGE_9);
        piles[11].setPlaceholder(Pile.IMAGE_10);
        piles[12].setPlaceholder(Pile.IMAGE_11);
        piles[14].setPlaceholder(Pile.IMAGE_12);
        piles[19].setPlaceholder(Pile.IMAGE_13);
        piles[20].setPlaceholder(Pile.STOCK_BACK);
    }

    @Override
    public void dealCards() {
        clearPiles();
        for (int c = 0; c < rankSequence.length; c++) {
            // Deck index is rank - 1 + suit * 13, so the first entry (rank 7, suit 2) takes
            // deck[32]; entry c seeds foundation pile 8 + c, matching the placeholder given to
            // that pile in layoutCards.
            Table.moveCard(Table.cards[rankSequence[c] - 1 + (suitSequence[c] * 13)], Table.piles[8 + c], 2);
        }
        // Five cards from the stock top go into each of the eight columns, 40 in all, which
        // together with the twelve seeded cards accounts for 52 cards.
        for (int i = 0; i < 8; i++) {
            for (int c = 0; c < 5; c++) {
                Table.moveCard(getStock().top(), Table.piles[i], 2);
            }
        }
    }

    /**
     * Tries destinations in priority order. A top card goes to the first foundation that accepts
     * it. Otherwise the card goes to the first non-empty column that canDrop allows, skipping a
     * column whose top matches the card by SAME_VALUE when the card comes from a column. Next
     * comes the first empty column that canDrop allows, and null is returned if none fits.
     */
    @Override
    public Pile findDestination(Card card) {
        if (card.isOnTop()) {
            for (int i = 0; i < 12; i++) {
                if (canDrop(piles[8 + i], card)) {
                    return piles[8 + i];
                }
            }
        }
        for (int i = 0; i < 8; i++) {
            if (canDrop(piles[i], card) && !piles[i].isEmpty()) {
                if (card.getPileIndex() > getLastTableauIndex() || !matches(card, piles[i], CardMatch.SAME_VALUE)) {
                    return piles[i];
                }
            }
        }
        for (int i = 0; i < 8; i++) {
            if (piles[i].isEmpty()) {
                if (canDrop(piles[i], card)) {
                    return piles[i];
                }
            }
        }
        return null;
    }

    /**
     * No simple moves are offered; the result is always null.
     */
    @Override
    public Move findSimpleMove() {
        return null;
    }

    /**
     * Tests only the top card of each column, left to right, against foundations 8 to 19 in order,
     * and returns the first pair that canDrop accepts.
     */
    @Override
    public Move findFoundationMove() {
        for (int column = 0; column < 8; column++) {
            if (!piles[column].isEmpty()) {
                Card card = piles[column].top();
                for (int i = 0; i < 12; i++) {
                    if (canDrop(piles[8 + i], card)) {
                        return new Move(card, piles[8 + i]);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public Move findMove(ArrayList<Card> unmovableCards) {
        for (int column = 0; column < 8; column++) {
            if (!piles[column].isEmpty()) {
                // Only the last maxMoveSize(false) cards of a column can start a move; e.g. with 7
                // cards and a limit of 3, indexes 4 to 6 are tried.
                int firstIndexToSearch = Table.max(piles[column].size() - maxMoveSize(false), 0);
                for (int i = firstIndexToSearch; i < piles[column].size(); i++) {
                    Card card = piles[column].get(i);
                    // A card is tried only if it is not in unmovableCards and heads a valid run. A
                    // top card is offered to the foundations first, and any card is then offered
                    // to another non-empty column it can move to, unless it matches that column by
                    // SAME_VALUE.
                    if (!unmovableCards.contains(card) && isValidRun(piles[column], i, Rule.DOESNT_MATTER)) {
                        if (card.isOnTop()) {
                            for (int j = 0; j < 12; j++) {
                                if (card.canMoveTo(piles[8 + j])) {
                                    return new Move(card, piles[8 + j]);
                                }
                            }
                        }
                        for (int j = 0; j < 8; j++) {
                            if (column != j && !piles[j].isEmpty()) {
                                if (card.canMoveTo(piles[j])) {
                                    if (!matches(card, piles[j], CardMatch.SAME_VALUE)) {
                                        return new Move(card, piles[j]);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // When no card qualifies, the base-class fallback search runs with the same any-suit rule.
        return findFallbackMove(Rule.DOESNT_MATTER);
    }

    /**
     * Auto-completion is allowed only when each of the eight columns forms a valid run starting at
     * index 0.
     */
    @Override
    public boolean canAutoComplete() {
        for (int i = 0; i < 8; i++) {
            if (!isValidRun(piles[i], 0, Rule.DOESNT_MATTER)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Refuses any card outside the columns and any drop onto the stock. A foundation needs the
     * foundation-moves preference and a same-family ascending stack. A column accepts the card and
     * every card above it only if that count fits maxMoveSize for an empty or non-empty target and
     * the stack is descending with suits ignored.
     */
    @Override
    public boolean canDrop(Pile pile, Card card) {
        if (card.getPileIndex() > getLastTableauIndex() || pile.index() == getStock().index()) {
            return false;
        }
        if (pile.index() > getLastTableauIndex()) {
            return Table.preferences.foundationMovesAllowed() && canStack(pile, card, Rule.SAME_FAMILY, Direction.ASCENDING, true);
        }
        int cardCount = card.getPile().size() - card.getPosition();
        return cardCount <= maxMoveSize(pile.isEmpty()) && canStack(pile, card, Rule.DOESNT_MATTER, Direction.DESCENDING);
    }

    /**
     * Drawing moves nothing and reports 0.
     */
    @Override
    public int drawCards() {
        return 0;
    }

    /**
     * Only the columns are checked: the game is won when all eight are empty, whatever the
     * foundations hold.
     */
    @Override
    public boolean isWon() {
        for (int i = 0; i < 8; i++) {
            if (!piles[i].isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * firstIndexToSearch is never below the card's own index, so the card passes only when it lies
     * within the last maxMoveSize(false) cards, and the run from it upward must also be valid. For
     * example, with 6 cards and a limit of 2, a card at index 3 gives max(4, 3) = 4 and is
     * refused, while a card at index 4 is checked.
     */
    @Override
    public boolean isMovable(Card card) {
        Pile pile = card.getPile();
        int firstIndexToSearch = Table.max(pile.size() - maxMoveSize(false), card.getPile().indexOf(card));
        return card.getPile().indexOf(card) >= firstIndexToSearch && isValidRun(pile, firstIndexToSearch, Rule.DOESNT_MATTER);
    }

    /**
     * Only the first destination index decides the score; the cards, the source and undo do not
     * change it.
     */
    @Override
    public int scoreMove(ArrayList<Card> cards, int[] from, int[] to, boolean undo) {
        // A card put on any of the twelve foundations, piles 8 to 19, scores 50.
        return (to[0] >= 8 && to[0] < 20) ? 50 : 0;
    }
}

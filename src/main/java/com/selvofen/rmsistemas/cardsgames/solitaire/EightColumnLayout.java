package com.selvofen.rmsistemas.cardsgames.solitaire;

import android.content.Context;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import com.selvofen.rmsistemas.cardsgames.Table;
import com.selvofen.rmsistemas.cardsgames.classes.Card;
import com.selvofen.rmsistemas.cardsgames.classes.Move;
import com.selvofen.rmsistemas.cardsgames.classes.Pile;
import com.selvofen.rmsistemas.cardsgames.core.Labels;

/**
 * Piles 0-7 are the tableau, 8-15 the foundations (two decks give eight suits of 13), 16 the stock
 * and 17 the waste; the deal puts one card on each column and three on the stock.
 */
public class EightColumnLayout extends BaseGame {

    public EightColumnLayout(){
        setDeckCount(2);
        setPileCount(18);
        setTableauPiles(0,1,2,3,4,5,6,7);
        setFoundationPiles(8,9,10,11,12,13,14,15);
        setStockPiles(16);
        setWastePiles(17);
        setRule(Rule.SAME_FAMILY);
        setLabels(Labels.EIGHT_COLUMN_LAYOUT_TITLE,Labels.EIGHT_COLUMN_LAYOUT_DESCRIPTION);
        setPreferences(Table.preferences.getPreferences());
        setSpreads(1,1,1,1,1,1,1,1,0,0,0,0,0,0,0,0,3,0);
    }

    /**
     * The largest run that may move at once, as computed by getMaxMovableCards over the tableau only. No
     * piles are passed in the first argument.
     */
    private int maxMoveSize(boolean emptyCounts){
        return getMaxMovableCards(new int[]{},new int[]{0,1,2,3,4,5,6,7}, emptyCounts);
    }

    @Override
    public void layoutCards(RelativeLayout table,boolean large,Context context){
        computeCardSize(table, large, 9, 12);

        // Center the piles horizontally.

        int spacing = horizontalSpacing(table, 8, 9);

        // Centers eight columns with seven gaps: half their width is 4 card widths plus 3.5 gaps.
        // For example, width 1080, card 120 and spacing 10 give 540 - 480 - 35 = 25, leaving 25 on
        // each side.
        int startX = (int)(table.getWidth() / 2 - Card.CARD_WIDTH * 4 - spacing * 3.50);

        // W/2 + 3 card widths + 3.5 gaps equals startX + 7 * (card + gap), so the waste lines up
        // with the eighth column.
        Table.piles[17].image.setX((int)(table.getWidth() / 2 + Card.CARD_WIDTH * 3 + spacing * 3.50));
        Table.piles[17].image.setY((large ? Card.CARD_WIDTH / 4 : Card.CARD_WIDTH / 2) + 1);
        Table.piles[17].setStyle(Pile.STACKED);

        // The stock sits one column to the left of the waste, on the same row.
        Table.piles[16].setX(Table.piles[17].getX() - spacing - Card.CARD_WIDTH);
        Table.piles[16].setY(Table.piles[17].getY());

        for(int x=0;x<8;x++){
            Table.piles[x + 8].setX(startX + (Card.CARD_WIDTH + spacing) * x);
            Table.piles[x + 8].setY(Table.piles[17].getY() + Card.CARD_HEIGHT + (large ? Card.CARD_WIDTH / 4 : Card.CARD_WIDTH / 2));
            Table.piles[x + 8].setStyle(Pile.FANNED);
        }

        for(int x=0;x<8;x++){
            Table.piles[x].setX(startX + (Card.CARD_WIDTH + spacing) * x);
            Table.piles[x].setY(Table.piles[8].getY() + Card.CARD_HEIGHT + (large ? Card.CARD_WIDTH / 4 : Card.CARD_WIDTH / 2));
        }
    }

    @Override
    public void afterMove(){
        // Keeps one card showing on the waste. The move is recorded in history before it happens,
        // while the card still belongs to the stock.
        if(waste().isEmpty() && !stock().isEmpty()){
            Table.history.record(stock().top(),stock());
            Table.moveCard(stock().top(),waste(), 2);
        }
    }

    @Override
    public Move findMove(ArrayList<Card> cardsMoved) {
        // Look for opportunities to move from one pile to another.
        for (int x = 0; x < 8; x++) {
            if (Table.piles[x].isEmpty()) { continue; }

            // The card must be in a valid sequence to be moved.

            final Pile pile = Table.piles[x];
            // Only the last maxMoveSize cards can start a legal move. For example, a size of 10
            // with a limit of 3 starts the scan at index 7.
            final int start = Table.max(pile.size() - maxMoveSize(false), 0);
            for (int y = start; y < pile.size(); y++) {
                final Card card = pile.cardAt(y);

                if (cardsMoved.contains(card)) { continue; }
                if (!isValidRun(pile, y, Rule.SAME_FAMILY)) {
                    continue;
                }

                // Always move to a foundation pile, if possible.

                if (card.isAlone()) {
                    for (int z = 8; z < 16; z++) {
                        if (card.canStackOn(Table.piles[z])) { return new Move(card, Table.piles[z]); }
                    }
                }

                // Don't bother searching for moves if the card is an isolated king.

                if (card.rank() == 13 && card.isBottom()) { continue; }

                // Then check the tableau piles.

                for (int z = 0; z < 8; z++) {
                    final Pile destination = Table.piles[z];
                    if (x != z && !destination.isEmpty() && card.canStackOn(destination) && !matches(card, destination, CardMatch.SAME_VALUE_AND_FAMILY)) {
                        return new Move(card, destination);
                    }
                }

            }
        }

        // If no moves were found, shift cards from the waste, if present.

        if(!waste().isEmpty() && !cardsMoved.contains(waste().top())){
            final Card card = waste().top();
            for(int x=0;x<8;x++){
                if( !Table.piles[x].isEmpty() && canDrop(Table.piles[x],card)){
                    // Aces are left for the foundation loop below rather than being offered to a
                    // tableau column.
                    if (card.rank() != 1) {
                        return new Move(card, Table.piles[x]);
                    }
                }
                // Only a king may go from the waste to an empty column.
                if(Table.piles[x].isEmpty() && card.rank() == 13) { return new Move(card, Table.piles[x]); }
            }

            for(int x=0;x<8;x++){
                if(canDrop(Table.piles[x + 8],card)){
                    return new Move(card, Table.piles[x + 8]);
                }
            }
        }

        // When nothing specific is found, fall back to any legal same-suit move.
        return findFallbackMove(Rule.SAME_FAMILY);
    }

    @Override
    public boolean isWon(){
        // Every foundation must hold 13 cards.
        for(int x=0;x<8;x++) { if(Table.piles[x + 8].size() != 13){ return false; }}
        return true;
    }

    @Override
    public boolean isMovable(Card card){
        final Pile pile = card.pile();
        // This reduces to index >= size - limit, so the run can be no longer than the limit. For
        // example, with size 10 and limit 3, index 6 gives start 7 and fails, while index 7
        // passes.
        final int start = Table.max(pile.size() - maxMoveSize(false), card.pile().indexOf(card));

        return card.pile().indexOf(card) >= start && isValidRun(pile, card.pile().indexOf(card), Rule.SAME_FAMILY);
    }

    @Override
    public int scoreMove(ArrayList<Card> cards, int[] from, int[] to,boolean undo){
        // Moving to a foundation gets a score boost.
        if(to[0] >= 8 && to[0] < 16 && (from[0] < 8 || from[0] >= 16)){ return 45; }

        // Moving from a foundation pile is generally a bad idea.
        if(from[0] >= 8 && from[0] < 16 && to[0] < 8){ return -60; }

        // Moving from the waste is generally good, but not to the stock.
        if(from[0] == waste().id() && to[0] < 8){ return 60; }
        if(from[0] == waste().id() && to[0] == stock().id()){ return -200; }

        return 0;
    }

    @Override
    public int drawCards(){
        // Place a card from the stock onto the waste if available.
        if(!stock().isEmpty()){
            // Returns 1 after dealing a card, 2 after recycling the waste, and 0 when both piles
            // are empty.
            Table.transfer(stock().top(),waste());
            return 1;
        }

        // If the stock is exhausted, return the waste cards to the stock.
        if(waste().size() != 0){
            // The waste cards are passed to history before they leave the waste. Each recycle
            // costs 200 points.
            Table.history.recordAll(waste().cards);
            while(waste().size() > 0) { Table.moveCard(waste().top(), stock(), 2); }
            Table.scoreStore.addScore(-200);
            return 2;
        }

        return 0;
    }

    @Override
    public Move findFoundationMove(){
        // Look for tableau piles.
        for(int x=0;x<8;x++){
            if(!Table.piles[x].isEmpty()){
                final Card card = Table.piles[x].top();
                // Only bother to move the card if it has somewhere to go.
                for(int y=0;y<8;y++){
                    if(canDrop(Table.piles[y + 8],card)){
                        return new Move(card,Table.piles[y + 8]);
                    }
                }
            }
        }

        return null;
    }

    @Override
    public boolean canAutoComplete(){
        // Every tableau pile must be empty or start with the right card, and form a single valid run.
        for(int z=0;z<8;z++){
            final Pile pile = Table.piles[z];
            if ((!pile.isEmpty() && !pile.cardAt(0).isFaceUp()) || !isValidRun(pile, 0, Rule.DOESNT_MATTER)) { return false; }
        }

        // The stock and waste must also be empty.
        return stock().isEmpty() && waste().isEmpty();
    }

    @Override
    public boolean canDrop(Pile place,Card card){
        // A run may move onto a tableau pile only if it is not longer than the free space allows.
        if(place.id() < 8){
            // The run length is size - position. For example, size 9 and position 6 is a 3-card
            // run. An empty target passes true, so the limit may be computed differently there.
            return (card.pile().size() - card.position()) <= maxMoveSize(place.isEmpty()) &&
                   canStack(place, card, Rule.SAME_FAMILY, Direction.DESCENDING);
        }

        // Building on a foundation requires the option to be enabled.
        if(place.id() >= 16 || !Table.preferences.foundationMovesAllowed()){ return false; }

        if(place.isEmpty()) { return card.rank() == 1; }

        return canStack(place,card,Rule.SAME_FAMILY,Direction.ASCENDING);
    }

    @Override
    public void dealCards(){
        // One card goes to the waste first, then four cards to each column, each flipped as it
        // lands.
        Table.moveCard(deck().top(),waste(), 2);
        for(int x=0;x<8;x++){
            for(int y=0;y<4;y++){
                Table.moveCard(deck().top(),Table.piles[x], 2);
                Table.piles[x].cardAt(y).flip();
            }
        }
    }

    @Override
    public Pile findDestination(final Card c){
        // An isolated card goes to a foundation pile if possible.

        if(c.isAlone()){
            for(int z=0;z<8;z++){
                if(canDrop(Table.piles[z + 8],c)) { return Table.piles[z + 8]; }
            }
        }

        // Look for a tableau move that would be valid.

        for(int z=0;z<8;z++){
            // A move onto a redundant match is still allowed when the run is longer than the
            // number of empty columns.
            if(canDrop(Table.piles[z],c) && !Table.piles[z].isEmpty() &&
               (c.runLength() > emptyCount() ||
                !matches(c, Table.piles[z], CardMatch.SAME_VALUE_AND_FAMILY))){
                return Table.piles[z];
            }
        }

        // Only consider moving a card onto an empty column if absolutely necessary.

        for(int z=0;z<8;z++){
            if(Table.piles[z].isEmpty() && canDrop(Table.piles[z],c)) { return Table.piles[z]; }
        }

        return null;
    }
}

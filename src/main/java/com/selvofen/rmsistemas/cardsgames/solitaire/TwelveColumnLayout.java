package com.selvofen.rmsistemas.cardsgames.solitaire;

import android.content.Context;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import com.selvofen.rmsistemas.cardsgames.Table;
import com.selvofen.rmsistemas.cardsgames.classes.Card;
import com.selvofen.rmsistemas.cardsgames.classes.Move;
import com.selvofen.rmsistemas.cardsgames.classes.Pile;

/**
 * Piles 0-7 form the main tableau. Piles 8-11 hold single cards and count as free space when
 * sizing moves, and 12-15 are the foundations. There is no stock or waste.
 */
public class TwelveColumnLayout extends BaseGame {

    public TwelveColumnLayout(){

        setDeckCount(1);
        setPileCount(16);
        setTableauPiles(0,1,2,3,4,5,6,7,
                8,9,10,11);
        setFoundationPiles(12,13,14,15);
        setRedealLimit(0);
        setRule(Rule.ALTERNATING_COLOR);
        setSpreads(1,1,1,1,1,1,1,1,0,0,0,0);
    }

    private int maxMoveSize(boolean emptyCounts){
        // Piles 8-11 are passed as the first argument, so they affect how long a run may move.
        return getMaxMovableCards(new int[]{8,9,10,11},new int[]{0,1,2,3,4,5,6,7}, emptyCounts);
    }

    @Override
    public void layoutCards(RelativeLayout table,boolean large,Context context){
        computeCardSize(table, large, 9, 10);

        int spacing = horizontalSpacing(table, 8, 9);

        // Same centering as the eight-column layout, in integer arithmetic: spacing * 3 + spacing
        // / 2 loses the half when the spacing is odd.
        int startX = table.getWidth() / 2 - Card.CARD_WIDTH * 4 - spacing * 3 - spacing / 2;

        // The top row holds piles 8-11 and then foundations 12-15 across the eight column
        // positions.
        for(int x=0;x<8;x++){
            Table.piles[x + 8].setX(startX + (Card.CARD_WIDTH + spacing) * x);
            Table.piles[x + 8].image.setY(1 + (large ? Card.CARD_WIDTH / 4 : Card.CARD_WIDTH / 2));
        }

        for(int x=0;x<8;x++){
            Table.piles[x].setX(startX + (Card.CARD_WIDTH + spacing) * x);
            Table.piles[x].setY(Table.piles[8].getY() + Card.CARD_HEIGHT + (large ? Card.CARD_WIDTH / 4 : Card.CARD_WIDTH / 2));
        }

        for(int x=12;x<16;x++) { Table.piles[x].setStyle(Pile.FANNED); }
    }

    @Override
    public Move findMove(ArrayList<Card> cardsMoved) {
        // Look for opportunities to move from one pile to another.
        for (int x = 0; x < 12; x++) {
            if (Table.piles[x].isEmpty()) { continue; }
            final Pile pile = Table.piles[x];
            final int start = Table.max(pile.size() - maxMoveSize(false), 0);
            for (int y = start; y < pile.size(); y++) {
                final Card card = pile.cardAt(y);

                if (cardsMoved.contains(card)) { continue; }
                if (!isValidRun(pile, y, Rule.ALTERNATING_COLOR)) { continue; }

                // Always move to a foundation pile, if possible.
                if (card.isAlone()) {
                    for (int z = 12; z < 16; z++) {
                        if (card.canStackOn(Table.piles[z])) { return new Move(card, Table.piles[z]); }
                    }
                }

                // Don't bother searching for moves if the card is an isolated king.
                if (card.rank() == 13 && card.isBottom()) { continue; }

                // Then check the tableau piles.
                for (int z = 0; z < 8; z++) {
                    final Pile destination = Table.piles[z];
                    if (x != z && !destination.isEmpty() && card.canStackOn(destination) && !matches(card, destination, CardMatch.SAME_VALUE_AND_COLOR)) {
                        return new Move(card, destination);
                    }

                }

            }
        }

        return null;
    }

    @Override
    public boolean isWon(){
        // Every foundation must hold 13 cards.

        for(int x=12;x<16;x++){
            if(Table.piles[x].size() != 13){ return false; }
        }

        return true;
    }

    @Override
    public boolean isMovable(Card card){
        final Pile pile = card.pile();
        final int start = Table.max(pile.size() - maxMoveSize(false), card.pile().indexOf(card));

        return card.pile().indexOf(card) >= start && isValidRun(pile, card.pile().indexOf(card), Rule.ALTERNATING_COLOR);
    }

    @Override
    public int scoreMove(ArrayList<Card> cards, int[] from, int[] to,boolean undo){
        // Moving to a foundation gets a score boost.
        if(from[0] < 12 && to[0] >= 12){ return 60; }

        // Moving from a foundation pile is generally a bad idea.
        if(to[0] < 12 && from[0] >= 12){ return -75; }

        // Moving a king that is not at the bottom of its pile is worthwhile.
        if(cards.get(0).rank() == 13 && to[0] < 12 && cards.get(0).position() != 0){ return 20; }

        return 0;
    }

    @Override
    public int drawCards(){
        // With no stock or waste there is nothing to collect.
        return 0;
    }

    @Override
    public Move findFoundationMove(){
        // Look for tableau piles.

        for(int x=0;x<12;x++){
            if(!Table.piles[x].isEmpty()){
                final Card card = Table.piles[x].top();
                // Only bother to move the card if it has somewhere to go.
                for(int y=12;y<16;y++){
                    // Uses canStackOn directly, so this check does not consult the
                    // build-foundation option that canPlaceOn checks.
                    if(card.canStackOn(Table.piles[y])){
                        return new Move(card,Table.piles[y]);
                    }
                }
            }
        }

        return null;
    }

    @Override
    public boolean canAutoComplete(){
        // Every tableau pile must form a single valid run.

        for(int z=0;z<8;z++){
            // Piles 8-11 are not checked.
            if(!isValidRun(Table.piles[z],0,Rule.DOESNT_MATTER)){ return false; }
        }

        return true;
    }

    @Override
    public boolean canDrop(Pile place,Card card){
        // A run may move onto a tableau pile only if it is not longer than the free space allows.

        if(place.id() < 8){
            return (card.pile().size() - card.position()) <= maxMoveSize(place.isEmpty()) &&
                   canStack(place, card, Rule.ALTERNATING_COLOR, Direction.DESCENDING);
        }

        // Piles 8-11 accept a card only when empty, and only when the build-foundation option is
        // on.
        if(place.id() < 12){ return Table.preferences.foundationMovesAllowed() && place.isEmpty() && card.isAlone(); }

        // Building on a foundation requires the option to be enabled.

        if(!Table.preferences.foundationMovesAllowed() || place.id() >= 16){ return false; }

        if(place.isEmpty()) { return card.rank() == 1; }

        // Foundations build ascending in the same suit, while the tableau alternates colors.
        return canStack(place,card,Rule.SAME_FAMILY,Direction.ASCENDING);
    }

    @Override
    public void dealCards(){
        clearPiles();

        // Cards are dealt to the table piles.

        for(int x=1;x<8;x++){
            for(int y=0;y<7;y++){
                if(x < 4 || y != 6) { Table.moveCard(deck().top(), Table.piles[x], 2); }
            }
        }

        // Tally the number of kings in the bottom row.  Give points for generating these.
        for(int x=0;x<8;x++){ if(Table.piles[x].cardAt(0).rank() == 13){ Table.scoreStore.addScore(20); } }
    }

    @Override
    public Pile findDestination(final Card c){
        // An isolated card goes to a foundation pile if possible.
        if(c.isAlone()){
            for(int i=12;i<16;i++){
                if(c.canStackOn(Table.piles[i])){
                    return Table.piles[i];
                }
            }
        }

        // See if there are tableau piles upon which to place the card.

        for(int z=0;z<8;z++){
            if(c.canStackOn(Table.piles[z]) && !Table.piles[z].isEmpty() &&
               !matches(c, Table.piles[z], CardMatch.SAME_VALUE_AND_COLOR)){ return Table.piles[z]; }
        }

        // Only consider moving a card onto an empty column if absolutely necessary.
        for(int z=0;z<8;z++){
            if(c.canStackOn(Table.piles[z]) &&
               Table.piles[z].isEmpty() &&
               !matches(c, Table.piles[z], CardMatch.SAME_VALUE_AND_COLOR)){ return Table.piles[z]; }
        }

        // Finally, look for other card destinations.
        if(c.isAlone()){
            for(int i=8;i<12;i++){
                if(c.canStackOn(Table.piles[i]) && Table.piles[i].isEmpty() &&
                   !matches(c, Table.piles[i], CardMatch.SAME_VALUE_AND_COLOR)) { return Table.piles[i]; }
            }
        }

        return null;
    }
}

/*
 * Runs a seven-column solitaire with four foundations and four reserve stacks on one deck, where
 * runs must keep one suit to be moved. Piles live in Table.piles: tableau 0–6, foundations 7–10,
 * reserves 11–14. dealCards fills the tableau in a staircase and the reserves face down. drawCards
 * then empties the highest non-empty reserve across the tableau, one card per column. After each
 * move, afterMove sends any complete King-to-Ace suit run to a foundation; findDestination,
 * findMove and findSimpleMove choose targets for taps and hints.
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

public class SevenColumnSolitaire extends BaseGame {

    /**
     * Pile indices set here are hard-coded throughout the class, so changing the pile count or
     * order means updating every loop bound below.
     */
    public SevenColumnSolitaire() {
        setDeckCount(1);
        setPileCount(15);
        setTableauPiles(0, 1, 2, 3, 4, 5, 6);
        setFoundationPiles(7, 8, 9, 10);
        setReservePiles(11, 12, 13, 14);
        setRule(Rule.SAME_FAMILY);
    }

    // Ajusta el reparto según la preferencia guardada
    private void configureDeal() {
        // Only difficulty values "1", "2" and "4" change the suit counts; any other value keeps
        // the counts already set.
        switch (Table.preferences.getDifficulty()) {
            case "1":
                setSuitCounts(3, 3, 3, 3);
                break;
            case "2":
                setSuitCounts(2, 3, 2, 3);
                break;
            case "4":
                setSuitCounts(1, 2, 3, 4);
                break;
        }

        // Every card's state is reset and images reloaded after the counts change, so this runs
        // both when laying out and before each deal.
        for (Card card : Table.cards) {
            card.resetState();
        }
        Card.loadImages();
    }

    @Override
    public void layoutCards(RelativeLayout boardView, boolean landscape, Context context) {
        computeCardSize(boardView, landscape, 8, 10);

        int overlap = horizontalSpacing(boardView, 7, 8);
        int reserveGap;
        // With Card.WIDTH 100 the first reserve starts at width-300+75 = width-225 and each next
        // one steps 33 px right, so the fourth ends 25 px from the right edge.
        int reserveStartX = boardView.getWidth() - Card.WIDTH * 3;
        reserveGap = Card.WIDTH / 4 * 3;
        reserveStartX = reserveStartX + reserveGap;

        // Reservas
        for (int reserveIndex = 0; reserveIndex < 4; reserveIndex++) {
            Table.piles[reserveIndex + 11].setX(reserveStartX + (Card.WIDTH * reserveIndex) / 3);
            Table.piles[reserveIndex + 11].view.setY((landscape ? Card.WIDTH / 4 : Card.WIDTH / 2) + 2);
            Table.piles[reserveIndex+11].setStyle(Pile.SPREAD_DOWN);
        }

        // Fundaciones
        for (int foundationIndex = 0; foundationIndex < 4; foundationIndex++) {
            Table.piles[foundationIndex + 7].setX((Card.WIDTH + overlap) * foundationIndex + overlap);
            Table.piles[foundationIndex + 7].view.setY((landscape ? Card.WIDTH / 4 : Card.WIDTH / 2) + 2);
            Table.piles[foundationIndex+7].setStyle(Pile.FANNED);
        }

        int centerX = boardView.getWidth() / 2 - Card.WIDTH / 2;
        // Tableau column i sits at startX + i*(WIDTH+overlap), which puts column 3 exactly at
        // centerX and centres the seven-column row.
        int startX = centerX - Card.WIDTH * 3 - (overlap*3);

        for (int tableauIndex = 0; tableauIndex < 7; tableauIndex++) {
            Table.piles[tableauIndex].setX(overlap * tableauIndex + startX + Card.WIDTH * tableauIndex);
            // The tableau row is placed one card height plus a gap below the reserve row, using
            // pile 11's Y as the reference.
            Table.piles[tableauIndex].setY(Table.piles[11].getY() + Card.HEIGHT +
                    (landscape ? Card.WIDTH / 4 : Card.WIDTH / 2) + 1);
        }

        configureDeal();
    }

    @Override
    public boolean canAutoComplete() {
        // Auto-complete is refused while any reserve still holds cards.
        for (int i = 0; i < 4; i++) {
            if (!Table.piles[i + 11].isEmpty()) return false;
        }

        for (int i = 0; i < 7; i++) {
            // Each non-empty column must be face up from its bottom card (firstFaceUp 0) and form
            // one same-suit run from index 0 to the top.
            if(Table.piles[i].size() > 0 && (Table.piles[i].firstFaceUp() != 0 || !isValidRun(Table.piles[i],0,Rule.SAME_FAMILY))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int drawCards() {
        int lastStackPileEnable = 14;

        // Scans down from pile 14 to find the highest-index reserve that still has cards; reserves
        // are used from the last one down.
        while(lastStackPileEnable > 10 && Table.piles[lastStackPileEnable].isEmpty()) {
            lastStackPileEnable--;
        }

        if(lastStackPileEnable < 11) return 0;

        ArrayList<Card> cards = new ArrayList<>();
        ArrayList<Pile> piles = new ArrayList<>();

        // Reserve 11 is dealt as three cards to columns 0–2; any other reserve is dealt as seven
        // cards, one to each column.
        if(lastStackPileEnable == 11) {
            for (int j = 0; j < 3; j++) {
                cards.add(Table.piles[lastStackPileEnable].getCard(j));
                Table.piles[lastStackPileEnable].getCard(j).reveal();
                piles.add(Table.piles[j]);
            }
        } else {
            for (int j = 0; j < 7; j++) {
                cards.add(Table.piles[lastStackPileEnable].getCard(j));
                Table.piles[lastStackPileEnable].getCard(j).reveal();
                piles.add(Table.piles[j]);
            }
        }
        Table.transfer(cards, piles, 3);
        Table.GameTimer.start();

        // Returns 0 when no reserve had cards and 1 after a deal.
        return 1;
    }

    @Override
    public boolean isWon() {
        for (int i = 0; i < 4; i++) {
            // Won only when each of the four foundations holds exactly 13 cards.
            if(Table.piles[i + 7].size() != 13) return false;
        }
        return true;
    }

    @Override
    public void dealCards(){
        Table.preferences.prepareDeal();
        configureDeal();

        // Column i gets i+1 cards, so the columns hold 1 to 7 cards, 28 in all. The card at index
        // i is the last dealt and is turned face up.
        for (int i = 0; i <= 6; i++) {
            for (int j = 0; j < i + 1; j++) {
                Table.dealCard(stock().top(), Table.piles[i], 2);
            }
            Table.piles[i].cardAt(i).reveal();
        }

        for(int j=0; j<4; j++) {
            for (int i = 0; i < 7; i++) {
                Table.dealCard(stock().top(), Table.piles[j + 11], 2);
            }
        }

        for (int k = 0; k < 4; k++) {
            for(int i = 0; i< 7; i++) {
                // The size check covers a reserve that got fewer than seven cards; every card in
                // each reserve is hidden.
                if(Table.piles[k + 11].size() > i) Table.piles[k + 11].cardAt(i).hide();
            }
        }
    }

    @Override
    public Pile findDestination(Card targetCard) {
        Card cardAtBack = null;
        // The card beneath the tapped one is kept so the suit rule in the loop can tell whether
        // the card already sits in a valid descending pair.
        if(targetCard.index() > 0) {
            cardAtBack = targetCard.pile().cardAt(targetCard.index() - 1);
        }

        Pile bestTarget = null;
        for (int i = 0; i < 7; i++) {
            Pile currentPile = Table.piles[i];
            if(targetCard.pileIndex() == i) continue;
            if(!currentPile.isEmpty()) {
                // A card already resting on a face-up card one rank higher is not moved unless
                // the destination top shares its suit.
                if(cardAtBack == null ||
                        !cardAtBack.isFaceUp() || cardAtBack.rank() != targetCard.rank() + 1 || currentPile.top().suit() == targetCard.suit())
                {
                    if(targetCard.canStackOn(currentPile) && !matches(targetCard, currentPile, CardMatch.SAME_VALUE_AND_FAMILY)) {
                        // The first acceptable column is kept unless a later one has a top card in
                        // the moving card's suit and a different suit from the current best. For
                        // example, moving the 5 of hearts, a 6 of spades found first gives way to
                        // a 6 of hearts.
                        if(bestTarget == null || (currentPile.top().suit() != bestTarget.top().suit() && currentPile.top().suit() == targetCard.suit())) {
                            bestTarget = currentPile;
                        }
                    }
                }
            }
        }
        if(bestTarget != null) return bestTarget;

        // Empty columns are tried only when no non-empty column fits.
        for (int i = 0; i < 7; i++) {
            Pile currentPile = Table.piles[i];
            if(currentPile.isEmpty()) {
                if(targetCard.canStackOn(currentPile)) return currentPile;
            }
        }

        return null;
    }

    @Override
    public int scoreMove(ArrayList<Card> cards, int[] from, int[] to, boolean undo) {
        boolean scored200 = false;
        int score = 0;
        // Scores 25 for each card whose source and destination index match. It adds 200 just once
        // if any card lands on pile 7–14. For example, from {3,3} and to {3,8} gives 25 + 200 =
        // 225.
        for (int i = 0; i < from.length; i++) {
            if(from[i] == to[i]) {
                score += 25;
            }
            if(!scored200 && to[i] >= 7 && to[i] < 15){
                scored200 = true;
                score += 200;
            }
        }
        return score;
    }

    @Override
    public boolean canDrop(Pile targetPile, Card firstCard) {
        // Drops are accepted only on tableau columns, in descending order with any suit.
        return targetPile.index() < 7 && Table.gameState.canStack(targetPile, firstCard, Rule.DOESNT_MATTER, Direction.DESCENDING);
    }

    @Override
    public boolean isMovable(Card card) {
        // A card can be picked up only from a tableau column, and only if it and every card above
        // it form a same-suit run.
        return card.pileIndex() < 7 && Table.gameState.isValidRun(card.pile(), card.index(), Rule.SAME_FAMILY);
    }

    @Override
    public Move findSimpleMove() {
        for (int i = 0; i < 7; i++) {
            Pile sourcePile = Table.piles[i];
            if(!sourcePile.isEmpty()) {
                // Only the bottom card of each column is checked, so a hit moves a whole column
                // onto a same-suit top in another column.
                Card firstCard = sourcePile.cardAt(0);
                for (int j = 0; j < 7; j++) {
                    Pile destPile = Table.piles[j];
                    if(i != j && !destPile.isEmpty()) {
                        if(destPile.top().suit() == firstCard.suit()) {
                            if(firstCard.canStackOn(destPile)) return new Move(firstCard, destPile);
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void afterMove() {
        for (int i = 0; i < 7; i++) {
            Pile originPile = Table.piles[i];
            if(!originPile.isEmpty()) {
                // A complete run can only end with an Ace on top, so columns topped by anything
                // else are skipped.
                if(originPile.top().rank() == 1) {
                    for (int j = originPile.firstFaceUp(); j < originPile.size(); j++) {
                        // firstFaceUp can return -1; the guard stops the scan before cardAt is
                        // called with that index.
                        if(j == -1) break;
                        Card card = originPile.cardAt(j);
                        if (card.rank() == 13) {
                            // A King with a valid same-suit run from it to an Ace on top is a full
                            // 13-card sequence ready to leave the tableau.
                            if (isValidRun(originPile, j, Rule.SAME_FAMILY)) {
                                // Walks up from pile 7 to the first empty pile to pick the
                                // foundation that receives the run.
                                Pile nextEmptyPile = Table.piles[7];
                                while (!nextEmptyPile.isEmpty()) {
                                    nextEmptyPile = Table.piles[nextEmptyPile.index() + 1];
                                }

                                ArrayList<Card> cardsToMove = new ArrayList<>();
                                ArrayList<Pile> fromPiles = new ArrayList<>();
                                for (int k = j; k < originPile.size(); k++) {
                                    cardsToMove.add(originPile.cardAt(k));
                                    fromPiles.add(originPile);
                                }
                                // History is recorded before the cards are placed so that undo can
                                // return them to this column.
                                Table.history.record(cardsToMove, fromPiles);

                                Table.placeCards(cardsToMove, nextEmptyPile, 2);
                                // The card exposed by the removal is flipped face up, and that
                                // flip gets its own history entry.
                                if (!originPile.isEmpty() && !originPile.top().isFaceUp()) {
                                    Table.history.record(originPile.top(), originPile);
                                    originPile.top().flip();
                                }
                                Table.scoreStore.addScore(200);
                                // Stops scanning this column after one run is removed; the outer
                                // loop goes on to the next column.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public Move findMove(ArrayList<Card> attempted) {
        for (int i = 0; i < 7; i++) {
            Pile pile = Table.piles[i];
            if (!pile.isEmpty()) {
                for (int j = pile.firstFaceUp(); j < pile.size(); j++) {
                    Card card = pile.cardAt(j);
                    // Skips cards already tried in this hint cycle, and positions that are not the
                    // base of a movable same-suit run.
                    if (!attempted.contains(card) && isValidRun(pile, j, Rule.SAME_FAMILY)) {
                        Pile bestMove = null;
                        for (int k = 0; k < 7; k++) {
                            Pile otherPile = Table.piles[k];
                            if (i != k && !otherPile.isEmpty()) {
                                if(card.canStackOn(otherPile)) {
                                    if(j > 0) {
                                        Card cardNext = pile.cardAt(j-1);
                                        if(cardNext.isFaceUp()) {
                                            // Leaves a card on a face-up card one rank higher
                                            // unless the destination top matches its suit, so a
                                            // good pair is not broken for an off-suit one.
                                            if(cardNext.rank() == card.rank() + 1 && otherPile.top().suit() != card.suit()) continue;
                                        }
                                    }
                                    if(matches(card, otherPile, CardMatch.SAME_VALUE_AND_FAMILY)) continue;
                                    // A whole column is not moved onto an off-suit card one rank
                                    // higher, because that only swaps one column base for another.
                                    if(j == 0 && otherPile.top().rank() == card.rank() + 1 && otherPile.top().suit() != card.suit()) continue;
                                    if(bestMove == null || (otherPile.top().suit() != bestMove.top().suit() && otherPile.top().suit() == card.suit())) {
                                        bestMove = otherPile;
                                    }
                                }
                            }
                        }
                        if(bestMove != null) return new Move(card, bestMove);
                    }
                }
            }
        }
        // When no tableau move passes these filters, the shared fallback search runs with the
        // same-suit rule.
        return findFallbackMove(Rule.SAME_FAMILY);
    }
}

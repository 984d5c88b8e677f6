/*
 * Implements Klondike solitaire on 15 piles: indices 0–6 are the tableau, 7–10 the foundations,
 * 11–13 a three-slot waste fan and 14 the stock. Every method below addresses piles by these fixed
 * indices in the shared Table.piles array. Dealing, drawing and the after-move refill move cards
 * through Table.moveCard and log them in Table.history. Placement rules, hints, scoring and the
 * win and auto-complete checks only read pile state, apart from findFoundationMove, which turns
 * its chosen card face up. The draw-one or draw-three preference, looked up by gameIndex, decides
 * whether the waste shows one card in pile 13 or a fan across piles 11 to 13, and dealCards
 * refreshes that preference before dealing.
 */
package com.selvofen.rmsistemas.cardsgames.solitaire;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import com.selvofen.rmsistemas.cardsgames.Table;
import com.selvofen.rmsistemas.cardsgames.classes.Card;
import com.selvofen.rmsistemas.cardsgames.classes.Move;
import com.selvofen.rmsistemas.cardsgames.classes.Pile;
import com.selvofen.rmsistemas.cardsgames.core.Labels;

import java.util.ArrayList;

public class Klondike extends BaseGame {
    /**
     * Key passed to every draw-mode preference lookup; this game uses 1.
     */
    protected int gameIndex;

    /**
     * Fixes the pile layout that every other method relies on: one deck and 15 piles, with the
     * tableau, foundation, waste and stock roles assigned by index.
     */
    public Klondike() {
        super();
        setDeckCount(1);
        setPileCount(15);
        setTableauPiles(0, 1, 2, 3, 4, 5, 6);
        setFoundationPiles(7, 8, 9, 10);
        setWastePiles(11, 12, 13);
        setStockPiles(14);
        gameIndex = 1;
        setRule(Rule.ALTERNATING_COLOR);
        setLabels(Labels.klondikeName, Labels.klondikeDescription);
        setDeckStyle(Table.Preferences.getDeckStyle());
    }


    /**
     * Refills the waste after a move. In draw-one mode only an empty pile3 is refilled, with the
     * stock's top card. In draw-three mode, when all three waste piles are empty, up to three
     * stock cards are dealt face up to pile1 and its top two are spread onto pile2 and pile3.
     * Then, if pile2 or pile3 is empty while pile1 holds more than one card, pile2 is folded back
     * into pile1 and the top two are spread again, so the fan stays full.
     */
    public static void transferCards(Pile fromPile, Pile pile1, Pile pile2, Pile pile3, boolean drawOne) {
        // Deal from the stock onto the waste piles
        if (drawOne && pile3.isEmpty() && !fromPile.isEmpty()) {
            // The card is recorded before it moves, with the stock as its origin.
            Table.history.record(fromPile.getTopCard(), fromPile);
            Table.moveCard(fromPile.getTopCard(), pile3, 2);
        } else if (!drawOne && pile1.isEmpty() && pile2.isEmpty() && pile3.isEmpty() && !fromPile.isEmpty()) {

            // Fewer than three cards are dealt when the stock runs low. With 2 left, topPiles is 2
            // and both land on pile1, so p is 2: the lower card goes to pile2, the upper to pile3,
            // and pile1 ends empty.
            int topPiles = Table.min(3, fromPile.size());
            ArrayList<Card> waste = new ArrayList<Card>();
            ArrayList<Pile> wastePiles = new ArrayList<Pile>();

            for (int i = 0; i < topPiles; i++) {
                waste.add(fromPile.getTopCard());
                wastePiles.add(fromPile);
                Table.moveCard(fromPile.getTopCard(), pile1, 2);
                pile1.getTopCard().flipUp();
            }

            int p = Table.min(3, pile1.size());

            if (p > 1) {
                Table.moveCard(pile1.getCardFromTop(1), pile2, 2);
                // Every card spread here was dealt from the stock in this call, so it is already
                // listed and keeps the stock as its origin; each card appears once in the record.
                if (!waste.contains(pile2.getTopCard())) {
                    waste.add(pile2.getTopCard());
                    wastePiles.add(pile1);
                }
            }
            if (p > 0) {
                Table.moveCard(pile1.getTopCard(), pile3, 2);
                if (!waste.contains(pile3.getTopCard())) {
                    waste.add(pile3.getTopCard());
                    wastePiles.add(pile1);
                }
            }

            // The lists are reversed in step so that history gets the moves newest first and each
            // card stays paired with its origin pile.
            ArrayList<Card> newestFirst = new ArrayList<Card>();
            ArrayList<Pile> newestFirstFrom = new ArrayList<Pile>();
            for (int i = 0; i < waste.size(); i++) {
                newestFirst.add(waste.get(waste.size() - 1 - i));
                newestFirstFrom.add(wastePiles.get(waste.size() - 1 - i));
            }
            // The waste piles overlap by half a card width, so the new tops are raised to draw
            // above the cards under them.
            if (!pile2.isEmpty())
                pile2.getTopCard().bringToFront();
            if (!pile3.isEmpty())
                pile3.getTopCard().bringToFront();

            Table.history.record(newestFirst, newestFirstFrom);
        }

        if (!drawOne) {
            // This also runs after the branch above, so a fan left short by playing a waste card
            // is rebuilt from pile1. Say pile3 was just played, pile1 holds 4 cards and pile2
            // holds 1: pile2's card returns to pile1, making 5. The second card from the top then
            // goes to pile2 and the top card to pile3, leaving 3 in pile1.
            if ((pile2.isEmpty() || pile3.isEmpty()) && pile1.size() > 1) {
                ArrayList<Card> waste = new ArrayList<Card>();
                ArrayList<Pile> wastePiles = new ArrayList<Pile>();
                while (!pile2.isEmpty()) {
                    waste.add(pile2.getTopCard());
                    wastePiles.add(pile2);
                    Table.moveCard(pile2.getTopCard(), pile1, 2);
                }

                if (pile1.size() > 1) {
                    Table.moveCard(pile1.getCardFromTop(1), pile2, 2);
                    if (!waste.contains(pile2.getTopCard())) {
                        waste.add(pile2.getTopCard());
                        wastePiles.add(pile1);
                    }
                }

                if (!pile1.isEmpty()) {
                    Table.moveCard(pile1.getTopCard(), pile3, 2);
                    // Cards from the pile2 fold-back are already listed with pile2 as their
                    // origin; only cards that were already in pile1 are added, with pile1 as their
                    // origin.
                    if (!waste.contains(pile3.getTopCard())) {
                        waste.add(pile3.getTopCard());
                        wastePiles.add(pile1);
                    }
                }

                ArrayList<Card> newestFirst = new ArrayList<Card>();
                ArrayList<Pile> newestFirstFrom = new ArrayList<Pile>();
                for (int i = 0; i < waste.size(); i++) {
                    newestFirst.add(waste.get(waste.size() - 1 - i));
                    newestFirstFrom.add(wastePiles.get(waste.size() - 1 - i));
                }
                if (!pile2.isEmpty())
                    pile2.getTopCard().bringToFront();
                if (!pile3.isEmpty())
                    pile3.getTopCard().bringToFront();
                Table.history.record(newestFirst, newestFirstFrom);
            }
        }
    }

    @Override
    public void layoutCards(RelativeLayout tableLayout, boolean compat, Context context_) {
        computeCardSize(tableLayout, compat, 8, 10);

        // Gap between neighbouring columns, shared by the foundation, tableau and stock placement.
        int BETWEEN_PILES_GAP = this.horizontalSpacing(tableLayout, 7, 8);

        //FOR FOUNDATION PILES
        int startFoundationPiles = tableLayout.getWidth() / 2 - Card.width / 2 - Card.width * 3 - BETWEEN_PILES_GAP * 3;
        // The start x centres the middle of seven columns (index 3) on the layout: its left edge
        // is width/2 minus half a card, three cards and three gaps. The foundations take the first
        // four of these column positions.
        for (int i = 0; i < 4; i++) {
            Table.piles[7 + i].setX(i * BETWEEN_PILES_GAP + startFoundationPiles + i * Card.width);
            // The top row is offset by a quarter card width in compat mode and by half a card
            // width otherwise, plus one pixel.
            Table.piles[7 + i].imageView.setY((compat ? Card.width / 4 : Card.width / 2) + 1);
        }

        //FOR WASTE PILES
        startFoundationPiles = tableLayout.getWidth() - BETWEEN_PILES_GAP * 2 - Card.width * 3;
        // The waste piles start three card widths and two gaps from the right edge, and each is
        // shifted half a card width further right, so they overlap as a fan.
        for (int i = 0; i < 3; i++) {
            Table.piles[11 + i].setX(startFoundationPiles + Card.width / 2 * i);
            Table.piles[11 + i].imageView.setY((compat ? Card.width / 4 : Card.width / 2) + 1);
        }

        // The stock sits one card width plus a gap to the right of pile 13, about start + 2×width
        // + gap. Its right edge therefore lands about one gap inside the layout edge.
        Table.piles[14].setX(Table.piles[13].getX() + Card.width + BETWEEN_PILES_GAP);
        Table.piles[14].setY(Table.piles[13].getY());

        //FOR CASCADE PILES
        startFoundationPiles = tableLayout.getWidth() / 2 - Card.width / 2 - Card.width * 3 - BETWEEN_PILES_GAP * 3;
        for (int i = 0; i < 7; i++) {
            Table.piles[i].setX(i * BETWEEN_PILES_GAP + startFoundationPiles + i * Card.width);
            int VERTICAL_SPACE = compat ? Card.width / 4 : Card.width / 2;
            // The tableau row sits below the foundation row by one card height plus the same
            // vertical gap, so pile 7's y must already be set by the loop above.
            Table.piles[i].setY(Table.piles[7].getY() + Card.height + VERTICAL_SPACE);
        }

        //BACKGROUNDS FOR FOUNDATION, WASTE and STOCK PILES
        for (Pile pile : Table.piles) {
            Bitmap bitmap;
            // Tableau piles 0–6 fall through to continue and get no placeholder.
            if (pile.getIndex() > 6 && pile.getIndex() <= 10) {
                bitmap = Pile.IMAGE_EMPTY;
            } else if (pile.getIndex() > 10 && pile.getIndex() <= 13) {
                bitmap = Pile.EMPTY_WASTE;
            } else if (pile.getIndex() == 14) {
                bitmap = Pile.STOCK_BACK;
            } else {
                continue;
            }

            pile.setPlaceholder(bitmap);
        }
    }

    @Override
    public void afterMove() {
        // No refill happens while an animation is still running.
        if (Table.animator.isAnimating())
            return;

        boolean drawOne = Table.Preferences.getDrawMode(gameIndex).equals("1");
        transferCards(getStock(), Table.piles[11], Table.piles[12], Table.piles[13], drawOne);
    }


    @Override
    public Move findMove(ArrayList<Card> myMoves) {

        // Hints are searched in three passes: tableau runs onto other tableau piles, tableau tops
        // onto foundations, then the playable waste card onto any pile. Cards listed in myMoves
        // are skipped in every pass.
        for (int i = 0; i <= 6; i++) {
            Pile pile = Table.piles[i];
            if (!pile.isEmpty()) {
                Card card = pile.getFirstFaceUpCard();
                if (!myMoves.contains(card)) {
                    // The base of a face-up run is skipped when it is an ace, or when it is a king
                    // that already sits at the pile bottom, since moving that king would uncover
                    // nothing.
                    if ((!card.isAtPileBottom() || card.getValue() != 13) && card.getValue() != 1) {
                        for (int w = 0; w <= 6; w++) {
                            if (w == i)
                                continue;

                            if (card.canBePlacedOn(Table.piles[w]))
                                return new Move(card, Table.piles[w]);
                        }
                    }
                }

                Card card_ = pile.getTopCard();
                if (!myMoves.contains(card_)) {
                    for (int w = 7; w <= 10; w++) {
                        if (card_.canBePlacedOn(Table.piles[w]))
                            return new Move(card_, Table.piles[w]);
                    }
                }
            }
        }


        for (int i = 0; i < 3; i++) {
            // Only the topmost non-empty waste pile is tried: pile 11 needs 12 and 13 empty, pile
            // 12 needs 13 empty, and pile 13 always qualifies. This matches the rule in isMovable.
            if ((i >= 2 || Table.piles[13].isEmpty()) && (i != 0 || Table.piles[12].isEmpty()) && Table.piles[11 + i].size() > 0) {
                if (!myMoves.contains(Table.piles[11 + i].getTopCard())) {
                    // Destinations run from 10 down, so foundations are tried before the tableau.
                    for (int w = 10; w >= 0; w--) {
                        if (Table.piles[11 + i].getTopCard().canBePlacedOn(Table.piles[w]))
                            return new Move(Table.piles[11 + i].getTopCard(), Table.piles[w]);
                    }
                }
            }
        }

        return null;
    }

    @Override
    public boolean isWon() {
        for (int i = 7; i <= 10; i++) {
            // The game is won once each foundation holds 13 cards.
            if (Table.piles[i].size() != 13)
                return false;
        }

        return true;
    }

    @Override
    public boolean isMovable(Card card) {
        // Only the top of the fan is playable: piles 11 and 12 are blocked by any card in 13, and
        // pile 11 is also blocked by a card in 12. Cards in other piles always return true here.
        if (card.getPileIndex() == 11 || card.getPileIndex() == 12) {
            if (!Table.piles[13].isEmpty())
                return false;
        }

        if (card.getPileIndex() == 11) {
            if (!Table.piles[12].isEmpty())
                return false;
        }

        return true;
    }

    @Override
    public int scoreMove(ArrayList<Card> cards, int[] fromIndices, int[] toIndices, boolean undo) {

        // The move is classified by its first source and destination, except for the waste check,
        // which scans every pair.
        int from = fromIndices[0];
        int to = toIndices[0];

        for (int i = 0; i < fromIndices.length; i++) {
            // A move from the waste to the tableau or a foundation scores 45. It is checked first,
            // so it takes precedence over the rules below.
            if (fromIndices[i] >= 11 && fromIndices[i] <= 13) {
                if (toIndices[i] <= 10)
                    return 45;
            }
        }


        if (from < 7 && to >= 7 && to <= 10)
            return 60;

        if (to < 7 && from >= 7 && from <= 10)
            return -75;

        if (from == to)
            return 25;

        // Sending waste cards back to the stock costs 200.
        if (from >= 11 && from < 14 && to == 14)
            return -200;

        return 0;
    }


    @Override
    public int drawCards() {
        // Returns 1 after drawing, 2 after recycling the waste into the stock, and 0 when the
        // stock and all waste piles are empty.
        boolean drawThree = Table.Preferences.getDrawMode(gameIndex).equals("3");

        if (getStock().size() > 0) {
            if (!drawThree) {
                Table.drawCard(getStock().getTopCard(), Table.piles[13]);
            } else {
                int n = Table.min(3, getStock().size());

                ArrayList<Card> waste = new ArrayList<Card>();
                ArrayList<Pile> piles = new ArrayList<Pile>();
                ArrayList<Card> moved = new ArrayList<Card>();
                ArrayList<Pile> movedFrom = new ArrayList<Pile>();

                // In draw-three mode the existing fan in piles 12 and 13 is first folded back onto
                // pile 11. The new cards then join the old ones in one pile before its top two are
                // spread again.
                while (!Table.piles[12].isEmpty()) {
                    moved.add(Table.piles[12].getTopCard());
                    movedFrom.add(Table.piles[12]);
                    Table.moveCard(Table.piles[12].getTopCard(), Table.piles[11], 2);
                }

                while (!Table.piles[13].isEmpty()) {
                    moved.add(Table.piles[13].getTopCard());
                    movedFrom.add(Table.piles[13]);
                    Table.moveCard(Table.piles[13].getTopCard(), Table.piles[11], 2);
                }

                // These two loops reverse moved and movedFrom in place. After the final reversal
                // below, the fold-back moves come last in the history list, in the order they were
                // made, behind the stock moves, which come newest first.
                for(int i = 0; i < moved.size(); i++) {
                    waste.add(moved.get(moved.size()-1-i));
                    piles.add(movedFrom.get(moved.size()-1-i));
                }

                for(int i = 0; i < moved.size(); i++) {
                    moved.set(i, waste.get(i));
                    movedFrom.set(i, piles.get(i));
                }

                for (int i = 0; i < n; i++) {
                    moved.add(getStock().getTopCard());
                    movedFrom.add(getStock());
                    Table.moveCard(getStock().getTopCard(), Table.piles[11], 2);
                    Table.piles[11].getTopCard().flipUp();
                }

                // Take pile 11 holding 5 cards after the draw: p is 3, its second card from the
                // top goes to 12 and its top card to 13, leaving 3 in pile 11.
                int p = Table.min(3, Table.piles[11].size());

                if (p > 1) {
                    Table.moveCard(Table.piles[11].getCardFromTop(1), Table.piles[12], 2);
                    // Cards drawn or folded back in this call are already listed with their
                    // origin; only older pile 11 cards are added, with pile 11 as their origin.
                    if (!moved.contains(Table.piles[12].getTopCard())) {
                        moved.add(Table.piles[12].getTopCard());
                        movedFrom.add(Table.piles[11]);
                    }
                }

                if (p > 0) {
                    Table.moveCard(Table.piles[11].getTopCard(), Table.piles[13], 2);
                    if (!moved.contains(Table.piles[13].getTopCard())) {
                        moved.add(Table.piles[13].getTopCard());
                        movedFrom.add(Table.piles[11]);
                    }
                }

                if (!Table.piles[12].isEmpty())
                    Table.piles[12].getTopCard().bringToFront();

                if (!Table.piles[13].isEmpty())
                    Table.piles[13].getTopCard().bringToFront();


                waste.clear();
                piles.clear();

                for(int i = 0; i < moved.size(); i++) {
                    waste.add(moved.get(moved.size()-1-i));
                    piles.add(movedFrom.get(moved.size()-1-i));
                }

                Table.history.record(waste, piles);
            }

            return 1;
        } else {
            // The stock is empty; with nothing in the waste either, there is nothing to draw or
            // recycle.
            if (Table.piles[11].size() == 0 && Table.piles[12].size() == 0 && Table.piles[13].size() == 0) {
                return 0;
            } else {
                ArrayList<Card> waste = new ArrayList<Card>();
                ArrayList<Card> to = new ArrayList<Card>();

                // As dealCards shows, getCard(0) is the first card placed, so this list runs from
                // the bottom of pile 11 to the top of pile 13. Reversing it sends the top card of
                // pile 13 back to the stock first.
                for (int i = 0; i < Table.piles[11].size(); i++)
                    waste.add(Table.piles[11].getCard(i));

                for (int i = 0; i < Table.piles[12].size(); i++)
                    waste.add(Table.piles[12].getCard(i));

                for (int i = 0; i < Table.piles[13].size(); i++)
                    waste.add(Table.piles[13].getCard(i));

                for (int i = 0; i < waste.size(); i++) {
                    to.add(waste.get(waste.size() - 1 - i));
                }

                Table.moveCards(to, getStock(), 3);

                return 2;
            }
        }
    }

    @Override
    public Move findFoundationMove() {
        // For each foundation, tableau tops are tried first, then every card in the waste and
        // stock piles, not only their tops.
        for (int i = 7; i <= 10; i++) {
            Pile pile = Table.piles[i];

            for (int p = 0; p <= 6; p++) {
                Pile p_ = Table.piles[p];
                if (p_.size() > 0) {
                    if (p_.getTopCard().canBePlacedOn(pile))
                        return new Move(p_.getTopCard(), pile);
                }
            }

            for (int w = 11; w < 15; w++) {
                Pile wpile = Table.piles[w];
                for (int l = 0; l < wpile.size(); l++) {
                    if (wpile.getCard(l).canBePlacedOn(pile)) {
                        // The chosen card is turned face up as part of the search, so this method
                        // changes table state, not just returns a move.
                        wpile.getCard(l).flipUp();
                        return new Move(wpile.getCard(l), pile);
                    }
                }
            }
        }

        return null;
    }


    @Override
    public boolean canAutoComplete() {
        for (int i = 0; i < 7; i++) {
            if (Table.piles[i].size() > 0) {
                // Every non-empty tableau pile must have its bottom card, at index 0, face up.
                if (!Table.piles[i].getCard(0).isFaceUp())
                    return false;
            }
        }

        boolean drawThree = Table.Preferences.getDrawMode(gameIndex).equals("3");

        // In draw-one mode, auto-complete is allowed as soon as hasMoves reports no moves.
        if (!drawThree && !hasMoves())
            return true;


        // Otherwise the stock and waste must be empty, apart from at most one card in pile 13.
        if (getStock().size() <= 0 && Table.piles[11].size() <= 0 && Table.piles[12].size() <= 0 && Table.piles[13].size() <= 1)
            return true;


        return false;
    }

    @Override
    public boolean canDrop(Pile foundationPiles, Card cardToPlay) {

        // Any pile can arrive here despite the parameter name. An empty tableau pile takes only a
        // king; otherwise canStack decides, with alternating colour in descending order.
        if (foundationPiles.getIndex() < 7) {
            if (foundationPiles.isEmpty())
                return cardToPlay.getValue() == 13;

            return this.canStack(foundationPiles, cardToPlay, Rule.ALTERNATING_COLOR, Direction.DESCENDING);
        }

        // Foundations accept cards only when the preference allows it: an ace when empty,
        // otherwise same family in ascending order. Waste piles, the stock and disallowed
        // foundations refuse every drop.
        if (foundationPiles.getIndex() < 11 && Table.preferences.foundationMovesAllowed()) {
            if (foundationPiles.isEmpty())
                return cardToPlay.getValue() == 1;

            return this.canStack(foundationPiles, cardToPlay, Rule.SAME_FAMILY, Direction.ASCENDING);
        }

        return false;
    }

    @Override
    public void dealCards() {
        // The draw-mode preference is refreshed before the deal, so the mode read below is
        // current.
        Table.Preferences.updateDrawMode(gameIndex);
        if (Table.Preferences.getDrawMode(gameIndex).equals("1")) {
            // Draw-one mode puts one face-up card in pile 13; draw-three mode puts one in each of
            // piles 11, 12 and 13.
            Table.moveCard(getStock().getTopCard(), Table.piles[13], 2);
            Table.piles[13].getCard(0).flipUp();
        } else {
            for (int i = 0; i < 3; i++) {
                Card card = getStock().getTopCard();
                Table.moveCard(card, Table.piles[11 + i], 2);
                Table.piles[11 + i].getCard(0).flipUp();
            }
        }

        // Tableau pile f gets f+1 cards, 28 in all, and only its top card, at index f, is turned
        // face up.
        for (int f = 0; f <= 6; f++) {
            for (int k = 0; k < f + 1; k++)
                Table.moveCard(getStock().getTopCard(), Table.piles[f], 2);

            Table.piles[f].getCard(f).flipUp();
        }
    }

    @Override
    public Pile findDestination(Card card) {
        // Only a top card may go to a foundation, and foundations are tried first.
        if (card.isTopCard()) {
            for (int i = 7; i < 11; i++) {
                Pile foundationPile = Table.piles[i];
                if (card.canBePlacedOn(foundationPile))
                    return foundationPile;
            }
        }

        for (int i = 0; i < 7; i++) {
            Pile pile = Table.piles[i];
            // A tableau pile is skipped when the card comes from the tableau and matches reports
            // SAME_VALUE_AND_COLOR for that pile. It is also skipped for a king that already sits
            // at the bottom of a tableau pile.
            if ((card.getPileIndex() >= 7 || !matches(card, pile, CardMatch.SAME_VALUE_AND_COLOR)) && (card.getValue() != 13 || !card.isAtPileBottom() || card.getPileIndex() > 6)) {
                if (card.canBePlacedOn(pile)) {
                    return pile;
                }
            }
        }

        // This falls back to an empty tableau pile the filters above skipped, such as for a king
        // at the bottom of a tableau pile.
        for (int i = 0; i < 7; i++) {
            Pile pile = Table.piles[i];
            if (pile.isEmpty() && card.canBePlacedOn(pile)) {
                return pile;
            }
        }

        return null;
    }
}

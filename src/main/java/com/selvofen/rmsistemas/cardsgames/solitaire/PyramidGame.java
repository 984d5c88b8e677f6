/*
 * Runs a one-deck solitaire with four columns (piles 0–3), a discard pile (pile 4) and a stock
 * (pile 5). Each draw puts one stock card on every column. A card may be thrown onto the discard
 * pile when some other column's top card has the same suit and a higher rank, with aces counting
 * as highest. canDrop, findMove and findDestination each repeat this same-suit test against the
 * other columns. Aces can only move into an empty column.
 */
package com.selvofen.rmsistemas.cardsgames.solitaire;

import android.content.Context;
import android.widget.RelativeLayout;

import com.selvofen.rmsistemas.cardsgames.Table;
import com.selvofen.rmsistemas.cardsgames.classes.Card;
import com.selvofen.rmsistemas.cardsgames.classes.Move;
import com.selvofen.rmsistemas.cardsgames.classes.Pile;

import java.util.ArrayList;

public class PyramidGame extends BaseGame {
    public PyramidGame() {
        setDeckCount(1);
        setPileCount(6);
        setFoundationPiles(0, 1, 2, 3);
        setTableauPiles(4);
        setStockPiles(5);
        setRule(null);
        setSpreads(1, 1, 1, 1, 0, 0);
    }

    @Override
    public void layoutCards(RelativeLayout layout, boolean small, Context context) {
        int pileSpacing;

        computeCardSize(layout, small, 8, 9);
        pileSpacing = horizontalSpacing(layout, 7, 8);

        // Centres the whole row. Its right edge sits at discard x + 7 card widths + 5 gaps. With
        // width 800, card 80 and gap 10, the discard pile starts at 400 - 280 - 25 = 95.
        Table.piles[4].setX((int) (layout.getWidth() / 2 - Card.WIDTH * 3.5 - pileSpacing * 2.5));
        Table.piles[4].view.setY(Card.HEIGHT / (small ? 4 : 2) +1);
        for (int i = 0; i < 4; i++) {
            // Columns start 1.5 card widths plus one gap to the right of the discard pile, then
            // step one card width plus one gap each.
            Table.piles[i].setX(Table.piles[4].getX() + pileSpacing + Card.WIDTH * 3 / 2 + (Card.WIDTH + pileSpacing) * i);
            Table.piles[i].setY(Table.piles[4].getY());
        }
        Table.piles[5].setX(Table.piles[3].getX() + Card.WIDTH + Card.WIDTH / 2 + pileSpacing);
        Table.piles[5].setY(Table.piles[4].getY());
    }

    @Override
    public Move findMove(ArrayList<Card> blacklist) {
        boolean hasK;

        for (int i = 0; i < 4; i++) {
            // Skips columns that cannot yield a useful move: empty ones, tops already on the
            // blacklist, and a lone ace, which is already where the win needs it.
            if (Table.piles[i].isEmpty() || blacklist.contains(Table.piles[i].top()) || (Table.piles[i].count() == 1 && Table.piles[i].top().rank() == 1))
                continue;

            Card card = Table.piles[i].top();

            // An ace can never be discarded, so the only move offered for it is into an empty
            // column. If none is free, the search goes on to the next column.
            if (card.rank() == 1) {
                //Move ace to empty pile
                for (int j = 0; j < 4; j++) {
                    if (j != i && Table.piles[j].isEmpty())
                        return new Move(card, Table.piles[j]);
                }
                continue;
            }

            hasK = false;
            for (int j = 0; j < 4; j++) {
                if (!Table.piles[j].isEmpty() && j != i) {
                    // Rank 1 counts as above every other rank. For 7♠, a K♠ or A♠ on another top
                    // allows the discard, but a 3♠ does not.
                    if (Table.piles[j].top().suit() == card.suit() && (Table.piles[j].top().rank() > card.rank() || Table.piles[j].top().rank() == 1)) {
                        hasK = true;
                        break;
                    }
                }
            }

            if (hasK) {
                return new Move(card, Table.piles[4]);
            }
        }

        return null;
    }

    @Override
    public boolean isWon() {
        // Winning needs an empty stock and exactly one card, an ace, in each of the four columns.
        if (!getStock().isEmpty())
            return false;
        for (int i = 0; i < 4; i++) {
            if (Table.piles[i].count() != 1 || Table.piles[i].top().rank() != 1)
                return false;
        }

        return true;
    }

    @Override
    public boolean isMovable(Card card) {
        // Cards on the discard pile can no longer be moved.
        return (card.isAccessible() && card.owner() != Table.piles[4]);
    }

    @Override
    public int scoreMove(ArrayList<Card> cards, int[] from, int[] to, boolean undo) {
        // Only discards score, at 50 points each.
        if (to[0] == 4)
            return 50;
        return 0;
    }

    @Override
    public int drawCards() {
        ArrayList<Card> cards;
        ArrayList<Pile> piles;

        if (getStock().isEmpty())
            return 0;

        cards = new ArrayList<>();
        piles = new ArrayList<>();
        // Takes the stock cards at positions 0–3, turns each over, and pairs card i with column i,
        // so each column gets one new card.
        for (int i = 0; i < 4; i++) {
            getStock().getCard(i).flip();
            cards.add(getStock().getCard(i));
            piles.add(Table.piles[i]);
        }

        Table.stackCards(cards, piles, 3);
        return 1;
    }

    @Override
    public boolean canDrop(Pile pile, Card card) {
        // Any card may go to an empty column. This is checked before the ace rule, so it is the
        // only move an ace can make.
        if (pile.index() < 4 && pile.isEmpty())
            return true;
        // The stock never accepts drops, and an ace never goes anywhere except an empty column.
        if (pile.index() == getStock().index() || card.rank() == 1)
            return false;

        if (pile.index() == 4) {
            for (int i = 0; i < 4; i++) {
                // The card's own column is excluded, so its top card is not compared with itself.
                if (!Table.piles[i].isEmpty() && i != card.owner().index()) {
                    if (Table.piles[i].top().suit() == card.suit() && (Table.piles[i].top().rank() > card.rank() || Table.piles[i].top().rank() == 1)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public void dealCards() {
        for (int i=0; i<4; i++) {
            // Puts one stock card on each column and turns over the bottom card at index 0.
            Table.dealCard(getStock().top(), Table.piles[i], 2);
            Table.piles[i].cardAt(0).flip();
        }
    }

    @Override
    public Pile findDestination(Card card) {
        boolean hasK = false;

        // A discard is tried first. Only when that fails, or for an ace, is an empty column looked
        // for.
        if (card.rank() != 1) {
            for (int j = 0; j < 4; j++) {
                if (!Table.piles[j].isEmpty() && j != card.owner().index()) {
                    if (Table.piles[j].top().suit() == card.suit() && (Table.piles[j].top().rank() > card.rank() || Table.piles[j].top().rank() == 1)) {
                        hasK = true;
                        break;
                    }
                }
            }

            if (hasK) {
                return Table.piles[4];
            }
        }

        // Locked cards are never offered an empty column. The search returns the lowest-indexed
        // empty column other than the card's own.
        if (!card.isLocked()) {
            for (int j = 0; j < 4; j++) {
                if (j != card.ownerIndex() && Table.piles[j].isEmpty())
                    return Table.piles[j];
            }
        }

        return null;
    }
}

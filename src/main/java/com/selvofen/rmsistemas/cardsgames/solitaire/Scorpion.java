/*
 * Plays Scorpion on the shared Spider rules, with ten tableau columns (piles 0–9) and four
 * foundations (piles 10–13); the game is won when each foundation holds 13 cards. Dealing takes
 * cards from pile 0, which is also the first column, and drawCards always returns 0, so all play
 * happens between the columns and foundations. findSimpleMove and canAutoComplete examine each
 * column from index 0, relying on isMovable, canStackOn and isValidRun from the superclass.
 */
package com.selvofen.rmsistemas.cardsgames.solitaire;

import android.content.Context;
import android.widget.RelativeLayout;

import com.selvofen.rmsistemas.cardsgames.Table;
import com.selvofen.rmsistemas.cardsgames.classes.Card;
import com.selvofen.rmsistemas.cardsgames.classes.Move;
import com.selvofen.rmsistemas.cardsgames.classes.Pile;

import java.util.ArrayList;

public class Scorpion extends SpiderSolitaire {

    public Scorpion() {

        setDeckCount(1);
        setPileCount(14);
        setTableauPiles(0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        setFoundationPiles(10, 11, 12, 13);
        // Pile 0 is both the stock and the first column, so drawCards never deals.
        setStockPiles(0);
        initRules();
        setRule(Rule.DOESNT_MATTER);
    }

    @Override
    public void layoutCards(RelativeLayout layout, boolean landscape, Context context) {
        computeCardSize(layout, landscape, 11, 12);

        int spacing = horizontalSpacing(layout, 10, 11);

        // Centres the four foundations by starting two card widths and one and a half gaps left of
        // the middle.
        int left = layout.getWidth() / 2 - Card.CARD_WIDTH * 2 - (int) (spacing * 1.5);

        for (int i = 0; i < 4; i++) {
            Table.piles[10 + i].setX(left + i * spacing + i * Card.CARD_WIDTH);
            Table.piles[10 + i].view.setY((landscape ? Card.CARD_WIDTH / 4 : Card.CARD_WIDTH / 2) + 1);
        }

        // Centres the ten columns by starting five card widths and four and a half gaps left of
        // the middle; the columns sit one card height plus a margin below the foundations.
        left = layout.getWidth() / 2 - Card.CARD_WIDTH * 5 - spacing * 4 - spacing / 2;

        for (int p = 0; p < 10; p++) {
            Table.piles[p].setX(left + p * spacing + p * Card.CARD_WIDTH);
            Table.piles[p].setY(Table.piles[10].getY() + Card.CARD_HEIGHT + (landscape ? Card.CARD_WIDTH / 4 : Card.CARD_WIDTH / 2) + 1.0F);
        }
    }

    @Override
    public boolean isWon() {
        return Table.piles[10].size() == 13 &&
                Table.piles[11].size() == 13 &&
                Table.piles[12].size() == 13 &&
                Table.piles[13].size() == 13;
    }

    @Override
    public int scoreMove(ArrayList<Card> cards, int[] from, int[] to, boolean undo) {
        // Only a move into a foundation scores, and it is worth 200 points.
        return (to[0] >= 10 && to[0] < 14) ? 200 : 0;
    }

    @Override
    public Move findSimpleMove() {
        for (int from = 0; from < 10; ++from) {

            final Pile source = Table.piles[from];
            if (source.isEmpty()) continue;

            // Offers a move of the card at index 0 when the column is one run that may be picked up,
            // and only onto a top card of the same suit.
            Card bottom = source.cardAt(0);
            if (!isMovable(bottom)) continue;

            for (int to = 0; to < 10; ++to) {

                final Pile target = Table.piles[to];
                if (from == to || target.isEmpty()) continue;

                // Requires a same-suit top card as well as canStackOn, so a whole-column move
                // always lands on its own suit.
                if (target.topCard().suit() == bottom.suit() && bottom.canStackOn(target)) return new Move(bottom, target);
            }
        }
        return null;
    }

    @Override
    public int drawCards() {
        return 0;
    }

    @Override
    public boolean canAutoComplete() {
        for (int p = 0; p < 10; ++p) {
            // Solved once every non-empty column has no hidden cards and isValidRun accepts it from
            // index 0 as one family.
            if ((Table.piles[p].size() > 0) && (Table.piles[p].getHiddenCount() != 0 || !isValidRun(Table.piles[p], 0, Rule.SAME_FAMILY))) return false;
        }
        return true;
    }

    @Override
    public void dealCards() {

        clearPiles();
        // Pile r gets r + 1 cards for r = 1 to 6 (2 through 7 cards, 27 in all), then piles 7, 8
        // and 9 get 8 each. Whatever pile 0 still holds after these 51 moves stays as column 0.
        for (int row = 1; row < 7; ++row) for (int column = 0; column < row + 1; ++column) Table.moveCardTo(getStock().topCard(), Table.piles[row], 2);
        for (int i = 0; i < 3; ++i) for (int j = 0; j < 8; ++j) Table.moveCardTo(getStock().topCard(), Table.piles[i + 7], 2);
    }
}

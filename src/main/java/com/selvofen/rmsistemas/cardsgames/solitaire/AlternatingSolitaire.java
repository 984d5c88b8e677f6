/*
 * Runs a one-deck solitaire in which the first card dealt sets a base rank for all four
 * foundations. Columns 0-3 build down in alternating colours and are refilled from a reserve at
 * pile 4. dealCards stores the base rank in mFoundationRank, and loadSettings reads it back from
 * the bottom of pile 5. canDrop, canAutoComplete, findMove and the foundation placeholders all
 * depend on that rank. Stock 12 feeds three waste piles 9-11, laid out as a fan, of which only the
 * highest occupied pile is playable; drawCards, isMovable and findMove all keep to that rule.
 */
package com.selvofen.rmsistemas.cardsgames.solitaire;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import com.selvofen.rmsistemas.cardsgames.Table;
import com.selvofen.rmsistemas.cardsgames.classes.Card;
import com.selvofen.rmsistemas.cardsgames.classes.Move;
import com.selvofen.rmsistemas.cardsgames.classes.Pile;

public class AlternatingSolitaire extends BaseGame {

   /**
    * Rank of the first card dealt to foundation 5. An empty foundation accepts only this rank, and
    * auto-complete expects every column to rest on the rank just below it.
    */
   private int mFoundationRank;

   public AlternatingSolitaire() {
      setDeckCount(1);
      setRankCount(13);
      setTableauPiles(0, 1, 2, 3, 4);
      setFoundationPiles(5, 6, 7, 8);
      setWastePiles(9, 10, 11);
      setStockPiles(12);
      setRule(Rule.ALTERNATING_COLOR);
   }

   /**
    * Shows the base rank on the empty foundation placeholders 5-8. Ranks 2 to 13 have their own
    * image; any other value, 1 included, falls to IMAGE_EMPTY.
    */
   private void updateFoundationImages() {
      Bitmap bitmap;
      switch (mFoundationRank) {
         case 2: bitmap = Pile.IMAGE_2; break;
         case 3: bitmap = Pile.IMAGE_3; break;
         case 4: bitmap = Pile.IMAGE_4; break;
         case 5: bitmap = Pile.IMAGE_5; break;
         case 6: bitmap = Pile.IMAGE_6; break;
         case 7: bitmap = Pile.IMAGE_7; break;
         case 8: bitmap = Pile.IMAGE_8; break;
         case 9: bitmap = Pile.IMAGE_9; break;
         case 10: bitmap = Pile.IMAGE_10; break;
         case 11: bitmap = Pile.IMAGE_11; break;
         case 12: bitmap = Pile.IMAGE_12; break;
         case 13: bitmap = Pile.IMAGE_13; break;
         default: bitmap = Pile.IMAGE_EMPTY;
      }

      for (int i = 5; i < 9; i++)
         Table.piles[i].setPlaceholder(bitmap);
   }

   @Override
   public void layoutCards(RelativeLayout layout, boolean landscape,
                           Context context) {
      computeCardSize(layout, landscape, 8, 10);

      int spacing = horizontalSpacing(layout, 7, 8);
      // Left edge of a centred row of seven card slots: from the middle card's left edge, go back
      // three cards and three gaps. The foundations take slots 0-3.
      int x = layout.getWidth() / 2 - Card.CARD_WIDTH / 2 - Card.CARD_WIDTH * 3 - spacing * 3;

      for (int i = 0; i < 4; i++) {
         Table.piles[5 + i].setX((spacing * i) + x + (Card.CARD_WIDTH * i));
         // The foundation row sits a quarter card width from the top in landscape and half a card
         // width in portrait, plus one pixel.
         Table.piles[5 + i].image.setY((landscape)
            ? Card.CARD_WIDTH / 4 + 1 : Card.CARD_WIDTH / 2 + 1);
      }

      // Waste piles overlap by half a card width each. With width 1000, card width 100 and spacing
      // 10, x is 1000-20-300 = 680, so piles 9, 10 and 11 sit at 680, 730 and 780.
      x = layout.getWidth() - spacing * 2 - Card.CARD_WIDTH * 3;

      for (int i = 0; i < 3; i++) {
         Table.piles[9 + i].setX((Card.CARD_WIDTH / 2 * i) + x);
         Table.piles[9 + i].image.setY((landscape)
            ? Card.CARD_WIDTH / 4 + 1 : Card.CARD_WIDTH / 2 + 1);
      }

      // The stock sits one gap right of pile 11 (890 in the example above), so it ends one gap
      // from the right edge. The reserve, pile 4, goes directly beneath the stock.
      Table.piles[12].setX(Table.piles[11].getX() +	Card.CARD_WIDTH + spacing);
      Table.piles[12].setY(Table.piles[11].getY());
      Table.piles[4].setX(Table.piles[12].getX());
      Table.piles[4].setY(Table.piles[12].getY() + Card.HEIGHT +
         ((landscape) ? Card.CARD_WIDTH / 4 : Card.CARD_WIDTH / 2));

      // The same x as the foundation row, so each column lines up under a foundation.
      x = layout.getWidth() / 2 - Card.CARD_WIDTH / 2 -
         Card.CARD_WIDTH * 3 - spacing * 3;

      for (int i = 0; i < 4; i++) {
         Table.piles[i].setX((spacing * i) + x + (Card.CARD_WIDTH * i));
         Table.piles[i].setY(Table.piles[7].getY() + Card.HEIGHT +
            ((landscape) ? Card.CARD_WIDTH / 4 : Card.CARD_WIDTH / 2));
      }

      for (int i = 9; i < 12; i++) {
         Table.piles[i].setPlaceholder(Pile.EMPTY_WASTE);
      }

      Table.piles[12].setPlaceholder(Pile.STOCK_BACK);
   }

   @Override
   public int drawCards() {
      if (stock().size() > 0) {
         if (Table.preferences.getDrawCount().equals("3")) {
            // Draws up to three cards; with only two left in the stock, only two are drawn.
            int count = Table.min(3, stock().size());
            ArrayList<Card> cards = new ArrayList<>();
            ArrayList<Pile> piles = new ArrayList<>();
            ArrayList<Card> cardsReversed = new ArrayList<>();
            ArrayList<Pile> pilesReversed = new ArrayList<>();

            // Before drawing, the fan is squared up: every card on 10 and then on 11 is moved onto
            // 9, and each move is noted with its source pile so it can be undone.
            while (!Table.piles[10].isEmpty()) {
               cardsReversed.add(Table.piles[10].top());
               pilesReversed.add(Table.piles[10]);
               Table.moveCard(Table.piles[10].top(), Table.piles[9], 2);
            }

            while (!Table.piles[11].isEmpty()) {
               cardsReversed.add(Table.piles[11].top());
               pilesReversed.add(Table.piles[11]);
               Table.moveCard(Table.piles[11].top(), Table.piles[9], 2);
            }

            // This reversal, together with the one below, leaves the gathering moves from 10 and
            // 11 at the end of the recorded list in the order they were made. The draws and the
            // respread come first, newest first.
            for (int i = 0; i < cardsReversed.size(); i++) {
               cards.add(cardsReversed.get(cardsReversed.size() - 1 - i));
               piles.add(pilesReversed.get(cardsReversed.size() - 1 - i));
            }

            for (int i = 0; i < cardsReversed.size(); i++) {
               cardsReversed.set(i, cards.get(i));
               pilesReversed.set(i, piles.get(i));
            }

            // Each drawn card goes face up onto pile 9, above the gathered cards.
            for (int i = 0; i < count; i++) {
               cardsReversed.add(stock().top());
               pilesReversed.add(stock());
               Table.moveCard(stock().top(), Table.piles[9], 2);
               Table.piles[9].top().faceUp();
            }

            int size = Table.piles[9].size();

            // The fan is rebuilt from pile 9: the card second from the top goes to 10 and the top
            // card to 11. With one card drawn onto an empty waste, size is 1, so only pile 11 is
            // filled.
            if (size > 1) {
               Table.moveCard(Table.piles[9].fromTop(1), Table.piles[10], 2);

               // A card already in the list was drawn or gathered in this call and is not recorded
               // twice. Any other card was an older card of pile 9 and is recorded with 9 as its
               // source.
               if (!cardsReversed.contains(Table.piles[10].top())) {
                  cardsReversed.add(Table.piles[10].top());
                  pilesReversed.add(Table.piles[9]);
               }
            }

            if (size > 0) {
               Table.moveCard(Table.piles[9].top(), Table.piles[11], 2);

               if (!cardsReversed.contains(Table.piles[11].top())) {
                  cardsReversed.add(Table.piles[11].top());
                  pilesReversed.add(Table.piles[9]);
               }
            }

            // Raises the new tops so they are drawn over the overlapping cards beneath.
            if (!Table.piles[10].isEmpty())
               Table.piles[10].top().bringToFront();

            if (!Table.piles[11].isEmpty())
               Table.piles[11].top().bringToFront();

            cards.clear();
            piles.clear();

            for (int i = 0; i < cardsReversed.size(); i++) {
               cards.add(cardsReversed.get(cardsReversed.size() - 1 - i));
               piles.add(pilesReversed.get(cardsReversed.size() - 1 - i));
            }

            Table.history.record(cards, piles);
         } else {
            // In one-card mode the card goes straight to pile 11, the playable end of the fan.
            Table.moveCardTo(stock().top(), Table.piles[11]);
            Table.piles[11].top().faceUp();
         }

         return 1;
      } else if (Table.piles[9].size() != 0 || Table.piles[10].size() != 0
         || Table.piles[11].size() != 0) {
         ArrayList<Card> cards = new ArrayList<>();

         // Waste cards are collected bottom to top from 9, then 10, then 11, and reversed so that
         // the top of pile 11 goes first; 9=[a], 10=[b], 11=[c] gives c, b, a.
         for (int i = 0; i < Table.piles[9].size(); i++)
            cards.add(Table.piles[9].cardAt(i));

         for (int i = 0; i < Table.piles[10].size(); i++)
            cards.add(Table.piles[10].cardAt(i));

         for (int i = 0; i < Table.piles[11].size(); i++)
            cards.add(Table.piles[11].cardAt(i));

         ArrayList<Card> reverseCards = new ArrayList<>();

         for (int i = 0; i < cards.size(); i++)
            reverseCards.add(cards.get(cards.size() - 1 - i));

         Table.moveCards(reverseCards, stock(), 3);
         return 2;
      }

      return 0;
   }

   @Override
   public boolean isMovable(Card card) {
      if ((card.getPileIndex() == 9 || card.getPileIndex() == 10)
         && !Table.piles[11].isEmpty())
         return false;

      return card.getPileIndex() != 9 || Table.piles[10].isEmpty();
   }

   @Override
   public void afterMove() {
      // Nothing is refilled while a game action is in progress.
      if (Table.GameActions.isBusy())
         return;

      // An empty column 0-3 is refilled from the top of pile 4. The card newly exposed on pile 4
      // is turned face up.
      for (int i = 0; i < 4; i++) {
         if (Table.piles[i].isEmpty() && !Table.piles[4].isEmpty()) {
            // Move top card of pile 4 onto the empty column
            Table.moveCard(Table.piles[4].top(), Table.piles[i], 2);
            // The refill is recorded as a move from pile 4. The flip of the newly exposed card is
            // recorded with pile 4 as its own source.
            Table.history.record(Table.piles[i].top(), Table.piles[4]);

            if (!Table.piles[4].isEmpty()) {
               Table.history.record(Table.piles[4].top(), Table.piles[4]);
               Table.piles[4].top().faceUp();
            }
         }
      }

      // transferCards is told whether cards are drawn one at a time.
      boolean oneCard = Table.preferences.getDrawCount().equals("1");
      Klondike.transferCards(stock(), Table.piles[9], Table.piles[10], Table.piles[11], oneCard);
   }

   @Override
   public int scoreMove(ArrayList<Card> cards, int[] from, int[] to, boolean undo) {
      int source = from[0];
      int destination = to[0];

      // Any waste card moving to piles 0-8 earns 45 before the other rules are checked, so a move
      // from waste 10 to foundation 6 scores 45, not 60.
      for (int i = 0; i < from.length; i++) {
         if (from[i] >= 9 && from[i] <= 11 && to[i] <= 8)
            return 45;
      }

      // Otherwise only the first entry counts. Column, reserve or stock to a foundation scores 60,
      // foundation back to a column -75, same source and destination 25, and waste back to stock
      // -200.
      if ((source < 5 || source == 12) && destination >= 5 && destination <= 8)
         return 60;
      else if (destination < 5 && source >= 5 && source <= 8)
         return -75;
      else if (source == destination)
         return 25;
      else if (source >= 9 && source < 12 && destination == 12)
         return -200;

      return 0;
   }

   @Override
   public boolean isWon() {
      // One deck of 13 ranks has 52 cards, so thirteen on each of the four foundations means every
      // card is played.
      for (int i = 5; i <= 8; i++) {
         if (Table.piles[i].size() != 13)
            return false;
      }

      return true;
   }

   @Override
   public void loadSettings() {
      // Pile 5 must hold at least one card. Its bottom card is the base card placed at the deal.
      mFoundationRank = Table.piles[5].cardAt(0).getRank();
      updateFoundationImages();
   }

   @Override
   public boolean canAutoComplete() {
      for (int i = 9; i < 13; i++) {
         if (!Table.piles[i].isEmpty())
            return false;
      }

      // Each column must rest on the rank just below the base, wrapping from 1 to 13; with base 5,
      // every column bottom must be a 4. Waste, stock and reserve must be empty as well.
      int targetRank = (mFoundationRank == 1) ? 13 : mFoundationRank - 1;

      for (int i = 0; i < 4; i++) {
         if (Table.piles[i].isEmpty() || Table.piles[i].cardAt(0).getRank() != targetRank)
            return false;
      }

      return Table.piles[4].isEmpty();
   }

   @Override
   public boolean canDrop(Pile pile, Card card) {
      // The reserve never accepts a dropped card.
      if (pile.getIndex() == 4) return false;
      Rule rule;
      Direction direction;

      if (pile.getIndex() < 4) {
         rule = Rule.ALTERNATING_COLOR;
         direction = Direction.DESCENDING;
      } else if (pile.getIndex() < 9 && Table.preferences.foundationMovesAllowed()) {
         if (pile.isEmpty()) return (card.getRank() == mFoundationRank);
         rule = Rule.SAME_FAMILY;
         direction = Direction.ASCENDING;
      } else {
         return false;
      }

      return canStack(pile, card, rule, direction, true);
   }

   @Override
   public void dealCards() {
      Table.preferences.prepareDeal();
      // The first stock card founds pile 5 and fixes the base rank for all four foundations.
      Table.moveCard(stock().top(), Table.piles[5], 2);
      Table.piles[5].top().faceUp();

      mFoundationRank = Table.piles[5].top().getRank();
      updateFoundationImages();

      // In three-card mode each waste pile gets one face-up card; otherwise only pile 11 gets one,
      // if the stock still has a card.
      if (Table.preferences.getDrawCount().equals("3")) {
         for (int i = 0; i < 3; i++) {
            Table.moveCard(stock().top(), Table.piles[9 + i], 2);
            Table.piles[9 + i].cardAt(0).faceUp();
         }
      } else if (!stock().isEmpty()) {
         Table.moveCard(stock().top(), Table.piles[11], 2);
         Table.piles[11].cardAt(0).faceUp();
      }

      for (int i = 0; i < 4; i++) {
         Table.moveCard(stock().top(), Table.piles[i], 2);
         Table.piles[i].cardAt(0).faceUp();
      }

      // The reserve gets the configured number of extra cards, and then pile 4 is flipped.
      for (int i = 0; i < Table.preferences.getExtraCards(); i++)
         Table.moveCard(stock().top(), Table.piles[4], 2);

      Table.piles[4].flip();
   }

   @Override
   public Move findSimpleMove() {
      // Returns null, so this game yields no simple move.
      return null;
   }

   @Override
   public Move findFoundationMove() {
      // Foundations are tried in order from 5 to 8. For each one, the tops of piles 0-4 come
      // before the waste tops, and the first fit wins.
      for (int i = 5; i <= 8; i++) {
         Pile foundation = Table.piles[i];

         for (int j = 0; j <= 4; j++) {
            Pile column = Table.piles[j];

            if (column.size() > 0 && column.top().canPlaceOn(foundation))
               return new Move(column.top(), foundation);
         }

         for (int j = 9; j <= 11; j++) {
            Pile waste = Table.piles[j];

            // Only the playable waste top is tried, not a buried or stock card. A match is turned
            // face-up before it is returned.
            if (waste.size() > 0 && isMovable(waste.top()) && waste.top().canPlaceOn(foundation)) {
               waste.top().faceUp();
               return new Move(waste.top(), foundation);
            }
         }
      }

      return null;
   }

   @Override
   public Pile findDestination(Card card) {
      // A card not already on a foundation tries the foundations first.
      if (card.canGoToFoundation()
         && !(card.getPileIndex() >= 5 && card.getPileIndex() <= 8)) {
         for (int i = 5; i < 9; i++) {
            if (card.getPileIndex() != i &&
               card.canPlaceOn(Table.piles[i]))
               return Table.piles[i];
         }
      }

      // Next come non-empty columns other than the card's own. A card from a column is skipped
      // against a target that matches reports as SAME_VALUE_AND_COLOR.
      for (int i = 0; i < 4; i++) {
         if (Table.piles[i].isEmpty() || card.getPileIndex() == i)
            continue;

         if (card.getPileIndex() < 4 &&
            matches(card, Table.piles[i], CardMatch.SAME_VALUE_AND_COLOR))
            continue;

         if (card.canPlaceOn(Table.piles[i]))
            return Table.piles[i];
      }

      // Empty columns are tried last, so a filled column is preferred.
      for (int j = 0; j < 4; j++) {
         if (card.getPileIndex() != j &&
            Table.piles[j].isEmpty() &&
            card.canPlaceOn(Table.piles[j]))
            return Table.piles[j];
      }

      return null;
   }

   @Override
   public Move findMove(ArrayList<Card> flaggedCards) {
      // Piles 0 to 4 are scanned in order. For each pile, a whole-column move to another non-empty
      // column is tried before moving the top card to a foundation. Cards in flaggedCards are
      // passed over.
      for (int i = 0; i <= 4; i++) {
         Pile column = Table.piles[i];

         if (column.isEmpty())
            continue;

         Card fromBottom = column.cardAt(0);

         // The bottom card stands for the whole column, when face up (not the reserve's hidden
         // bottom). A base-rank bottom is not moved, since it can only go to a foundation.
         if (fromBottom.isFaceUp() && !flaggedCards.contains(fromBottom) && fromBottom.getRank() != mFoundationRank) {
            for (int j = 0; j <= 3; j++) {
               if (j == i || Table.piles[j].isEmpty())
                  continue;

               if (fromBottom.canPlaceOn(Table.piles[j]))
                  return new Move(fromBottom, Table.piles[j]);
            }
         }

         Card top = column.top();

         if (!flaggedCards.contains(top)) {
            for (int j = 5; j <= 8; j++) {
               if (top.canPlaceOn(Table.piles[j]))
                  return new Move(top, Table.piles[j]);
            }
         }
      }

      for (int i = 0; i < 3; i++) {
         // Only the waste card allowed by isMovable is hinted.
         if ((i < 2 && !Table.piles[11].isEmpty()) || (i == 0 && !Table.piles[10].isEmpty()))
            continue;

         Pile waste = Table.piles[9 + i];

         if (waste.size() <= 0 || flaggedCards.contains(waste.top()))
            continue;

         // For the playable waste top, foundations come before columns. Unlike the column scan
         // above, empty columns are also tried here.
         for (int j = 5; j <= 8; j++) {
            if (waste.top().canPlaceOn(Table.piles[j]))
               return new Move(waste.top(), Table.piles[j]);
         }

         for (int j = 0; j <= 3; j++) {
            if (waste.top().canPlaceOn(Table.piles[j]))
               return new Move(waste.top(), Table.piles[j]);
         }
      }

      return null;
   }
}

package com.selvofen.rmsistemas.cardsgames.solitaire;

import android.content.Context;
import android.widget.RelativeLayout;

import com.selvofen.rmsistemas.cardsgames.Table;
import com.selvofen.rmsistemas.cardsgames.classes.Card;
import com.selvofen.rmsistemas.cardsgames.classes.Move;
import com.selvofen.rmsistemas.cardsgames.classes.Pile;
import com.selvofen.rmsistemas.cardsgames.core.Score;

import java.util.ArrayList;

/**
 * One deck on a 6x9 grid of 54 piles. Pile 0 is the stock.
 */
public class SixRowGame extends BaseGame {

	/**
	 * Counts moves taken from the stock. It feeds the penalty in updateScore.
	 */
	private int redeals = 0;

	public SixRowGame() {
		setDeckCount(1);
		setPileCount(55);
		setStockPiles(0);
		setRedealPile(53);
		setDiscardPile(54);
	}

	// ---------------------------------------------------------------
	// Sequence checking
	// ---------------------------------------------------------------

	// Checks if two cards are in the same suit and in order (a queen is followed by an ace)
	private boolean followsInSuit(Card card1, Card card2) {
		// A queen is followed by any ace, and suits are not compared in that case.
		if (card1.rank() == 12) {
			return card2.rank() == 1;
		} else {
			return card1.suit() == card2.suit() && card1.rank() + 1 == card2.rank();
		}
	}

	// Counts the adjacent top cards on the board that follow in suit
	private int countSequences() {
		// Empty piles are skipped, so cards on either side of a gap are compared directly. The
		// last top card is compared with the first. With no cards the loop never runs.
		ArrayList<Card> topCards = new ArrayList<>();

		for (int i = 0; i <= getLastIndex(); i++) {
			if (!Table.piles[i].isEmpty()) {
				topCards.add(Table.piles[i].peek());
			}
		}

		int sequences = 0;

		for (int i = 0; i < topCards.size(); i++) {
			if (followsInSuit(topCards.get(i), topCards.get((i + 1) % topCards.size()))) {
				sequences++;
			}
		}

		return sequences;
	}

	// Gets an array of empty piles
	private ArrayList<Pile> getEmptyPiles() {
		ArrayList<Pile> ret = new ArrayList<>();

		for (int i = 0; i <= getLastIndex(); i++) {
			if (Table.piles[i].isEmpty()) {
				ret.add(Table.piles[i]);
			}
		}

		return ret;
	}

	// Updates the score
	private void updateScore() {
		// Stores the target score rather than adding to it. Example: 10 sequences, 1 redeal and a
		// penalty of 20 give 230. From a stored 200 this adjusts by +30.
		int correctScore = 25 * countSequences();
		long penalities = redeals * getRedealPenalty();
		Score scoreStore = Table.scoreStore;

		scoreStore.addScore(correctScore - penalities - scoreStore.getScore());
	}

	@Override
	public int drawCards() {
		return 0;
	}

	// ---------------------------------------------------------------
	// Layout (6-row grid)
	// ---------------------------------------------------------------

	// Distributes the cards on the 6x9 grid
	@Override
	public void layoutCards(RelativeLayout layout, boolean landscape, Context c) {
		setCardSize(layout, 10, 7);

		int spacing = Table.min(horizontalSpacing(layout, 9, 10), verticalSpacing(layout, 6, 7));
		// Centres nine card widths plus ten gaps. The outer margins count as gaps, as do the seven
		// vertical gaps.
		int startingX = (layout.getWidth() - (Card.CARD_WIDTH * 9) - (spacing * 10)) / 2;
		int startingY = (layout.getHeight() - (Card.CARD_HEIGHT * 6) - (spacing * 7)) / 2;

		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 9; j++) {
				Table.piles[i * 9 + j].setX(startingX + spacing * (j + 1) + Card.CARD_WIDTH * j);
				Table.piles[i * 9 + j].setY(startingY + spacing * (i + 1) + Card.CARD_HEIGHT * i);
			}
		}
	}

	// Refreshes the score
	@Override
	public void afterUndo() {
		updateScore();
	}

	// Updates the score
	@Override
	public void afterMove() {
		updateScore();
	}

	// ---------------------------------------------------------------
	// Liveness
	// ---------------------------------------------------------------

	// Checks if a card is movable (any card in this variant)
	@Override
	public boolean isMovable(Card card) {
		return true;
	}

	// ---------------------------------------------------------------
	// Game-specific scoring (moves score nothing, redeals are counted)
	// ---------------------------------------------------------------

	@Override
	public int scoreMove(ArrayList<Card> cards, int[] from, int[] to, boolean undo)
	{
		// Moves score nothing themselves. An undo is only counted for the penalty.
		if (undo) {
			redeals++;
		}

		return 0;
	}

	// ---------------------------------------------------------------
	// Victory
	// ---------------------------------------------------------------

	// Checks if the game is won - all 48 adjacent pairs follow in suit
	@Override
	public boolean isWon() {
		// 52 cards minus the 4 kings removed in the deal leave 48, so every comparison, including
		// the wrap-around, must match.
		return countSequences() == 48;
	}

	// ---------------------------------------------------------------
	// Drop rules
	// ---------------------------------------------------------------

	// Checks if a card can drop on a pile
	// Only empty piles accept a card, and only if the previous pile's top card
	// is its predecessor in suit, or the next pile's top card (not an ace) is its successor
	@Override
	public boolean canDrop(Pile pile, Card card) {
		if (pile.isEmpty() && pile.getIndex() <= getLastIndex()) {
			// This is the previous and next index with wrap-around. For last index 53, pile 0 has
			// previous pile 53 and pile 53 has next pile 0.
			Pile prevPile = Table.piles[(pile.getIndex() + getLastIndex()) % (getLastIndex() + 1)];
			Pile nextPile = Table.piles[(pile.getIndex() + 1) % (getLastIndex() + 1)];

			if (!prevPile.isEmpty() && followsInSuit(prevPile.peek(), card)) {
				return true;
			} else if (!nextPile.isEmpty()) {
				// A next-pile ace admits nothing here, because a queen would match any ace.
				if (nextPile.peek().rank() != 1 && followsInSuit(card, nextPile.peek())) {
					return true;
				}
			}
		}
		return false;
	}

	// ---------------------------------------------------------------
	// Deal (grid initial deal - deck to grid)
	// ---------------------------------------------------------------

	// Deals the stock pile to the grid
	@Override
	public void dealCards() {
		clearPiles();
		redeals = 0;

		int pile = 0;
		int column = 1;

		// The deal starts at row 0, column 1. Rows 0-1 stop before column 8 and later rows use all
		// 9 columns, which gives 7+8+36 = 51 slots. That leaves one card on pile 0.
		while (Table.piles[0].size() > 1) {
			Card card = Table.piles[0].peek();
			if (card.rank() == 13) {
				// Kings still advance the column, leaving a gap. Each branch must take the top
				// card off pile 0, or the loop never ends.
				card.remove();
			} else {
				Table.moveCard(card, Table.piles[pile * 9 + column], 2);
			}

			column++;
			if (column >= (pile < 2 ? 8 : 9)) {
				pile++;
				column = 0;
			}
		}

		updateScore();
	}

	// ---------------------------------------------------------------
	// AI
	// ---------------------------------------------------------------

	// Looks for any move on the board
	@Override
	public Move findMove(ArrayList<Card> cardList) {
		ArrayList<Pile> emptyPiles = getEmptyPiles();

		for (int i = 0; i <= getLastIndex(); i++) {
			if (!Table.piles[i].isEmpty()) {
				Card card = Table.piles[i].peek();
				Pile prevPile = Table.piles[(getLastIndex() + i) % (getLastIndex() + 1)];
				Pile nextPile = Table.piles[(i + 1) % (getLastIndex() + 1)];

				if (!cardList.contains(card)) {
					// Only a top card that is not in sequence with either neighbour is moved, so
					// existing sequences stay intact. There is no fallback: returns null.
					if (nextPile.isEmpty() || !followsInSuit(card, nextPile.peek())) {
						if (prevPile.isEmpty() || !followsInSuit(prevPile.peek(), card)) {
							for (Pile pile : emptyPiles) {
								if (card.fitsOn(pile)) {
									return new Move(card, pile);
								}
							}
						}
					}
				}
			}
		}
		return null;
	}

	// Gets the first empty pile the card fits on
	@Override
	public Pile findDestination(Card card) {
		for (Pile p : getEmptyPiles()) {
			if (card.fitsOn(p)) {
				return p;
			}
		}
		return null;
	}

	// Checks if the card is valid
	// It's always the case on this game
	@Override
	protected boolean isValidCard(Card card) {
		return true;
	}
}

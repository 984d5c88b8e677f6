/*
 * Drives the Klondike family of games through taps, drags, stock taps and button clicks on a live
 * game screen, then checks pile contents, hidden counts, scores, hints, undo and the win dialog.
 * Most tests open a game, clear the board and place chosen cards into numbered piles, so each rule
 * is tried on a known layout. build, newDeal and assertKlondikeDeal set up or check whole deals,
 * and all of them work on the static Table state that the tests share with the game screen.
 * Preferences are committed before newGame or loadSettings is called, so the new deal sees them.
 */
package com.selvofen.rmsistemas.cardsgames;

import static org.junit.Assert.*;

import android.graphics.drawable.BitmapDrawable;

import com.selvofen.rmsistemas.cardsgames.classes.Card;
import com.selvofen.rmsistemas.cardsgames.classes.Move;
import com.selvofen.rmsistemas.cardsgames.classes.Pile;
import com.selvofen.rmsistemas.cardsgames.solitaire.*;

import org.junit.Test;

/**
 * Klondike, TimedSolitaire, KlondikeSolitaire and AlternatingSolitaire played by touch.
 */
public class KlondikeGamesTest extends GameTestBase {

    /**
     * Count cards of a suit (0-3: C H S D) from a rank up, the king wrapping to the ace, face up.
     */
    private static void build(int index, int suit, int from, int count) {
        // Cards are found by position: suit times 13 plus rank minus one, and the modulo wraps
        // past the king. For example, suit 3 from rank 7 with i = 6 gives index 3 * 13 + 12 = 51,
        // the king, and i = 7 gives (6 + 7) % 13 = 0, index 39, the ace.
        for (int i = 0; i < count; i++) {
            Card c = Table.cards[suit * 13 + (from - 1 + i) % 13];
            pile(index).add(c);
            c.flipUp();
        }
    }

    private static void newDeal(String key, String value) {
        // commit writes synchronously, so the value is stored before newGame deals; the idle then
        // lets the work posted by the new deal run before any check.
        Table.Preferences.getPreferences().edit().putString(key, value).commit();
        Table.GameActions.newGame();
        idle(2000);
    }

    /**
     * Column i holds i + 1 cards with all but its top card hidden, so columns 0 to 6 take 28
     * cards.
     */
    private static void assertKlondikeDeal(int waste, int stock) {
        for (int i = 0; i < 7; i++) {
            assertEquals(i + 1, pile(i).size());
            assertEquals(i, pile(i).getHiddenCount());
        }
        // Waste piles 11 to 13 fill from the right: with waste 1 only pile 13 holds a card, with
        // waste 3 all three do, and the stock keeps 52 - 28 - waste cards, 23 or 21.
        for (int i = 11; i <= 13; i++) assertEquals(i > 13 - waste ? 1 : 0, pile(i).size());
        assertTrue(pile(13).top().isFaceUp());
        assertEquals(stock, pile(14).size());
    }

    /**
     * Every hint is a move the player could make.
     */
    private void assertHintsLegal(int presses) {
        // Each press asks for a fresh hint, and it passes only if gameState's own pick-up rule and
        // drop rule both hold for the hinted card and target.
        for (int i = 0; i < presses; i++) {
            Move m = screen.hint();
            assertTrue(m.getCard() + " hinted", Table.gameState.canPickUp(m.getCard())
                    && Table.gameState.canDrop(m.getTarget(), m.getCard()));
        }
    }

    @Test
    public void klondikeDealStockRecycleAndDrawThree() {
        open(Klondike.class);
        assertKlondikeDeal(1, 23);
        // Drawing one card raises the waste from the single dealt card to two.
        tapStock();
        assertEquals(2, pile(13).size());
        assertTrue(pile(13).top().isFaceUp());
        while (!pile(14).isEmpty()) tapStock();
        String waste = show(13);
        tapStock(); // the waste back to the stock, then one card drawn again
        assertEquals(23, pile(14).size());
        assertEquals(23, pile(14).getHiddenCount());
        // The card drawn after recycling is the first one listed in the old waste, the card that
        // lay at its bottom.
        assertEquals(waste.split(" ")[0], show(13));
        // One undo reverts both the recycle and the new draw.
        click(R.id.btn_undo);
        assertEquals(waste, show(13));
        assertTrue(pile(14).isEmpty());

        newDeal("draw_mode_1", "3");
        assertKlondikeDeal(3, 21);
        String dealt = show(11) + "|" + show(12) + "|" + show(13);
        // Three cards are drawn, 21 to 18, and the six waste cards then lie 4, 1 and 1 across
        // piles 11 to 13.
        tapStock();
        assertEquals(18, pile(14).size());
        assertEquals("4 1 1", pile(11).size() + " " + pile(12).size() + " " + pile(13).size());
        click(R.id.btn_undo);
        assertEquals(dealt, show(11) + "|" + show(12) + "|" + show(13));
    }

    @Test
    public void klondikeMovesScoresUndoAndRefusal() {
        open(Klondike.class);
        // In arrange, a trailing minus places the card face down, as show prints it back.
        clearBoard();
        arrange(0, "4D-", "JH");
        arrange(1, "QS");
        arrange(2, "3C");
        arrange(8, "AH", "2H");
        arrange(4, "4S");
        arrange(13, "AS");
        drag(card("JH"), pile(1));
        assertEquals("Q♠ J♥", show(1));
        assertEquals("4♦", show(0));
        assertEquals(25, score());
        tap(card("AS")); // waste to foundation; the stock refills the waste
        assertEquals("A♠", show(7));
        assertEquals(1, pile(13).size());
        // The tap adds 45, from 25 to 70.
        assertEquals(70, score());
        tap(card("2H")); // foundation to tableau
        assertEquals("3♣ 2♥", show(2));
        // Taking a card back off the foundation costs 75, from 70 to -5.
        assertEquals(-5, score());
        drag(card("4D"), pile(3)); // only a king goes to an empty column
        drag(card("3C"), pile(4)); // not on the same colour
        // Both refused drags leave every pile and the score as they were.
        assertEquals("4♠", show(4));
        assertTrue(pile(3).isEmpty());
        // Undo steps back one move per press, restoring each earlier score in turn, 70, 25 and 0,
        // and last 4♦ face down again.
        click(R.id.btn_undo);
        assertEquals("A♥ 2♥", show(8));
        assertEquals(70, score());
        click(R.id.btn_undo);
        assertEquals("A♠", show(13));
        assertEquals(25, score());
        click(R.id.btn_undo);
        assertEquals("4♦- J♥", show(0));
        assertEquals(0, score());
    }

    @Test
    public void klondikeHintAutoCompleteAndWin() {
        open(Klondike.class);
        clearBoard();
        // Foundations 7 to 9 get full suits from ace to king; diamonds on pile 10 stop at the ten,
        // so only the jack, queen and king are left, one per column.
        build(7, 0, 1, 13);
        build(8, 1, 1, 13);
        build(9, 2, 1, 13);
        build(10, 3, 1, 10);
        arrange(0, "KD");
        arrange(1, "QD");
        arrange(2, "JD");
        // The jack is the only diamond that fits foundation 10, so the hint names it.
        Move m = screen.hint();
        assertSame(card("JD"), m.getCard());
        assertEquals(10, m.getTarget().getIndex());
        tap(card("JD"));
        // Only the jack is tapped; the queen and king reach the foundation through auto-complete
        // while the looper idles.
        idle(5000);
        assertEquals(13, pile(10).size());
        assertTrue(dialogShowing("won"));
    }

    @Test
    public void timedSolitaireDealScoresTimerAndWin() throws InterruptedException {
        open(TimedSolitaire.class);
        assertKlondikeDeal(1, 23);
        // A timed deal starts the score at -300.
        assertEquals(-300, score());
        Thread.sleep(1100); // the game clock reads the wall clock
        idle(1000);
        // At least one second has passed, and the saved time equals the elapsed time.
        assertTrue(Table.GameTimer.getElapsed() >= 1);
        assertEquals((long) Table.GameTimer.getElapsed(), Table.Preferences.getSavedTime());
        // draw_mode_2 is this game's draw setting; the new deal resets the score to -300 again.
        newDeal("draw_mode_2", "3");
        assertKlondikeDeal(3, 21);
        assertEquals(-300, score());

        clearBoard();
        // Clubs are complete, and hearts, spades and diamonds stop at the queen, leaving three
        // kings: K♥ on column 0 above a face-down K♠, and K♦ in the waste.
        build(7, 0, 1, 13);
        build(8, 1, 1, 12);
        build(9, 2, 1, 12);
        build(10, 3, 1, 12);
        arrange(0, "KS-", "KH");
        arrange(13, "KD");
        tap(card("QS")); // foundation to tableau
        // substring(4) skips "K♠- ", the face-down king and its space.
        assertEquals("K♥ Q♠", show(0).substring(4));
        // Foundation to tableau costs 20 here, from -300 to -320.
        assertEquals(-320, score());
        // Returning Q♠ to the foundation and then playing K♦ from the waste add 10 each, back to
        // -300.
        tap(card("QS"));
        tap(card("KD")); // waste to foundation
        assertEquals(-300, score());
        click(R.id.btn_undo);
        assertEquals("K♦", show(13));
        // Undo takes back only the 10 points of K♦.
        assertEquals(-310, score());
        tap(card("KD"));
        tap(card("KH")); // K♠ is turned up; auto-complete plays it
        idle(5000);
        assertEquals(13, pile(9).size());
        assertTrue(dialogShowing("won"));
        assertFalse(Table.GameTimer.isRunning());
    }

    @Test
    public void klondikeSolitaireDealMovesAndUndo() {
        open(KlondikeSolitaire.class);
        // Column 0 holds one face-up card and column i holds i + 5 cards with i hidden: 1 + 6 + 7
        // + 8 + 9 + 10 + 11 = 52, so no stock is left.
        assertEquals(1, pile(0).size());
        assertTrue(pile(0).top().isFaceUp());
        for (int i = 1; i < 7; i++) {
            assertEquals(i + 5, pile(i).size());
            assertEquals(i, pile(i).getHiddenCount());
            assertTrue(pile(i).getCard(i).isFaceUp());
        }
        clearBoard();
        while (!pile(0).isEmpty()) pile(6).add(pile(0).top());
        arrange(0, "AH");
        arrange(1, "5D-", "QS", "2H", "9D");
        arrange(2, "KH");
        arrange(3, "7C-", "KD", "QC", "JH");
        tap(card("AH")); // column 0 is the deck pile, yet its cards play
        assertEquals("A♥", show(7));
        // The ace to the foundation scores 60; the next two moves add 25 and 45.
        assertEquals(60, score());
        tap(card("QS")); // a face-up card moves with the cards above it
        assertEquals("K♥ Q♠ 2♥ 9♦", show(2));
        assertEquals("5♦", show(1));
        assertEquals(85, score());
        drag(card("KD"), pile(4)); // a king run to an empty column
        assertEquals("K♦ Q♣ J♥", show(4));
        assertEquals("7♣", show(3));
        assertEquals(130, score());
        drag(card("QC"), pile(5)); // only a king goes to an empty column
        drag(card("7C"), pile(2)); // one rank below only
        assertEquals("K♦ Q♣ J♥", show(4));
        assertEquals("7♣", show(3));
        // Undo brings back 7♣ face down under the king run and the score of 85.
        click(R.id.btn_undo);
        assertEquals("7♣- K♦ Q♣ J♥", show(3));
        assertEquals(85, score());
    }

    @Test
    public void klondikeSolitaireHintAutoCompleteAndWin() {
        open(KlondikeSolitaire.class);
        clearBoard();
        build(7, 0, 1, 13);
        build(8, 1, 1, 13);
        build(9, 2, 1, 13);
        build(10, 3, 1, 10);
        // Here the jack is dragged rather than tapped, and auto-complete still plays the queen and
        // king.
        arrange(1, "KD", "QD");
        arrange(2, "JD");
        Move m = screen.hint();
        assertSame(card("JD"), m.getCard());
        assertEquals(10, m.getTarget().getIndex());
        drag(card("JD"), pile(10));
        idle(5000);
        assertEquals(13, pile(10).size());
        assertTrue(dialogShowing("won"));
    }

    @Test
    public void alternatingDealAndBaseRank() {
        open(AlternatingSolitaire.class);
        // Pile 5 gets one card, columns 0 to 3 one face-up card each, pile 4 has 13 cards with 12
        // hidden, waste 11 one card with 9 empty, and the stock 33: 1 + 4 + 13 + 1 + 33 = 52.
        assertEquals(1, pile(5).size());
        for (int i = 0; i < 4; i++) assertTrue(pile(i).size() == 1 && pile(i).top().isFaceUp());
        assertEquals(13, pile(4).size());
        assertEquals(12, pile(4).getHiddenCount());
        assertTrue(pile(11).size() == 1 && pile(9).isEmpty());
        assertEquals(33, pile(12).size());
        // Each newDeal deals again, so the second deal uses both settings: pile 4 has 5 cards,
        // piles 9 to 11 one each, and the stock 52 - 1 - 4 - 5 - 3 = 39.
        newDeal("extra_cards", "5");
        newDeal("draw_count", "3");
        assertEquals(5, pile(4).size());
        for (int i = 9; i <= 11; i++) assertEquals(1, pile(i).size());
        assertEquals(39, pile(12).size());
        // One stock tap draws three cards, 39 to 36.
        tapStock();
        assertEquals(36, pile(12).size());
        assertEquals("4 1 1", pile(9).size() + " " + pile(10).size() + " " + pile(11).size());

        clearBoard();
        arrange(5, "7C");
        // After loadSettings, with 7♣ on pile 5, pile 6 shows the 7 image and accepts a 7 but not
        // an ace.
        Table.gameState.loadSettings(); // as after a saved game is loaded
        assertSame(Pile.IMAGE_7, ((BitmapDrawable) pile(6).view.getDrawable()).getBitmap());
        assertTrue(card("7H").canPlaceOn(pile(6)));
        assertFalse(card("AH").canPlaceOn(pile(6)));
    }

    @Test
    public void alternatingMovesRefillUndoAndHint() {
        open(AlternatingSolitaire.class);
        clearBoard();
        arrange(5, "7C");
        // loadSettings runs again so the 7 base applies to this layout.
        Table.gameState.loadSettings();
        arrange(0, "8H");
        arrange(1, "AS");
        arrange(2, "2D");
        arrange(3, "9S");
        arrange(4, "6D-", "4C-", "8D");
        arrange(11, "7S");
        drag(card("7S"), pile(0)); // waste to column
        // Waste to column adds 45.
        assertEquals(45, score());
        tap(card("8D")); // the reserve's top; the next one is turned up
        assertEquals("9♠ 8♦", show(3));
        assertEquals("6♦- 4♣", show(4));
        // Playing the reserve's top adds 25.
        assertEquals(70, score());
        drag(card("AS"), pile(2)); // the emptied column takes the reserve's top
        // Column 1 empties when A♠ leaves and is refilled with 4♣ from the reserve, whose 6♦ then
        // shows face up.
        assertEquals("4♣", show(1));
        assertEquals("6♦", show(4));
        drag(card("7S"), pile(4)); // the reserve takes no card
        assertEquals("8♥ 7♠", show(0));
        // One undo reverts both the move and the refill, and the score stays at 70.
        click(R.id.btn_undo);
        assertEquals("A♠", show(1));
        assertEquals("6♦- 4♣", show(4));
        assertEquals(70, score());
        tap(card("7C")); // foundation to column
        assertEquals("9♠ 8♦ 7♣", show(3));
        // Foundation to column costs 75, from 70 to -5.
        assertEquals(-5, score());
        assertHintsLegal(5);

        // Auto-move takes a waste's top only: not 8C under QD, nor a base-rank 7 in the stock
        clearBoard();
        arrange(5, "7C");
        arrange(11, "8C", "QD");
        Table.Preferences.getPreferences().edit().putBoolean("auto_move", false).commit();
        click(R.id.btn_auto);
        idle(3000);
        // After the click and the idle, 7♣ is still alone on pile 5, the waste is unchanged and
        // pile 6 stays empty.
        assertEquals("7♣", show(5));
        assertEquals("8♣ Q♦", show(11));
        assertTrue(pile(6).isEmpty());
    }

    @Test
    public void alternatingAutoCompleteAndWin() {
        open(AlternatingSolitaire.class);
        clearBoard();
        // Each foundation 5 to 8 gets 11 cards of its suit, from 7 round past the king to 4, so
        // only each suit's 5 and 6 are left.
        for (int s = 0; s < 4; s++) build(5 + s, s, 7, 11);
        Table.gameState.loadSettings();
        arrange(0, "6C", "5H", "5S");
        arrange(1, "6H", "5C");
        arrange(2, "6S", "5D");
        arrange(3, "6D");
        // One drag frees the rest; the remaining cards reach the foundations while the looper
        // idles, filling each to 13.
        drag(card("5S"), pile(3));
        idle(5000);
        for (int i = 5; i <= 8; i++) assertEquals(13, pile(i).size());
        assertTrue(dialogShowing("won"));
    }
}

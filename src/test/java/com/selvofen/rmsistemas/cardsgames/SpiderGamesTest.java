/*
 * Plays Spider, Scorpion and Seven Column solitaire through simulated taps, drags and button
 * clicks, then checks pile sizes, face-down counts, pile text, score, toasts and the win dialog.
 * Each test opens a game, often clears the board and builds a position with `arrange`, `spare` and
 * `fill`, then acts on it. Difficulty is kept in the default shared preferences and only takes
 * effect on the next deal, so tests set it before `open` or `newGame`. Undo checks compare the
 * state against what it was before the move.
 */
package com.selvofen.rmsistemas.cardsgames;

import static org.junit.Assert.*;

import android.preference.PreferenceManager;

import com.selvofen.rmsistemas.cardsgames.classes.Card;
import com.selvofen.rmsistemas.cardsgames.solitaire.Scorpion;
import com.selvofen.rmsistemas.cardsgames.solitaire.SevenColumnSolitaire;
import com.selvofen.rmsistemas.cardsgames.solitaire.SpiderSolitaire;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;

/**
 * SpiderSolitaire, Scorpion and SevenColumnSolitaire played by touch.
 */
public class SpiderGamesTest extends GameTestBase {

    /** Takes effect at the next deal. */
    private static void difficulty(String value) {
        // Uses `commit()`, which writes synchronously, so the value is already stored when the
        // next deal reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("difficulty", value).commit();
    }

    /**
     * Starts a new deal through the same action the game uses, then idles 2000 before callers
     * inspect the new cards.
     */
    private static void newGame() {
        Table.GameActions.newGame();
        idle(2000);
    }

    private static int suits() {
        // Counts distinct suit values across every card in `Table.cards`, so one-suit, two-suit
        // and four-suit deals give 1, 2 and 4.
        HashSet<Integer> suits = new HashSet<>();
        for (Card c : Table.cards) suits.add(c.suit());
        return suits.size();
    }

    /** Every card not named goes onto the pile (e.g. a foundation) out of play. */
    private static void spare(int pile, String... keep) {
        HashSet<Card> kept = new HashSet<>();
        for (String k : keep) kept.add(card(k));
        for (Card c : Table.cards) if (!kept.contains(c)) pile(pile).add(c);
    }

    /** Fills foundations first.. with 13 cards each, in card order, leaving the last `left` cards. */
    private static void fill(int first, int left) {
        // Card `i` goes to pile `first + i / 13`. With `fill(10, 13)`, cards 0 to 12 go to pile 10
        // and cards 13 to 25 to pile 11, and the last 13 cards are left.
        for (int i = 0; i < Table.cards.length - left; i++) pile(first + i / 13).add(Table.cards[i]);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void spiderDealStockUndoAndDifficulty() {
        open(SpiderSolitaire.class);
        // Columns 0 to 3 hold 6 cards and columns 4 to 9 hold 5, with only the top card face up.
        // Piles 18 to 22 each hold a stock deal of 10.
        for (int i = 0; i < 10; i++) {
            assertEquals(i < 4 ? 6 : 5, pile(i).size());
            assertEquals(pile(i).size() - 1, pile(i).getHiddenCount());
        }
        for (int i = 18; i < 23; i++) assertEquals(10, pile(i).size());
        assertEquals(1, suits());
        String before = show(0);
        // One stock tap empties pile 22 and adds one face-up card to each of the ten columns,
        // leaving pile 21 untouched.
        tapStock();
        assertTrue(pile(22).isEmpty());
        assertEquals(10, pile(21).size());
        for (int i = 0; i < 10; i++) assertTrue(pile(i).size() == (i < 4 ? 7 : 6) && pile(i).top().isFaceUp());
        // Undo puts the 10 cards back on pile 22 and restores column 0 exactly.
        click(R.id.btn_undo);
        assertEquals(10, pile(22).size());
        assertEquals(before, show(0));
        difficulty("2");
        newGame();
        assertEquals(2, suits());
        difficulty("4");
        newGame();
        assertEquals(4, suits());
    }

    @Test
    public void spiderDragTapRefuseCollectUndoHint() {
        difficulty("4");
        open(SpiderSolitaire.class);
        clearBoard();
        arrange(0, "5H-", "KS", "QS", "JS", "10S", "9S", "8S", "7S", "6S", "5S", "4S", "3S", "2S");
        arrange(1, "9H-", "AS");
        arrange(2, "4D-", "8D", "7D", "6D");
        arrange(3, "9D");
        arrange(4, "7C", "6H");
        arrange(5, "8H");
        drag(card("7C"), pile(5));               // 7C 6H is no same-suit run
        assertEquals("7♣ 6♥", show(4));
        drag(card("6D"), pile(5));               // 6 on 8
        assertEquals("8♥", show(5));
        drag(card("8D"), pile(3));               // the run moves; 4D turned up
        assertEquals("9♦ 8♦ 7♦ 6♦", show(3));
        assertEquals("4♦", show(2));
        // The run move that turned up 4D scores 25.
        assertEquals(25, score());
        tap(card("AS"));                         // completes K-A: collected to pile 10
        assertEquals(13, pile(10).size());
        assertEquals("5♥", show(0));
        assertEquals("9♥", show(1));
        // Tapping AS lays it on 2S, scoring 25, and the completed run is collected for 200, so the
        // total is 25 + 25 + 200 = 250.
        assertEquals(25 + 25 + 200, score());
        click(R.id.btn_undo);
        assertEquals(25, score());
        assertTrue(pile(10).isEmpty());
        assertEquals("9♥- A♠", show(1));
        assertEquals("5♥-", show(0).substring(0, 3));
        // After undo, AS sits on 9H again and can go onto 2S in column 0, which the hint toast
        // names.
        click(R.id.btn_hint);
        assertEquals("Hint: A♠ → 0", toast());
    }

    @Test
    public void spiderAutoCompleteAndWin() {
        open(SpiderSolitaire.class);
        clearBoard();
        // Foundations from pile 10 on are filled and the last 13 cards stay out, so the board
        // holds only the diamond run split over three columns.
        fill(10, 13);
        arrange(0, "KD#2", "QD#2", "JD#2", "10D#2", "9D#2");
        arrange(1, "8D#2", "7D#2", "6D#2", "5D#2", "4D#2", "3D#2", "2D#2");
        arrange(2, "AD#2");
        tap(card("AD#2"));
        idle(5000);
        // Tapping AD lets auto-complete join the pieces, and the assertion expects the collected
        // run on pile 17, worth 200, followed by the win dialog.
        assertEquals(13, pile(17).size());
        assertEquals(200, score());
        assertTrue(dialogShowing("won"));
    }

    @Test
    public void autoMoveMovesAWholeColumnOnlyAsARun() {
        difficulty("4");
        open(SpiderSolitaire.class);
        clearBoard();
        // Every other card goes to pile 10 so that auto-move has only these three to consider.
        spare(10, "5H", "KS", "6H");
        arrange(0, "5H-", "KS");                 // face-down bottom
        arrange(1, "6H");
        click(R.id.btn_auto);
        idle(3000);
        // In both games auto-move leaves the columns as they were, because 5 and K are not a run.
        assertEquals("5♥- K♠", show(0));
        open(Scorpion.class);
        clearBoard();
        spare(10, "5D", "KC", "6D");
        arrange(1, "5D", "KC");                  // no run
        arrange(2, "6D");
        click(R.id.btn_auto);
        idle(3000);
        assertEquals("5♦ K♣", show(1));
    }

    @Test
    public void scorpionDealTapDragUndoAndWin() {
        open(Scorpion.class);
        // The Scorpion deal puts 1 card in pile 0, i + 1 in columns 1 to 6 and 8 in columns 7 to
        // 9, all face up.
        assertEquals(1, pile(0).size());
        for (int i = 1; i < 10; i++) assertEquals(i < 7 ? i + 1 : 8, pile(i).size());
        for (Card c : Table.cards) assertTrue(c.isFaceUp());
        clearBoard();
        fill(10, 13);
        arrange(1, "KD", "QD", "JD", "10D", "9D", "8D", "7D");
        arrange(2, "5D", "4D", "3D");
        arrange(3, "2D");
        arrange(4, "KC", "AD");
        arrange(0, "6D");
        drag(card("5D"), pile(3));               // refused
        assertEquals("5♦ 4♦ 3♦", show(2));
        tap(card("6D"));                          // column 0 is also the deck pile
        assertEquals("7♦ 6♦", show(1).substring(show(1).length() - 5));
        click(R.id.btn_undo);
        assertEquals("6♦", show(0));
        tap(card("6D"));
        drag(card("5D"), pile(1));
        // The 5D 4D 3D group lands on 6D, giving 7 + 1 + 3 = 11 cards in pile 1, and no move
        // scores in Scorpion.
        assertEquals(11, pile(1).size());
        assertEquals(0, score());
        // Only KC blocks the finish: it joins the clubs and auto-complete plays on.
        pile(10).add(card("KC"));
        tap(card("AD"));
        idle(5000);
        assertEquals(13, pile(13).size());
        assertEquals(200, score());
        assertTrue(dialogShowing("won"));
    }

    @Test
    public void sevenColumnDealReserveUndoAndDifficulty() {
        open(SevenColumnSolitaire.class);
        // Column i holds i + 1 cards, of which i are face down.
        for (int i = 0; i < 7; i++) {
            assertEquals(i + 1, pile(i).size());
            assertEquals(i, pile(i).getHiddenCount());
        }
        // Piles 11 to 14 are all face down: pile 11 holds 3 cards and piles 12 to 14 hold 7 each.
        assertEquals(3, pile(11).size());
        for (int i = 11; i < 15; i++) assertEquals(pile(i).size(), pile(i).getHiddenCount());
        for (int i = 12; i < 15; i++) assertEquals(7, pile(i).size());
        assertEquals(1, suits());
        tapStock();
        assertTrue(pile(14).isEmpty());
        for (int i = 0; i < 7; i++) assertTrue(pile(i).size() == i + 2 && pile(i).top().isFaceUp());
        click(R.id.btn_undo);
        assertEquals(7, pile(14).getHiddenCount());
        assertEquals(1, pile(6).size() - pile(6).getHiddenCount());
        // Stock taps empty piles 14, 13 and 12, each giving one card to all seven columns, and the
        // fourth tap deals the 3 cards of pile 11. Column 0 ends at 1 + 4 = 5 cards and column 3
        // at 4 + 3 = 7.
        for (int k = 0; k < 4; k++) tapStock();
        assertTrue(pile(11).isEmpty());
        assertEquals(5, pile(0).size());
        assertEquals(7, pile(3).size());
        difficulty("4");
        newGame();
        assertEquals(4, suits());
    }

    @Test
    public void sevenColumnTapDragCollectUndoHint() {
        difficulty("4");
        open(SevenColumnSolitaire.class);
        clearBoard();
        // Only the named cards stay in play; all other cards go to pile 10.
        spare(10, "5S", "KD", "QD", "JD", "10D", "9D", "8D", "7D", "6D", "5D", "4D", "3D", "2D", "AD",
                "9S", "9C", "8H", "4H", "3H", "QC", "2H");
        arrange(0, "5S-", "KD", "QD", "JD", "10D", "9D", "8D", "7D", "6D", "5D", "4D", "3D");
        arrange(1, "9S-", "8H");
        arrange(2, "9C");
        arrange(3, "4H");
        arrange(4, "3H", "AD");
        arrange(5, "2D");
        arrange(6, "QC-", "2H");               // keeps auto-complete off
        // 8H on a face-down 9S is free to go onto 9C
        click(R.id.btn_hint);
        assertEquals("Hint: 8♥ → 2", toast());
        tap(card("8H"));
        assertEquals("9♣ 8♥", show(2));
        assertEquals("9♠", show(1));
        // The move that turns up 9S scores 25.
        assertEquals(25, score());
        tap(card("8H"));                          // 8H from 9C onto 9S gains nothing: no target
        assertEquals("9♣ 8♥", show(2));
        drag(card("AD"), pile(3));                // refused
        assertEquals("3♥ A♦", show(4));
        drag(card("2D"), pile(0));
        tap(card("AD"));                          // K-A collected to pile 7, 5S turned up
        assertEquals(13, pile(7).size());
        assertEquals("5♠", show(0));
        // Dragging 2D onto 3D and tapping AD completes K to A on pile 0, which is collected to
        // pile 7 for 200.
        assertEquals(25 + 200, score());
        click(R.id.btn_undo);
        assertEquals(25, score());
        assertTrue(pile(7).isEmpty());
        assertEquals("5♠-", show(0).substring(0, 3));
    }

    @Test
    public void sevenColumnAutoCompleteAndWin() {
        open(SevenColumnSolitaire.class);
        clearBoard();
        fill(7, 13);
        // With the other foundations filled, only the diamonds are left on the board, so one tap
        // on AD lets auto-complete collect all 13 onto pile 10 and win.
        arrange(0, "KD", "QD", "JD", "10D", "9D", "8D", "7D", "6D", "5D", "4D");
        arrange(1, "3D", "2D");
        arrange(2, "AD");
        assertFalse(Table.gameState.isWon());
        tap(card("AD"));
        idle(5000);
        assertEquals(13, pile(10).size());
        assertEquals(200, score());
        assertTrue(dialogShowing("won"));
    }
}

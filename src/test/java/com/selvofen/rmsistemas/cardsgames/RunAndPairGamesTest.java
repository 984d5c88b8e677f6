/*
 * Plays six games built on runs, pairs, suit steps and gaps through taps, drags, stock taps and
 * the hint and undo buttons, checking pile text, score, record and the win dialog. Each test first
 * checks the fresh deal's layout, then clears the board and arranges cards to try each rule, and
 * refused moves must leave the board as it was. hint reads the toast the hint button shows, undo
 * checks one pile and the score after a single press, and set and moveAll change preferences or
 * piles directly between moves. Piles are addressed by their index in the static Table state that
 * the game screen shares.
 */
package com.selvofen.rmsistemas.cardsgames;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import com.selvofen.rmsistemas.cardsgames.classes.Card;
import com.selvofen.rmsistemas.cardsgames.solitaire.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * LongestRunGame, LongestRunSolitaire, Pyramid, PyramidGame, SuitPilesGame and SixRowGame played
 * by touch.
 */
public class RunAndPairGamesTest extends GameTestBase {

    /**
     * The hint appears as a toast, so the latest toast's text is returned.
     */
    private String hint() {
        click(R.id.btn_hint);
        return ShadowToast.getTextOfLatestToast();
    }

    private String record() {
        return ((TextView) screen.findViewById(R.id.record_text)).getText().toString();
    }

    private void undo(String pile, int index, long points) {
        click(R.id.btn_undo);
        assertEquals(pile, show(index));
        assertEquals(points, score());
    }

    private static void set(String key, Object value) {
        // Booleans are stored as booleans and anything else as strings, committed at once so the
        // next move reads them.
        if (value instanceof Boolean) Table.Preferences.getPreferences().edit().putBoolean(key, (Boolean) value).commit();
        else Table.Preferences.getPreferences().edit().putString(key, (String) value).commit();
    }

    /**
     * Moves cards top first until the source is empty, then refreshes the game.
     */
    private static void moveAll(int from, int to) {
        while (!pile(from).isEmpty()) pile(to).add(pile(from).top());
        Table.GameActions.refresh();
    }

    @Test
    public void longestRunGameBuildsRunsOnTheFoundationByTap() {
        open(LongestRunGame.class);
        // Foundation 7 holds one card, columns 0 to 6 five face-up cards each, and stock 8 16
        // hidden: 1 + 35 + 16 = 52.
        assertEquals(1, pile(7).size());
        for (int i = 0; i < 7; i++) assertEquals("5 up", pile(i).size() + (pile(i).getHiddenCount() == 0 ? " up" : ""));
        assertEquals(16, pile(8).getHiddenCount());
        assertEquals(16, pile(8).size());

        clearBoard();
        arrange(7, "5H");
        arrange(0, "2C", "6S");
        arrange(1, "7D");
        arrange(2, "6D", "JC");
        arrange(3, "AC");
        // 6♠ continues the run on the 5♥ of pile 7.
        assertEquals("Hint: 6♠ → 7", hint());
        tap(card("6D")); // not a top card
        drag(card("6S"), pile(7)); // cards are tapped, not dragged
        assertEquals("5♥", show(7));
        tap(card("6S"));
        tap(card("7D"));
        assertEquals("5♥ 6♠ 7♦", show(7));
        // Run steps score rising amounts, 50 for the first and 100 for the second, and the record
        // shows the two steps.
        assertEquals(50 + 100, score());
        assertEquals("2", record());
        // Undo takes back the last step and its 100 points.
        undo("5♥ 6♠", 7, 50);
        assertEquals("7♦", show(1));

        tapStock(); // K♦ turned onto the foundation ends the run
        assertEquals("5♥ 6♠ K♦", show(7));
        // The stock holds the 44 cards not placed: 52 minus the three on the foundation and the
        // five in columns 0 to 3.
        assertEquals(44, pile(8).size());
        tap(card("AC"));
        assertEquals("5♥ 6♠ K♦", show(7)); // king and ace join only with wrap-around
        set("wrap_around", true);
        tap(card("AC"));
        // The run restarted after K♦, so the ace is a first step worth 50: 50 + 50.
        assertEquals(50 + 50, score());

        moveAll(1, 8);
        moveAll(2, 8);
        // 2♣ is the last column card; as the run's second step it adds 100, and emptying the
        // columns wins.
        tap(card("2C"));
        assertEquals(100 + 100, score());
        assertTrue(dialogShowing("won"));
    }

    @Test
    public void longestRunSolitaireTurnsUpFreedCardsAndUndoesThem() {
        open(LongestRunSolitaire.class);
        // There are 28 single-card piles with only 18 to 27 face up, foundation 28 has one card,
        // and stock 29 has 23 hidden: 28 + 1 + 23 = 52.
        for (int i = 0; i < 28; i++) {
            assertEquals(1, pile(i).size());
            assertEquals(i >= 18, pile(i).top().isFaceUp());
        }
        assertEquals(1, pile(28).size());
        assertEquals(23, pile(29).getHiddenCount());

        clearBoard();
        arrange(28, "5H");
        arrange(9, "9D-");
        arrange(18, "6S");
        arrange(19, "7C");
        arrange(20, "JD");
        arrange(21, "10C");
        arrange(29, "8D-");
        assertEquals("Hint: 6♠ → 28", hint());
        // J♦ does not continue the 5♥ run and stays.
        tap(card("JD"));
        assertEquals("J♦", show(20));
        tap(card("9D")); // face down and covered
        tap(card("6S"));
        tap(card("7C"));
        assertEquals("9♦", show(9)); // both covering cards gone
        assertEquals(50 + 100 + 25, score());
        assertEquals("2", record());
        // Undo puts 7♣ back and hides 9♦ again, leaving 50.
        undo("9♦-", 9, 50);
        assertEquals("7♣", show(19));
        tap(card("7C"));
        assertEquals(175, score()); // the undone run step was given back

        tapStock();
        // The stock card joins the foundation run without changing the score.
        assertEquals("5♥ 6♠ 7♣ 8♦", show(28));
        assertEquals(175, score());
        tap(card("9D"));
        tap(card("10C"));
        tap(card("JD"));
        // Steps after the stock card score from 50 again, 50, 100 and 150, and the record becomes
        // 3.
        assertEquals(175 + 50 + 100 + 150, score());
        assertEquals("3", record());
        assertTrue(dialogShowing("won"));
    }

    @Test
    public void pyramidPairsThirteens() {
        open(Pyramid.class);
        int dealt = 0;
        // 28 cards lie over piles 0 to 27, waste 31 has one card, stock 30 has 23 all face up, and
        // piles 28 and 29 are empty: 28 + 1 + 23 = 52.
        for (int i = 0; i < 28; i++) dealt += pile(i).size();
        assertEquals(28, dealt);
        assertEquals("1 23 0 0", pile(31).size() + " " + pile(30).size() + " " + pile(28).size() + " " + pile(29).size());
        assertEquals(0, pile(30).getHiddenCount());

        clearBoard();
        // This is the bottom row, piles 21 to 27; 10♥ goes on pile 15, which becomes free once 21
        // and 22 are empty.
        String[] row = {"6C", "7D", "KH", "5S", "2D", "QS", "JS"};
        for (int i = 0; i < 7; i++) arrange(21 + i, row[i]);
        arrange(15, "10H");
        arrange(31, "8H");
        pile(28).add(card("KD"));
        // Every card is turned face up, stock and discard included, before the refresh.
        for (Card c : Table.cards) c.flipUp();
        Table.GameActions.refresh();
        // 6 + 7 = 13, so 6♣ pairs with 7♦ on pile 22.
        assertEquals("Hint: 6♣ → 22", hint());
        tap(card("6C"));
        // A removed pair lands on pile 28 above K♦.
        assertEquals("K♦ 7♦ 6♣", show(28));
        assertEquals(50, score());
        tap(card("10H")); // free, but no 3 to pair with
        assertEquals("10♥", show(15));
        // 2 + 12 = 14, so the drag is refused and 2♦ stays.
        drag(card("2D"), pile(26)); // 2 + Q
        assertEquals("2♦", show(25));
        // 8 + 5 = 13: the waste card pairs with 5♠, both leave, and the score reaches 100.
        drag(card("8H"), pile(24));
        assertEquals("", show(24) + show(31));
        assertEquals(100, score());
        undo("5♠", 24, 50);
        assertEquals("8♥", show(31));
        undo("6♣", 21, 0); // one press puts the pair back
        assertEquals("7♦", show(22));

        // A king makes 13 alone and is removed for 50.
        tap(card("KH"));
        assertEquals(50, score());
        tapStock(); // Q♦ has no partner: to the waste
        assertEquals("8♥ Q♦", show(31));
        moveAll(30, 28);
        // Tapping the empty stock turns the waste back into it in reverse order, at a cost of 200:
        // 50 - 200 = -150.
        tap(pile(30).view);
        assertEquals("Q♦ 8♥", show(30));
        assertEquals(50 - 200, score());
        undo("8♥ Q♦", 31, 50);

        moveAll(31, 28);
        // Only 6♣ on pile 21 stays in the pyramid.
        for (int i = 0; i < 28; i++) if (i != 21) moveAll(i, 28);
        arrange(30, "AH", "7D");
        tap(card("6C")); // pairs with the stock's top
        assertEquals("A♥", show(30));
        assertFalse(dialogShowing("won")); // the stock is left: only redeal mode 1 wins
        set("redeal_mode", "1");
        tapStock();
        assertTrue(dialogShowing("won"));
    }

    @Test
    public void pyramidGameDiscardsLowerCardsOfASuit() {
        open(PyramidGame.class);
        // Piles 0 to 3 get one face-up card each and stock 5 keeps 48 hidden.
        for (int i = 0; i < 4; i++) assertEquals("1 up", pile(i).size() + (pile(i).top().isFaceUp() ? " up" : ""));
        assertEquals(48, pile(5).getHiddenCount());

        clearBoard();
        arrange(0, "5H");
        arrange(1, "9H");
        arrange(2, "3C", "AS");
        arrange(3, "7D");
        // 5♥ may go to pile 4 because 9♥, a higher heart, is showing.
        assertEquals("Hint: 5♥ → 4", hint());
        tap(card("7D")); // no higher diamond and no empty pile
        assertEquals("7♦", show(3));
        tap(card("5H"));
        assertEquals("5♥", show(4));
        assertEquals(50, score());
        tap(card("AS")); // an ace goes to the empty pile
        assertEquals("A♠", show(0));
        undo("3♣ A♠", 2, 50);
        undo("5♥", 0, 0);

        String stock = show(5);
        tapStock();
        // A stock tap deals one card to each of piles 0 to 3: 43 + 2 + 2 + 3 + 2 = 52.
        assertEquals(43, pile(5).size());
        assertEquals("2 2 3 2", pile(0).size() + " " + pile(1).size() + " " + pile(2).size() + " " + pile(3).size());
        assertTrue(pile(3).top().isFaceUp());
        // One undo returns all four cards to the stock in their old order.
        undo(stock, 5, 0);

        clearBoard();
        arrange(0, "AS");
        arrange(1, "AH");
        arrange(2, "AD", "5C");
        arrange(3, "AC");
        moveAll(5, 4);
        // With the stock emptied onto pile 4, discarding 5♣ leaves only the four aces, and the
        // game is won.
        tap(card("5C"));
        assertTrue(dialogShowing("won"));
    }

    /**
     * Collects the text of each TextView that is a direct child of the board, in child order.
     */
    private String labels() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < screen.board.getChildCount(); i++) {
            View v = screen.board.getChildAt(i);
            if (v instanceof TextView) s.append(((TextView) v).getText()).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void suitPilesGameBuildsInSteps() {
        open(SuitPilesGame.class);
        // Build piles 4 to 7 start at ace, 2, 3 and 4, waste 9 has one card, and stock 8 has 47
        // hidden: 4 + 1 + 47 = 52.
        for (int i = 4; i < 8; i++) assertEquals(i - 3, pile(i).top().rank());
        assertEquals(1, pile(9).size());
        assertEquals(47, pile(8).getHiddenCount());
        // Each label is its pile's top rank plus the pile's step, 1 to 4 for piles 4 to 7: 1 + 1,
        // 2 + 2, 3 + 3, 4 + 4.
        assertEquals("2 4 6 8", labels());

        clearBoard();
        arrange(4, "AC");
        arrange(5, "2C");
        arrange(6, "3C");
        arrange(7, "QC");
        arrange(9, "2H");
        arrange(8, "9S-", "3D-", "5D-");
        assertEquals("Hint: 2♥ → 4", hint());
        tap(card("2H"));
        assertEquals("A♣ 2♥", show(4));
        assertEquals("5♦", show(9)); // the empty waste is refilled
        assertEquals(50, score());
        // Pile 4's label moves from 2 to 3 now that its top is a 2.
        assertEquals("3 4 6 3", labels()); // Q + 4 wraps to 3
        tap(card("5D")); // fits no build pile: to the smallest holding pile
        assertEquals("5♦", show(0));
        // 3♦ fits on Q♣, since 12 + 4 = 16 wraps to 3; the score reaches 100.
        drag(card("3D"), pile(7));
        assertEquals("Q♣ 3♦", show(7));
        assertEquals(100, score());
        // 9♠ goes to the empty holding pile 1.
        drag(card("9S"), pile(1));
        assertEquals("9♠", show(1));
        // Pile 5 wants a 4, so K♦ stays in the waste.
        drag(card("KD"), pile(5));
        assertEquals("K♦", show(9));
        undo("9♠", 9, 100);
        // The undo also puts K♦ back face down on top of the stock.
        assertEquals("K♦-", show(8).substring(show(8).lastIndexOf(' ') + 1));
        tapStock();
        assertEquals("9♠ K♦", show(9));

        clearBoard();
        arrange(4, "AC", "2C", "3C", "4C", "5C", "6C", "7C", "8C", "9C", "10C", "JC", "QC", "KC");
        // Each pile lists its suit in step order, such as 2 4 6 8 10 Q A 3 and on to K for hearts;
        // pile 7's diamonds stop one short, so K♦ closes them.
        arrange(5, "2H", "4H", "6H", "8H", "10H", "QH", "AH", "3H", "5H", "7H", "9H", "JH", "KH");
        arrange(6, "3S", "6S", "9S", "QS", "2S", "5S", "8S", "JS", "AS", "4S", "7S", "10S", "KS");
        arrange(7, "4D", "8D", "QD", "3D", "7D", "JD", "2D", "6D", "10D", "AD", "5D", "9D");
        arrange(9, "KD");
        tap(card("KD"));
        assertEquals("", labels()); // every build pile is closed by its king
        assertTrue(dialogShowing("won"));
    }

    @Test
    public void sixRowGameFillsGapsInSuitOrder() {
        open(SixRowGame.class);
        // The score right after the deal is kept for the redeal check at the end.
        long dealt = score();
        int cards = 0;
        // Only face-up cards count on piles 0 to 53; with the kings on pile 54 they make all 52.
        for (int i = 0; i < 54; i++) cards += pile(i).size() - pile(i).getHiddenCount();
        assertEquals(52, cards + pile(54).size()); // a king dealt last stays on pile 0
        for (Card k : pile(54).cards) assertTrue(k.isKing());

        clearBoard();
        for (String k : new String[]{"KC", "KH", "KS", "KD"}) pile(54).add(card(k));
        String[] suits = {"C", "H", "S", "D"}, ranks = {"A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q"};
        // Pile n + 1 gets the nth card of ace to queen in suit order C H S D, so clubs lie on 1 to
        // 12 and diamonds end on 48; n = 3, the 4♣, is skipped, which leaves pile 4 as the gap.
        for (int n = 0; n < 48; n++) if (n != 3) arrange(n + 1, ranks[n % 12] + suits[n / 12]);
        for (Card c : Table.cards) c.flipUp();
        assertEquals("4♣", show(0));
        // The gap at pile 4 wants the card after the 3♣ on pile 3.
        assertEquals("Hint: 4♣ → 4", hint());
        tap(card("5C")); // no gap takes it
        assertEquals("5♣", show(5));
        drag(card("3C"), pile(53)); // before the 4♣ that follows the gap
        assertEquals("3♣", show(53));
        assertEquals(45 * 25, score());
        click(R.id.btn_undo);
        assertEquals("3♣", show(3));
        drag(card("AC"), pile(49)); // an ace follows any queen
        assertEquals("A♣", show(49));
        click(R.id.btn_undo);
        assertEquals("A♣", show(1));
        tap(card("4C")); // pile 0 plays like every other pile
        assertEquals("4♣", show(4));
        // Filling the gap with 4♣ completes the layout and wins.
        assertTrue(dialogShowing("won"));
        Table.GameActions.redeal(); // the same deal scores as first dealt, the undos' penalty gone
        idle(2000);
        assertEquals(dealt, score());
    }
}

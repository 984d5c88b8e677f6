/*
 * Plays four eight-column games by touch: checks the first deal, then empties the board, puts
 * nearly every card on the foundations and lays out a few named cards. Each test then checks the
 * hint, a refused move, a legal move with its score, undo, and auto-complete leading to the won
 * dialog. rest() builds the foundations, hint() turns the suggested move into text, and won()
 * waits out the auto-complete before looking for the dialog.
 */
package com.selvofen.rmsistemas.cardsgames;

import static org.junit.Assert.*;

import com.selvofen.rmsistemas.cardsgames.classes.Card;
import com.selvofen.rmsistemas.cardsgames.classes.Move;
import com.selvofen.rmsistemas.cardsgames.solitaire.*;

import org.junit.Test;

import java.util.ArrayList;

/**
 * EightColumnGame, EightColumnLayout, TwelveColumnLayout and EightColumnSolitaire played by touch.
 */
public class EightColumnGamesTest extends GameTestBase {

    /**
     * Every card but the kept ones goes face up onto foundation first + its deck and suit.
     */
    private static void rest(int first, String... keep) {
        // Keeps are looked up with card(), so "#2" names pick the second deck.
        ArrayList<Card> kept = new ArrayList<>();
        for (String n : keep) kept.add(card(n));
        for (Card c : Table.cards) {
            if (!kept.contains(c)) {
                // Ids are grouped in thirteens, one block per foundation: with first 8, ids 0–12
                // land on pile 8 and ids 13–25 on pile 9.
                pile(first + c.getId() / 13).add(c);
                c.flipUp();
            }
        }
    }

    private String hint() {
        Move m = screen.hint();
        // Formats the hinted move as card and target pile index, e.g. "Q♦>1".
        return m.getCard() + ">" + m.getTarget().getIndex();
    }

    private void won() {
        // Six seconds lets the auto-complete moves and their animation finish before the dialog is
        // checked.
        idle(6000);
        assertTrue(dialogShowing("won"));
    }

    @Test
    public void eightColumnGame() {
        open(EightColumnGame.class);
        // Each column is dealt one face-down card followed by two face-up ones.
        for (int i = 0; i < 8; i++) assertTrue(show(i).matches("\\S+- \\S+[^-] \\S+[^-]"));
        assertEquals(80, pile(16).size());
        // A stock tap deals one card onto each of the eight columns, so the stock falls from 80 to
        // 72.
        tapStock();
        for (int i = 0; i < 8; i++) assertEquals(4, pile(i).size());
        assertEquals(72, pile(16).size());
        click(R.id.btn_undo);
        // Undo takes back that whole deal: the last column returns to three cards and the stock is
        // all face down again.
        assertEquals(3, pile(7).size());
        for (Card c : pile(16).cards) assertTrue(c.isFaceDown());

        clearBoard();
        rest(8, "JC", "QC", "KC", "JH", "QH", "KH", "QS", "KS", "QD", "KD");
        arrange(0, "KS-", "QD", "JC");
        arrange(1, "KC");
        arrange(2, "JH", "QH");
        arrange(3, "QS");
        arrange(4, "KH");
        arrange(5, "KD");
        arrange(6, "QC");
        long s = score();
        assertEquals("Q♦>1", hint());
        // Dragging the queen of diamonds takes the jack of clubs on it as well, and the king of
        // spades left behind turns face up; the move scores 50.
        drag(card("QD"), pile(1));
        assertEquals("K♠ / K♣ Q♦ J♣", show(0) + " / " + show(1));
        assertEquals(s + 50, score());
        drag(card("QH"), pile(5)); // red on red: refused
        tap(card("JC")); // only a king is offered a foundation; Q♥ matches Q♦ under it: an empty column
        assertEquals("J♣", show(7));
        assertEquals(s + 50, score());
        click(R.id.btn_undo);
        assertEquals("K♣ Q♦ J♣", show(1));
        // Undo puts the jack back, and the score stays at s + 50.
        assertEquals(s + 50, score());
        tap(card("QH")); // every column a run now: auto-complete
        won();
    }

    @Test
    public void eightColumnLayout() {
        open(EightColumnLayout.class);
        for (int i = 0; i < 8; i++) assertTrue(show(i).matches("(\\S+[^-] ){3}\\S+[^-]"));
        // One card starts on pile 17 and 71 stay in the stock.
        assertEquals("1 71", pile(17).size() + " " + pile(16).size());

        clearBoard();
        rest(8, "JC", "QC", "KC", "JH", "QH", "KH", "KS", "KD", "KC#2", "KH#2", "KS#2", "KD#2");
        arrange(0, "KC");
        arrange(1, "KH", "QC", "JC");
        arrange(2, "KS");
        arrange(3, "KD");
        arrange(4, "KC#2");
        arrange(5, "KH#2");
        arrange(6, "KS#2");
        arrange(7, "KD#2");
        arrange(17, "JH");
        long s = score();
        assertEquals("K♣>12", hint());
        drag(card("QC"), pile(0)); // two cards, no empty column: refused
        assertEquals("K♥ Q♣ J♣", show(1));
        tap(card("JC"));
        drag(card("QC"), pile(0));
        assertEquals("K♣ Q♣ / K♥", show(0) + " / " + show(1));
        // The tap and the two-card move together score 45 over s.
        assertEquals(s + 45, score());
        tapStock();
        // The first stock tap turns the queen of hearts onto pile 17 above the jack and leaves the
        // stock empty.
        assertEquals("J♥ Q♥ / ", show(17) + " / " + show(16));
        tapStock();
        assertEquals("J♥ / Q♥-", show(17) + " / " + show(16));
        // Tapping the empty stock turns the queen back face down into it and costs 200 points,
        // from s + 45 to s - 155.
        assertEquals(s - 155, score());
        click(R.id.btn_undo);
        assertEquals("J♥ Q♥ / ", show(17) + " / " + show(16));
        // Here undo also restores the score, back to s + 45.
        assertEquals(s + 45, score());
        tap(card("QH"));
        assertEquals("K♥ Q♥ / J♥", show(1) + " / " + show(17));
        // The queen of hearts goes onto the king of hearts and adds 60.
        assertEquals(s + 105, score());
        tap(card("JH")); // stock and waste empty: auto-complete
        won();
    }

    @Test
    public void twelveColumnLayout() {
        open(TwelveColumnLayout.class);
        long kings = 0;
        for (int i = 0; i < 8; i++) {
            assertEquals(i < 4 ? 7 : 6, pile(i).size());
            assertFalse(show(i).contains("-"));
            // The opening score counts 20 for every column whose bottom card is a king.
            if (pile(i).getCard(0).rank() == 13) kings += 20;
        }
        assertEquals(kings, score());

        clearBoard();
        rest(12, "9C", "TC", "JC", "QC", "KC", "TH", "JH", "QH", "KH", "JS", "QS", "KS", "JD", "QD", "KD");
        arrange(1, "KD");
        arrange(2, "KC");
        arrange(3, "KS");
        arrange(4, "QH");
        arrange(5, "QS");
        arrange(6, "JD", "QD");
        arrange(7, "JC");
        arrange(8, "9C");
        arrange(9, "TC");
        arrange(10, "TH");
        arrange(11, "JS");
        arrange(0, "KH", "QC", "JH");
        long s = score();
        assertEquals("Q♥>2", hint());
        drag(card("QC"), pile(1)); // two cards, no free cell or column: refused
        assertEquals("K♥ Q♣ J♥", show(0));
        tap(card("9C"));
        drag(card("QC"), pile(1));
        // The nine of clubs went to foundation 12, which frees a place, so the queen and jack can
        // move onto the king of diamonds; the pair scores 60 with the tap.
        assertEquals("K♥ / K♦ Q♣ J♥ / 9♣", show(0) + " / " + show(1) + " / " + pile(12).top());
        assertEquals(s + 60, score());
        click(R.id.btn_undo);
        click(R.id.btn_undo);
        // Two undos take back both moves, and the score returns to s.
        assertEquals("K♥ Q♣ J♥ / 9♣", show(0) + " / " + show(8));
        assertEquals(s, score());
        tap(card("9C"));
        tap(card("QD")); // every column a run: auto-complete
        won();
    }

    @Test
    public void twelveColumnCellTakesOneCard() {
        open(TwelveColumnLayout.class);
        clearBoard();
        rest(12, "QC", "KC", "JH", "QH", "KH", "QS", "KS");
        arrange(1, "KC", "QH");
        arrange(2, "QS", "KS");
        arrange(0, "KH", "QC", "JH");
        // Pile 8 takes a single card, so the queen with the jack on it stays where it is and the
        // pile stays empty.
        drag(card("QC"), pile(8));
        assertEquals("K♥ Q♣ J♥ / ", show(0) + " / " + show(8));
    }

    @Test
    public void eightColumnSolitaire() {
        open(EightColumnSolitaire.class);
        // The first deal lays twelve fixed cards on piles 8 to 19; clock() reads them in pile
        // order.
        assertEquals("7♠ 8♦ 9♣ 10♥ J♠ 6♥ Q♦ 5♣ 4♦ 3♠ 2♥ K♣", clock());
        // Each column is dealt five face-up cards.
        for (int i = 0; i < 8; i++) assertTrue(show(i).matches("(\\S+[^-] ){4}\\S+[^-]"));
        assertTrue(pile(20).isEmpty());

        // The seeds stay; the dealt columns go to the (unused) stock pile
        for (int i = 0; i < 8; i++) while (!pile(i).isEmpty()) pile(20).add(pile(i).top());
        arrange(0, "6C", "5D");
        arrange(1, "2C", "AC");
        arrange(2, "9D", "8S", "7H");
        arrange(3, "9S");
        arrange(4, "10D");
        arrange(5, "JD");
        arrange(6, "KD", "3H");
        arrange(7, "QS");
        long s = score();
        // The hint offers the five of diamonds to pile 16.
        assertEquals("5♦>16", hint());
        drag(card("8S"), pile(3)); // two cards, no empty column: refused
        assertEquals("9♦ 8♠ 7♥ / 9♠", show(2) + " / " + show(3));
        tap(card("5D"));
        // The ace of clubs goes onto the king of clubs on pile 19.
        drag(card("AC"), pile(19));
        assertEquals("6♣ / 2♣ / K♣ A♣", show(0) + " / " + show(1) + " / " + show(19));
        assertEquals(s + 100, score());
        click(R.id.btn_undo);
        assertEquals("2♣ A♣", show(1));
        // Each of the two moves is worth 50; undoing the last one leaves s + 50.
        assertEquals(s + 50, score());
        tap(card("3H")); // every column a run: auto-complete
        won();
    }

    private static String clock() {
        StringBuilder b = new StringBuilder();
        // Joins the top-row piles 8 to 19 with single spaces and no leading space.
        for (int i = 8; i < 20; i++) b.append(i > 8 ? " " : "").append(show(i));
        return b.toString();
    }
}

/*
 * Checks the shared rule helpers of `BaseGame` on hand-built piles: whether a run from a given
 * index obeys a suit rule and stops at face-down cards, whether a card may stack on a pile top in
 * a direction (optionally letting K and A wrap), how many cards may move for given free cells and
 * columns, and card matching. A last test opens every game in `GameManager.GAMES` and checks that
 * it deals, lays out and is not won.
 */
package com.selvofen.rmsistemas.cardsgames.solitaire;

import static org.junit.Assert.*;

import com.selvofen.rmsistemas.cardsgames.GameTestBase;
import com.selvofen.rmsistemas.cardsgames.Table;
import com.selvofen.rmsistemas.cardsgames.solitaire.BaseGame.CardMatch;
import com.selvofen.rmsistemas.cardsgames.solitaire.BaseGame.Direction;
import com.selvofen.rmsistemas.cardsgames.solitaire.BaseGame.Rule;
import com.selvofen.rmsistemas.cardsgames.ui.GameManager;

import org.junit.Test;

/**
 * The rule helpers the games rest on, and the hooks reaching every game's own methods.
 */
public class RulesTest extends GameTestBase {

    @Test
    public void runsFollowTheRuleAndStopAtAFaceDownCard() {
        open(Klondike.class);
        BaseGame game = Table.gameState;
        clearBoard();
        arrange(0, "KS", "QH", "JS", "10S");
        // From index 2, JS 10S share a suit; from index 1, QH breaks it. With any suit the whole
        // pile counts, but JS 10S are not alternating colors.
        assertTrue(game.isValidRun(pile(0), 2, Rule.SAME_FAMILY));
        assertFalse(game.isValidRun(pile(0), 1, Rule.SAME_FAMILY));
        assertTrue(game.isValidRun(pile(0), 0, Rule.DOESNT_MATTER));
        assertFalse(game.isValidRun(pile(0), 0, Rule.ALTERNATING_COLOR));
        arrange(1, "9H-", "8S");
        // A run that starts on the face-down 9H is rejected even with no suit rule.
        assertFalse(game.isValidRun(pile(1), 0, Rule.DOESNT_MATTER));
        assertTrue(game.isValidRun(pile(2), 0, Rule.ALTERNATING_COLOR));
        assertTrue(game.canStack(pile(1), card("7D"), Rule.ALTERNATING_COLOR, Direction.DESCENDING));
        assertFalse(game.canStack(pile(1), card("7C"), Rule.ALTERNATING_COLOR, Direction.DESCENDING));
        // Pile 2 was left empty, and the test expects it to accept a card.
        assertTrue(game.canStack(pile(2), card("5C"), Rule.SAME_FAMILY, Direction.ASCENDING));
        arrange(3, "KC");
        assertFalse(game.canStack(pile(3), card("AC"), Rule.SAME_FAMILY, Direction.ASCENDING));
        // The extra `true` lets A go on K ascending and K on A descending.
        assertTrue(game.canStack(pile(3), card("AC"), Rule.SAME_FAMILY, Direction.ASCENDING, true));
        arrange(4, "AD");
        assertTrue(game.canStack(pile(4), card("KD"), Rule.SAME_FAMILY, Direction.DESCENDING, true));
    }

    @Test
    public void movableRunDoublesWithEachEmptyColumnButTheTargetAndSameCardsAreRedundant() {
        open(TwelveColumnLayout.class);
        BaseGame game = Table.gameState;
        clearBoard();
        int[] cells = {8, 9, 10, 11}, columns = {0, 1, 2, 3, 4, 5, 6, 7};
        for (int i = 1; i < 8; i++) arrange(i, new String[]{"3C", "4C", "5C", "6C", "7C", "8C", "9C"}[i - 1]);
        arrange(8, "10C");
        // Column 0 is empty and only cell 8 is taken, and the result is 4.
        assertEquals(4, game.getMaxMovableCards(cells, columns, false));
        pile(12).add(card("9C"));
        // Moving 9C to pile 12 empties column 7 and the count doubles to 8. With the last argument
        // `true` it drops back to 4.
        assertEquals(8, game.getMaxMovableCards(cells, columns, false));
        assertEquals(4, game.getMaxMovableCards(cells, columns, true));
        arrange(1, "8H", "7S");
        arrange(2, "8D");
        assertTrue(game.matches(card("7S"), pile(2), CardMatch.SAME_VALUE_AND_COLOR));
        assertFalse(game.matches(card("7S"), pile(2), CardMatch.SAME_VALUE_AND_FAMILY));
        assertTrue(game.matches(card("7S"), pile(2), CardMatch.SAME_VALUE));
    }

    @Test
    public void everyGameLaysOutDealsAndIsNotWonAtTheStart() {
        for (Class<?> g : GameManager.GAMES) {
            open(g);
            int dealt = 0;
            float maxX = 0;
            for (int i = 0; i < Table.piles.length; i++) {
                // Counts the cards outside the deck pile and the largest pile x, so a game that
                // dealt nothing or placed every pile at x = 0 fails, and the message names the
                // game.
                if (pile(i) != Table.gameState.deck()) dealt += pile(i).size();
                maxX = Math.max(maxX, pile(i).getX());
            }
            assertTrue(g.getSimpleName(), dealt > 0 && maxX > 0);
            assertFalse(g.getSimpleName(), Table.gameState.isWon());
            // Tears down each game's activity before the next one opens.
            controller.pause().stop().destroy();
        }
    }
}

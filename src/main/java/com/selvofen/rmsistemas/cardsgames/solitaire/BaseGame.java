package com.selvofen.rmsistemas.cardsgames.solitaire;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvofen.rmsistemas.cardsgames.Table;
import com.selvofen.rmsistemas.cardsgames.classes.Card;
import com.selvofen.rmsistemas.cardsgames.classes.Move;
import com.selvofen.rmsistemas.cardsgames.classes.Pile;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Base of the games: the piles' roles, the rule helpers and the hooks the program calls.
 */
public abstract class BaseGame {

    public enum Rule {ALTERNATING_COLOR, SAME_FAMILY, DOESNT_MATTER}

    public enum Direction {ASCENDING, DESCENDING}

    public enum CardMatch {SAME_VALUE, SAME_VALUE_AND_COLOR, SAME_VALUE_AND_FAMILY}

    private int deckCount = 1;
    private int pileCount;
    private int rankCount = 13;
    private int[] tableau = {};
    private int[] foundations = {};
    private int[] wastes = {};
    private int[] stocks = {0};
    private int[] reserves = {};
    private int[] spreads = {};
    private int[] suitCounts = {1, 2, 3, 4};
    private int lastIndex = -1;
    private int discardIndex = -1;
    private int redealLimit = -1;
    private int pointStep;
    private int bonusStep;
    private Rule rule = Rule.DOESNT_MATTER;
    private String title = "";
    private String description = "";
    private String deckStyle = Table.Preferences.getDeckStyle();
    private String difficulty = "";
    private SharedPreferences preferences;
    private TextView[] rankLabels = new TextView[0];
    private Move pendingMove;
    private boolean faceUpGame;
    private final ArrayList<Pile> hiddenStocks = new ArrayList<>();

    // ---------------------------------------------------------------
    // Setters of the game constructors
    // ---------------------------------------------------------------

    protected void setDeckCount(int count) {
        deckCount = count;
    }

    public int getDeckCount() {
        return deckCount;
    }

    protected void setPileCount(int count) {
        pileCount = count;
    }

    protected void setRankCount(int count) {
        rankCount = count;
    }

    protected void setTableauPiles(int... indices) {
        tableau = indices;
    }

    protected void setFoundationPiles(int... indices) {
        foundations = indices;
    }

    protected void setWastePiles(int... indices) {
        wastes = indices;
    }

    /**
     * The stock piles; the first is the stock, where the deck lies before the deal.
     */
    protected void setStockPiles(int... indices) {
        stocks = indices;
    }

    /**
     * Reserve piles are dealt from like stock piles.
     */
    protected void setReservePiles(int... indices) {
        reserves = indices;
        setStockPiles(indices);
    }

    protected void setDiscardPile(int index) {
        discardIndex = index;
    }

    /**
     * The last pile of the playing area.
     */
    protected void setRedealPile(int index) {
        lastIndex = index;
    }

    protected void setRedealLimit(int limit) {
        redealLimit = limit;
    }

    /**
     * Per-pile spread: 0 stacked, 1 spread down, 2 fanned right; other values keep the default
     * of the pile's role.
     */
    protected void setSpreads(int... values) {
        spreads = values;
    }

    protected void setColumnOffsets(int... values) {
        setSpreads(values);
        applySpreads();
    }

    protected void setRule(Rule rule) {
        this.rule = rule == null ? Rule.DOESNT_MATTER : rule;
    }

    /**
     * Back to the default rule and the four suits of a deck.
     */
    protected void initRules() {
        setRule(Rule.DOESNT_MATTER);
        setSuitCounts(1, 2, 3, 4);
    }

    /**
     * The suit each of the four suits of a deck plays as, so fewer suits may be in play.
     */
    protected void setSuitCounts(int... suits) {
        suitCounts = suits;
    }

    public int suitFor(int suitIndex) {
        return suitCounts[suitIndex];
    }

    protected void setLabels(String title, String description) {
        this.title = title;
        this.description = description;
    }

    protected void setDeckStyle(String style) {
        deckStyle = style;
    }

    public String getDeckStyle() {
        return deckStyle;
    }

    protected void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    protected void setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    protected void setPointStep(int step) {
        pointStep = step;
    }

    protected void setBonusStep(int step) {
        bonusStep = step;
    }

    public int getBonusStep() {
        return bonusStep;
    }

    public int getRedealPenalty() {
        return 25;
    }

    // ---------------------------------------------------------------
    // Piles
    // ---------------------------------------------------------------

    /**
     * Makes the game's piles on the game screen's board.
     */
    public void createPiles() {
        for (Pile pile : Table.piles) Table.manager.board.removeView(pile.view);
        // Without a pile count, the piles are those the roles name
        int count = pileCount;
        for (int[] role : new int[][]{tableau, foundations, wastes, stocks, reserves}) {
            for (int i : role) count = Math.max(count, i + 1);
        }
        Table.piles = new Pile[count];
        for (int i = 0; i < count; i++) {
            Table.piles[i] = new Pile(Table.manager, Table.manager, i);
            Table.manager.board.addView(Table.piles[i].view);
        }
        applySpreads();
    }

    private void applySpreads() {
        for (int i = 0; i < spreads.length && i < Table.piles.length; i++) {
            if (spreads[i] >= 0 && spreads[i] <= 2) Table.piles[i].setStyle(spreads[i]);
        }
    }

    /**
     * Every card back on the deck, face down, in the order it lies.
     */
    protected void clearPiles() {
        for (Pile pile : Table.piles) {
            if (pile == deck()) continue;
            while (!pile.isEmpty()) {
                Card card = pile.cards.get(0);
                deck().add(card);
                card.faceDown();
            }
        }
    }

    public boolean isTableau(int index) {
        for (int i : tableau) if (i == index) return true;
        return false;
    }

    /**
     * The tableau piles, or every pile of the playing area when the game names no tableau.
     */
    private ArrayList<Pile> playingPiles() {
        ArrayList<Pile> playing = new ArrayList<>();
        for (int i = 0; i <= getLastIndex(); i++) {
            if (tableau.length == 0 || isTableau(i)) playing.add(Table.piles[i]);
        }
        return playing;
    }

    public boolean isWaste(int index) {
        for (int i : wastes) if (i == index) return true;
        return false;
    }

    /**
     * Cards show their face on foundations and wastes and in a game played face up; the waste
     * turned back onto a hidden stock lies face down.
     */
    public void turnOnLanding(Card card, Pile from, Pile to) {
        int i = to.getIndex();
        if (faceUpGame || isFoundation(i) || isWaste(i)) card.flipUp();
        else if (isHiddenStock(to) && from != null && isWaste(from.getIndex())) card.faceDown();
    }

    /**
     * A game that turns no card of its playing piles in its deal is played face up.
     */
    public void checkFaceUpGame() {
        boolean any = false, anyUp = false;
        for (Pile pile : playingPiles()) {
            for (Card card : pile.cards) {
                any = true;
                anyUp |= card.isFaceUp();
            }
        }
        faceUpGame = any && !anyUp;
        if (faceUpGame) for (Card card : Table.cards) card.flipUp();
        hiddenStocks.clear();
        for (int i : stocks) {
            if (!Table.piles[i].isEmpty() && Table.piles[i].top().isFaceDown()) hiddenStocks.add(Table.piles[i]);
        }
    }

    /**
     * A stock pile whose cards lay face down after the deal: cards go back to it face down.
     */
    public boolean isHiddenStock(Pile pile) {
        return hiddenStocks.contains(pile);
    }

    public boolean isFoundation(int index) {
        for (int i : foundations) if (i == index) return true;
        return false;
    }

    public Pile getStock() {
        return Table.piles[stocks[0]];
    }

    public Pile stock() {
        return getStock();
    }

    public Pile deck() {
        return getStock();
    }

    public Pile getDeck() {
        return getStock();
    }

    public Pile getWaste() {
        return Table.piles[wastes[0]];
    }

    public Pile waste() {
        return getWaste();
    }

    public Pile getFoundation() {
        return Table.piles[foundations[0]];
    }

    public Pile getReserve() {
        return Table.piles[reserves[0]];
    }

    public Pile getDiscard() {
        return Table.piles[discardIndex];
    }

    public int getLastTableauIndex() {
        return tableau[tableau.length - 1];
    }

    public int getLastIndex() {
        return lastIndex >= 0 ? lastIndex : getLastTableauIndex();
    }

    public int emptyCount() {
        int count = 0;
        for (int i : tableau) if (Table.piles[i].isEmpty()) count++;
        return count;
    }

    /**
     * Whether the stock or a waste pile still holds cards.
     */
    public boolean hasMoves() {
        for (int i : stocks) if (!Table.piles[i].isEmpty()) return true;
        for (int i : wastes) if (!Table.piles[i].isEmpty()) return true;
        return false;
    }

    /**
     * A tableau pile can hold a king at its base.
     */
    protected boolean canHoldKing(int index) {
        return isTableau(index);
    }

    // ---------------------------------------------------------------
    // Layout helpers
    // ---------------------------------------------------------------

    private void setSize(int width) {
        Card.setSize(width, width * 3 / 2);
        for (Pile pile : Table.piles) pile.setSize();
    }

    /**
     * Card size from the board width: so many cards across in portrait or in landscape.
     */
    protected void computeCardSize(RelativeLayout layout, boolean landscape, int portraitCount, int landscapeCount) {
        setSize(layout.getWidth() / (landscape ? landscapeCount : portraitCount));
    }

    /**
     * Card size that fits so many cards across and down the board.
     */
    protected void setCardSize(RelativeLayout layout, int across, int down) {
        setSize(Math.min(layout.getWidth() / across, layout.getHeight() * 2 / 3 / down));
    }

    /**
     * Gap between piles when so many cards and gaps share the board width.
     */
    protected int horizontalSpacing(RelativeLayout layout, int cards, int gaps) {
        return (layout.getWidth() - cards * Card.WIDTH) / gaps;
    }

    protected int verticalSpacing(RelativeLayout layout, int cards, int gaps) {
        return (layout.getHeight() - cards * Card.HEIGHT) / gaps;
    }

    /**
     * A row of labels, one for each of the first piles, that tell the rank each pile wants.
     */
    protected void addPileRow(int count, int width, RelativeLayout layout, Context context) {
        for (TextView label : rankLabels) layout.removeView(label);
        rankLabels = new TextView[count];
        for (int i = 0; i < count; i++) {
            rankLabels[i] = new TextView(context);
            rankLabels[i].setWidth(width);
            layout.addView(rankLabels[i]);
        }
    }

    protected void layoutPile(int i, Pile pile) {
        rankLabels[i].setX(pile.getX());
        rankLabels[i].setY(pile.getBottomY());
    }

    protected void setRankLabel(int i, String text) {
        rankLabels[i].setText(text);
    }

    // ---------------------------------------------------------------
    // Rule helpers
    // ---------------------------------------------------------------

    /**
     * Whether card may lie on below: one rank lower (or higher), by the rule's colours or suits;
     * with wrap the ace and the highest rank join.
     */
    private boolean follows(Card below, Card card, Rule rule, Direction direction, boolean wrap) {
        int step = direction == Direction.DESCENDING ? -1 : 1;
        boolean rankOk = card.rank() == below.rank() + step
                || (wrap && card.rank() == (direction == Direction.DESCENDING ? rankCount : 1)
                && below.rank() == (direction == Direction.DESCENDING ? 1 : rankCount));
        if (rule == Rule.ALTERNATING_COLOR) return rankOk && card.isRed() != below.isRed();
        if (rule == Rule.SAME_FAMILY) return rankOk && card.suit() == below.suit();
        return rankOk;
    }

    /**
     * Whether the card may go on the pile's top card; any card goes on an empty pile.
     */
    public boolean canStack(Pile pile, Card card, Rule rule, Direction direction, boolean wrap) {
        return pile.isEmpty() || follows(pile.top(), card, rule, direction, wrap);
    }

    public boolean canStack(Pile pile, Card card, Rule rule, Direction direction) {
        return canStack(pile, card, rule, direction, false);
    }

    /**
     * Whether the cards from index up to the top are face up and go down one rank at a time.
     */
    public boolean isValidRun(Pile pile, int index, Rule rule) {
        for (int i = index; i < pile.size(); i++) {
            if (!pile.getCard(i).isFaceUp()) return false;
            if (i > index && !follows(pile.getCard(i - 1), pile.getCard(i), rule, Direction.DESCENDING, false)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the card under the given card matches the pile's top card, so that moving it there
     * changes nothing.
     */
    protected boolean matches(Card card, Pile pile, CardMatch match) {
        int position = card.getPosition();
        if (position <= 0 || pile.isEmpty()) return false;
        Card below = card.getPile().getCard(position - 1);
        Card top = pile.top();
        if (!below.isFaceUp() || below.rank() != top.rank()) return false;
        if (match == CardMatch.SAME_VALUE_AND_COLOR) return below.isRed() == top.isRed();
        if (match == CardMatch.SAME_VALUE_AND_FAMILY) return below.suit() == top.suit();
        return true;
    }

    /**
     * Longest run that may move at once: one more than the free cells, doubled for each empty
     * column other than the target.
     */
    protected int getMaxMovableCards(int[] cells, int[] columns, boolean toEmpty) {
        int free = 0, empty = toEmpty ? -1 : 0;
        for (int i : cells) if (Table.piles[i].isEmpty()) free++;
        for (int i : columns) if (Table.piles[i].isEmpty()) empty++;
        return (free + 1) << Math.max(empty, 0);
    }

    /**
     * Any run of the rule that may go to another tableau pile, or null.
     */
    protected Move findFallbackMove(Rule rule) {
        for (int i : tableau) {
            Pile pile = Table.piles[i];
            for (int j = 0; j < pile.size(); j++) {
                if (!isValidRun(pile, j, rule)) continue;
                for (int k : tableau) {
                    if (k != i && !(j == 0 && Table.piles[k].isEmpty()) && canDrop(Table.piles[k], pile.getCard(j))) {
                        return new Move(pile.getCard(j), Table.piles[k]);
                    }
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------
    // Hooks: layout and deal
    // ---------------------------------------------------------------

    public void layoutCards(RelativeLayout layout, boolean landscape, Context context) {
    }

    public void dealCards() {
    }

    /**
     * Mixes the cards of the playing piles; each pile keeps its size and its face-up places.
     */
    public void mixCards() {
        ArrayList<Pile> playing = playingPiles();
        ArrayList<Card> mixed = new ArrayList<>();
        ArrayList<Boolean> up = new ArrayList<>();
        int[] sizes = new int[playing.size()];
        for (int i = 0; i < sizes.length; i++) {
            for (Card card : playing.get(i).cards) up.add(card.isFaceUp());
            mixed.addAll(playing.get(i).cards);
            sizes[i] = playing.get(i).size();
            playing.get(i).cards.clear();
        }
        Collections.shuffle(mixed, Table.random);
        int n = 0;
        for (int i = 0; i < sizes.length; i++) {
            Pile pile = playing.get(i);
            for (int j = 0; j < sizes[i]; j++, n++) {
                Table.moveCard(mixed.get(n), pile, 2);
                mixed.get(n).setFaceUp(up.get(n));
            }
        }
        Table.history.clear();
        afterMove();
        Table.GameActions.refresh();
    }

    // ---------------------------------------------------------------
    // Hooks: the stock
    // ---------------------------------------------------------------

    public boolean isTouched(float x, float y) {
        // A stock that is also a playing pile holds cards to play, not to deal
        for (int i : stocks) if (!playingPiles().contains(Table.piles[i]) && Table.piles[i].contains(x, y)) return true;
        return false;
    }

    /**
     * Touches the stock as one undo step: 0 nothing happened, 1 cards were dealt, 2 the waste
     * went back to the stock.
     */
    public int moveStatus() {
        Table.history.startMove();
        return drawCards();
    }

    public int drawCards() {
        return 0;
    }

    // ---------------------------------------------------------------
    // Hooks: the win and auto-complete
    // ---------------------------------------------------------------

    public boolean isWon() {
        for (int i : tableau) if (!Table.piles[i].isEmpty()) return false;
        return true;
    }

    public boolean canAutoComplete() {
        return false;
    }

    /**
     * The next auto-complete move, kept until completePending plays it.
     */
    public Move nextMove() {
        Move move = findSimpleMove();
        pendingMove = move != null ? move : findFoundationMove();
        return pendingMove;
    }

    public void completePending() {
        Move move = pendingMove;
        pendingMove = null;
        if (move != null && move.getCard().getPile() != move.getTarget()) {
            Table.manager.play(move.getCard(), move.getTarget());
        }
    }

    public Move findSimpleMove() {
        return null;
    }

    public Move findFoundationMove() {
        return null;
    }

    // ---------------------------------------------------------------
    // Hooks: moves
    // ---------------------------------------------------------------

    public Move findMove(ArrayList<Card> excluded) {
        return null;
    }

    /**
     * Whether the card (with the cards above it) may be picked up.
     */
    public boolean canPickUp(Card card) {
        return isValidCard(card) && isMovable(card);
    }

    /**
     * Whether a picked-up card may also be dragged; tapped cards skip this test.
     */
    public boolean canDrag(Card card) {
        return canPickUp(card) && canDragCard(card);
    }

    protected boolean canDragCard(Card card) {
        return !isInFoundation(card) && isValidRun(card.getPile(), card.getPosition(), rule);
    }

    protected boolean isValidCard(Card card) {
        return card.isFaceUp();
    }

    /**
     * Whether the card lies where it may no longer be dragged from; no pile is so by default.
     */
    protected boolean isInFoundation(Card card) {
        return false;
    }

    public boolean isMovable(Card card) {
        return true;
    }

    public boolean canDrop(Pile pile, Card card) {
        return false;
    }

    public Pile findDestination(Card card) {
        return null;
    }

    public int scoreMove(ArrayList<Card> cards, int[] from, int[] to, boolean undo) {
        return 0;
    }

    public void afterMove() {
    }

    // ---------------------------------------------------------------
    // Hooks: state, saving and records
    // ---------------------------------------------------------------

    public void resetState() {
        pendingMove = null;
        faceUpGame = false;
    }

    /**
     * After each deal, once a restored game's saved cards are back in place.
     */
    public void loadSettings() {
    }

    public void afterUndo() {
    }

    public void saveProgress() {
    }

    /**
     * Shows the game's record line; false when the game keeps none.
     */
    public boolean showStats(Resources res, TextView label, TextView score) {
        return false;
    }

    public void resetLongestRun() {
    }

    public void updateTimer() {
    }

    public boolean isTimerPaused(long now) {
        return false;
    }

    public boolean isCompleted() {
        return false;
    }
}

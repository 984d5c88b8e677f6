/*
 * Holds the game-wide static state (piles, cards, the current game, seed, random source and
 * services) and the operations every game shares. All card moves funnel into moveCard, which
 * records undo entries in History when the mode is 3 and then asks the current game to react to
 * the landing. History groups these entries into steps, and undo puts each step's cards, faces and
 * score back. Preferences wraps the default SharedPreferences, so prepareContext must run before
 * any of its methods. GameActions deals, saves and restores games through a seed-and-piles string,
 * and GameTimer keeps the elapsed seconds that the saved game carries.
 */
package com.selvofen.rmsistemas.cardsgames;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.selvofen.rmsistemas.cardsgames.classes.Card;
import com.selvofen.rmsistemas.cardsgames.classes.Pile;
import com.selvofen.rmsistemas.cardsgames.core.AutoMove;
import com.selvofen.rmsistemas.cardsgames.core.CardAnimator;
import com.selvofen.rmsistemas.cardsgames.core.Score;
import com.selvofen.rmsistemas.cardsgames.core.Settings;
import com.selvofen.rmsistemas.cardsgames.handlers.TimerHandler;
import com.selvofen.rmsistemas.cardsgames.solitaire.BaseGame;
import com.selvofen.rmsistemas.cardsgames.ui.GameManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * State of the table shared by every part of the game: cards, piles, the current game and the
 * services around it.
 */
public class Table {

    /**
     * Both start as empty arrays, so the loops over them in refreshBoard, start and saveGame do
     * nothing until the arrays are replaced.
     */
    public static Pile[] piles = new Pile[0];
    public static Card[] cards = new Card[0];
    public static BaseGame gameState;
    public static String gameName = "";
    /**
     * Replaced by new Random(seed) on every deal in GameActions.start, so the shuffle can be
     * repeated from the seed alone.
     */
    public static Random random = new Random();
    /**
     * Seed of the current deal. redeal reuses it, and saveGame writes it as the first field of the
     * saved string.
     */
    public static long seed;
    /**
     * restoring is true only inside GameActions.start while a saved game is being dealt and
     * loaded.
     */
    public static boolean paused, restoring;
    public static int pendingCount;
    public static GameManager manager;
    public static CardAnimator animator;
    public static AutoMove autoMove;
    public static Score scoreStore;
    /**
     * A single history for the process, cleared on every deal.
     */
    public static final History history = new History();
    public static final Preferences preferences = new Preferences();

    /**
     * Set only by prepareContext. Every Preferences read and write goes through it, so they throw
     * NullPointerException before that call.
     */
    private static SharedPreferences sharedPreferences;

    public static void prepareContext(Context context) {
        // Taken from the application context, so the stored reference is not tied to the context
        // that was passed in.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static void showDialog(String message, Context context) {
        // The OK button has a null listener, so it only closes the dialog.
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    public static int min(int a, int b) {
        return Math.min(a, b);
    }

    public static int max(int a, int b) {
        return Math.max(a, b);
    }

    // ---------------------------------------------------------------
    // Card moves. Mode 3 (and a call with no mode) records the move for undo; mode 2 does not.
    // ---------------------------------------------------------------

    public static void moveCard(Card card, Pile pile, int mode) {
        // Recorded before the card moves, so the entry keeps the card's place and face on the old
        // pile. Any mode other than 3 skips the record, which is how placeCards avoids recording
        // each card twice.
        if (mode == 3) history.record(card, card.getPile());
        // from is read before add gives the card its new pile, and settle then clears the card's
        // locked flag.
        Pile from = card.getPile();
        pile.add(card);
        card.settle();
        // The game hook gets both the old and the new pile after the move, and only then does the
        // target redraw.
        gameState.turnOnLanding(card, from, pile);
        pile.refresh();
    }

    public static void moveCard(Card card, Pile pile) {
        // The overloads without a mode all pass 3, so they always record.
        moveCard(card, pile, 3);
    }

    public static void moveCardTo(Card card, Pile pile, int mode) {
        moveCard(card, pile, mode);
    }

    public static void moveCardTo(Card card, Pile pile) {
        moveCard(card, pile, 3);
    }

    /**
     * This overload moves a single card. The List overload below moves several cards as one group.
     */
    public static void moveCards(Card card, Pile pile, int mode) {
        moveCard(card, pile, mode);
    }

    public static void dealCard(Card card, Pile pile, int mode) {
        moveCard(card, pile, mode);
    }

    public static void dealTo(Card card, Pile pile, int mode) {
        moveCard(card, pile, mode);
    }

    public static void transfer(Card card, Pile pile) {
        moveCard(card, pile, 3);
    }

    /**
     * Draws a card from the stock face up.
     */
    public static void drawCard(Card card, Pile pile) {
        // The record is taken while the card still has its stock face, so undo turns it face down
        // again.
        moveCard(card, pile, 3);
        card.flipUp();
    }

    public static void moveCards(List<Card> list, Pile pile, int mode) {
        // Builds one target per card, all the same pile, so placeCards can pair card i with target
        // i. For example, three cards sent to pile P give targets [P, P, P].
        ArrayList<Pile> targets = new ArrayList<>();
        for (Card card : list) targets.add(pile);
        placeCards(list, targets, mode);
    }

    public static void placeCards(List<Card> list, Pile pile, int mode) {
        moveCards(list, pile, mode);
    }

    /**
     * Card i goes to pile i, all as one recorded group in mode 3.
     */
    public static void placeCards(List<Card> list, List<Pile> targets, int mode) {
        // A copy is taken first, so changes the moves make to the list that was passed in do not
        // disturb the loop or the record.
        ArrayList<Card> moving = new ArrayList<>(list);
        if (mode == 3) {
            ArrayList<Pile> from = new ArrayList<>();
            for (Card card : moving) from.add(card.getPile());
            // All cards go into one group with their piles, recorded before anything moves, so
            // undo puts them back together at their old places.
            history.record(moving, from);
        }
        for (int i = 0; i < moving.size(); i++) {
            // Mode 2 stops moveCard from recording each card again. targets must have at least as
            // many entries as the list, or get throws.
            moveCard(moving.get(i), targets.get(i), 2);
        }
    }

    public static void stackCards(List<Card> list, List<Pile> targets, int mode) {
        placeCards(list, targets, mode);
    }

    public static void transfer(List<Card> list, List<Pile> targets, int mode) {
        placeCards(list, targets, mode);
    }

    public static void recordMove(List<Card> list, List<Pile> targets, int mode) {
        placeCards(list, targets, mode);
    }

    // ---------------------------------------------------------------
    // Move history for undo: steps of groups of (card, pile it came from, place there, face up)
    // ---------------------------------------------------------------

    public static class History {
        /**
         * One card's undo record: the pile, the face and the place on that pile, all read when the
         * entry is built.
         */
        static class Entry {
            final Card card;
            final Pile from;
            final boolean faceUp;
            final int position; // on the pile it came from; -1 when recorded after it moved

            Entry(Card card, Pile from) {
                this.card = card;
                this.from = from;
                this.faceUp = card.isFaceUp();
                this.position = from.indexOf(card);
            }

            boolean changesNothing() {
                // True when the card already sits on its old pile with its old face, and at its
                // old place if one was recorded. Such an entry has nothing left to undo.
                return card.getPile() == from && card.isFaceUp() == faceUp && (position < 0 || from.indexOf(card) == position);
            }
        }

        static class Step {
            final ArrayList<ArrayList<Entry>> groups = new ArrayList<>();
            /**
             * The score as it was when the step opened. undo restores it after the score hook has
             * run.
             */
            final long score = scoreStore.getScore();

            /**
             * A step with no groups also counts as changing nothing, so undo discards it.
             */
            boolean changesNothing() {
                for (ArrayList<Entry> group : groups) {
                    for (Entry entry : group) if (!entry.changesNothing()) return false;
                }
                return true;
            }
        }

        final ArrayList<Step> steps = new ArrayList<>();

        public void clear() {
            steps.clear();
        }

        /**
         * Opens a new undo step; the moves recorded until the next one are undone together.
         */
        public void startMove() {
            // An open step that is still empty is reused, so repeated calls with no moves between
            // them add no blank steps.
            if (!steps.isEmpty() && steps.get(steps.size() - 1).groups.isEmpty()) return;
            steps.add(new Step());
            // Once there are more than Settings.historySize steps the oldest is dropped, so undo
            // reaches back at most that many steps.
            if (steps.size() > Settings.historySize) steps.remove(0);
        }

        private void add(ArrayList<Entry> group) {
            // A record made before any startMove opens a step of its own.
            if (steps.isEmpty()) startMove();
            steps.get(steps.size() - 1).groups.add(group);
        }

        /**
         * Records cards with the pile each comes from: before they move (each goes back to its
         * place there), or after, newest first (each goes back on top, in list order).
         */
        public void record(List<Card> list, List<Pile> from) {
            ArrayList<Entry> group = new ArrayList<>();
            // from must hold one pile for each card in list, in the same order.
            for (int i = 0; i < list.size(); i++) group.add(new Entry(list.get(i), from.get(i)));
            add(group);
        }

        public void record(Card card, Pile from) {
            ArrayList<Card> list = new ArrayList<>();
            ArrayList<Pile> piles = new ArrayList<>();
            list.add(card);
            piles.add(from);
            record(list, piles);
        }

        /**
         * Records the cards of a pile that is about to be emptied.
         */
        public void recordAll(List<Card> list) {
            ArrayList<Pile> from = new ArrayList<>();
            for (Card card : list) from.add(card.getPile());
            // A copy is recorded, so later changes to the caller's list do not alter the entries.
            record(new ArrayList<>(list), from);
        }

        /**
         * Puts the last step back: its cards to their places (lowest places first), their faces
         * (face down on a hidden stock) and the score; a step that would change nothing, as a move
         * a later step already put back, is dropped. Returns false when there is nothing to undo.
         */
        public boolean undo() {
            while (!steps.isEmpty() && steps.get(steps.size() - 1).changesNothing()) {
                steps.remove(steps.size() - 1);
            }
            if (steps.isEmpty()) return false;
            Step step = steps.remove(steps.size() - 1);
            ArrayList<Card> moved = new ArrayList<>();
            ArrayList<Integer> from = new ArrayList<>(), to = new ArrayList<>();
            // Groups are undone newest first, but each group's cards are inserted at the front of
            // the lists, so moved ends up in the order the groups were recorded. For example,
            // groups [a] then [b, c] give [b, c] after the second group and [a, b, c] after the
            // first.
            for (int g = step.groups.size() - 1; g >= 0; g--) {
                ArrayList<Entry> group = new ArrayList<>(step.groups.get(g));
                // Lowest recorded place first, so each reinsertion happens before the higher
                // places are filled and every card lands at its old index. Entries with a negative
                // place sort first and stay where add puts them.
                group.sort((a, b) -> a.position - b.position);
                int at = 0; // the score hook reads the step's cards in the order they moved
                for (Entry entry : group) {
                    moved.add(at, entry.card);
                    from.add(at, entry.from.getIndex());
                    // to is read before the card is put back, so it holds the pile the step had
                    // moved the card to.
                    to.add(at++, entry.card.getPileIndex());
                    entry.from.add(entry.card);
                    if (entry.position >= 0) {
                        // Moves the pile's last card to the recorded place. The Math.min argument
                        // is computed before remove runs. With 5 cards after the add and place 2,
                        // it gives min(2, 4) = 2. A place past the top, such as 7, gives 4, which
                        // is still a valid index for add once the pile is back to 4 cards.
                        entry.from.cards.add(Math.min(entry.position, entry.from.size() - 1), entry.from.cards.remove(entry.from.size() - 1));
                    }
                    // A card returned to a pile the game treats as a hidden stock is always face
                    // down, whatever face it had before.
                    entry.card.setFaceUp(entry.faceUp && !gameState.isHiddenStock(entry.from));
                }
            }
            // Plain arrays for scoreMove, kept in the same order as moved.
            int[] fromIndices = new int[from.size()], toIndices = new int[to.size()];
            for (int i = 0; i < fromIndices.length; i++) {
                fromIndices[i] = from.get(i);
                toIndices[i] = to.get(i);
            }
            gameState.scoreMove(moved, fromIndices, toIndices, true);
            // Replaces whatever score the hook left with the score saved when the step opened.
            scoreStore.set(step.score);
            return true;
        }
    }

    // ---------------------------------------------------------------
    // Preferences: the settings screen's values and the games' saved values
    // ---------------------------------------------------------------

    public static class Preferences {

        public static SharedPreferences getPreferences() {
            return sharedPreferences;
        }

        private static String get(String key, String def) {
            return sharedPreferences.getString(key, def);
        }

        private static boolean flag(String key, boolean def) {
            return sharedPreferences.getBoolean(key, def);
        }

        private static void put(String key, Object value) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Booleans and Longs keep their own types. Anything else, ints included, is stored as
            // its string, which is why the int getters read strings and parse them. For example,
            // setLongestRun(12) stores "12".
            if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
            else if (value instanceof Long) editor.putLong(key, (Long) value);
            else editor.putString(key, String.valueOf(value));
            // apply updates the in-memory values at once and writes to disk in the background, so
            // a get right after this sees the new value.
            editor.apply();
        }

        // A deal setting keeps the value it had at the last deal until the next one
        private static String dealValue(String key, String def) {
            // The active_ copy wins. Without one, the settings-screen value or def is used. For
            // example, if difficulty is changed to 3 on the screen after a deal that activated 1,
            // it still reads 1 until prepareDeal runs.
            return get("active_" + key, get(key, def));
        }

        private static void activate(String key, String def) {
            // Copies the screen value, or def if none is stored, into the active_ key that
            // dealValue reads.
            put("active_" + key, get(key, def));
        }

        /**
         * Takes the deal settings chosen on the settings screen into use for the new deal.
         */
        public static void prepareDeal() {
            activate("difficulty", "1");
            activate("rule_mode", "default");
            activate("draw_count", "1");
            activate("extra_cards", "13");
        }

        public static void updateDrawMode(int gameIndex) {
            // Each game index keeps its own draw-mode key, so updating one game leaves the others
            // as they were.
            activate("draw_mode_" + gameIndex, "1");
        }

        public static String getDrawMode(int gameIndex) {
            return dealValue("draw_mode_" + gameIndex, "1");
        }

        public static String getDrawCount() {
            return dealValue("draw_count", "1");
        }

        public static String getDifficulty() {
            return dealValue("difficulty", "1");
        }

        public static String getRuleMode() {
            return dealValue("rule_mode", "default");
        }

        public static int getExtraCards() {
            // parseInt throws NumberFormatException if the stored value is not an integer.
            return Integer.parseInt(dealValue("extra_cards", "13"));
        }

        public static String getRedealMode() {
            return get("redeal_mode", "0");
        }

        public static String getDeckStyle() {
            return get("deck_style", "0");
        }

        public static boolean isWrapAroundAllowed() {
            return flag("wrap_around", false);
        }

        public static boolean isAutoCollect() {
            return flag("auto_collect", true);
        }

        public static boolean isAutoMove() {
            return flag("auto_move", true);
        }

        public static float getAnimationSpeed() {
            return Float.parseFloat(get("animation_speed", "2"));
        }

        public static boolean isTimerHidden() {
            return flag("hide_timer", false);
        }

        public static boolean isMusicEnabled() {
            return flag("music_enabled", false);
        }

        public static String getMusicTrack() {
            return get("music_track", "1");
        }

        public static int getMusicVolume() {
            return Integer.parseInt(get("music_volume", "50"));
        }

        public static boolean isShowDialog(String name) {
            // The key is built from name, so isShowDialog("newgame") reads the same key that
            // setShowNewGameDialog writes.
            return flag("show_" + name + "_dialog", true);
        }

        public static void setShowNewGameDialog(boolean show) {
            put("show_newgame_dialog", show);
        }

        public static void setShowRedealDialog(boolean show) {
            put("show_redeal_dialog", show);
        }

        public static void setShowMixCardsDialog(boolean show) {
            put("show_mixcards_dialog", show);
        }

        /**
         * Cards may go to the foundations while the game is not over.
         */
        public static boolean foundationMovesAllowed() {
            return !GameActions.isGameOver();
        }

        // Records of the current game
        public static int getLongestRun() {
            // Keyed by gameName, so each game keeps its own longest run, and gameName must be set
            // before reading or writing it.
            return Integer.parseInt(get("longest_run_" + gameName, "0"));
        }

        public static void setLongestRun(int run) {
            put("longest_run_" + gameName, run);
        }

        public static int getSavedStreak() {
            return Integer.parseInt(get("saved_streak", "0"));
        }

        public static void saveStreak(int streak) {
            put("saved_streak", streak);
        }

        public static int getSavedRunLength() {
            return Integer.parseInt(get("saved_run_length", "0"));
        }

        public static void saveRunLength(int run) {
            put("saved_run_length", run);
        }

        // The timed game's clock
        public static int getBaseTime() {
            return Integer.parseInt(get("base_time", "300"));
        }

        public static int getPointValue() {
            return Integer.parseInt(get("point_value", "10"));
        }

        public static boolean wasRunning() {
            return flag("timed_running", false);
        }

        public static void setRunning(boolean running) {
            put("timed_running", running);
        }

        public static boolean hasCompleted() {
            return flag("timed_completed", false);
        }

        public static void setCompleted(boolean completed) {
            put("timed_completed", completed);
        }

        public static long getSavedTime() {
            // Read with getLong to match setSavedTime, whose boxed Long takes put's putLong
            // branch.
            return sharedPreferences.getLong("timed_saved_time", 0);
        }

        public static void setSavedTime(long time) {
            put("timed_saved_time", time);
        }

        public static void setStartMillis(long millis) {
            put("timed_start", millis);
        }

        public static long getSavedElapsed() {
            return sharedPreferences.getLong("saved_elapsed", 0);
        }

        public static void setSavedElapsed(long elapsed) {
            put("saved_elapsed", elapsed);
        }

        // The saved game of the current game
        public static String getSavedGame() {
            // Keyed by gameName. An empty string means there is no saved game, which is what
            // hasSavedGame tests.
            return get("saved_game_" + gameName, "");
        }

        public static void setSavedGame(String state) {
            put("saved_game_" + gameName, state);
        }
    }

    // ---------------------------------------------------------------
    // Game actions
    // ---------------------------------------------------------------

    public static class GameActions {

        /**
         * True from the start of the deal animation until endDeal. saveGame does nothing while it
         * is set.
         */
        private static boolean dealing;

        public static boolean isBusy() {
            return dealing;
        }

        public static boolean isGameOver() {
            // Over when either the manager has marked a win or the game reports completion. Both
            // are null-checked, so this works before a game is set up.
            return (manager != null && manager.won) || (gameState != null && gameState.isCompleted());
        }

        public static void newGame() {
            // A nanoTime seed gives a fresh deal on each call, whereas redeal reuses the stored
            // seed.
            start(System.nanoTime(), false);
        }

        /**
         * Deals the same cards again.
         */
        public static void redeal() {
            start(seed, false);
        }

        public static void reset() {
            scoreStore.set(0);
        }

        /**
         * Gathers the cards into the deck, shuffles them with the seed, lays out and deals. A
         * restored game is dealt with its own seed and then put back as it was saved.
         */
        static void start(long newSeed, boolean restore) {
            // Auto-play is stopped before any state changes, so no automatic move acts on cards
            // while they are being gathered.
            if (autoMove != null) autoMove.stop();
            seed = newSeed;
            // Reseeding before the shuffle is what makes the same seed produce the same deal.
            random = new Random(seed);
            restoring = restore;
            manager.won = false;
            history.clear();
            reset();
            GameTimer.clear();
            // Only a fresh deal zeroes the saved elapsed time. A restore keeps it so that load can
            // read it.
            if (!restore) Preferences.setSavedElapsed(0);
            // Every card goes back to the deck pile face down and unlocked.
            for (Card card : cards) card.reset();
            // Sorting by id gives the shuffle the same starting order on every deal. Without it,
            // the result would depend on where the previous game left each card.
            java.util.Collections.sort(gameState.deck().cards, (a, b) -> a.getId() - b.getId());
            Card.shuffle();
            gameState.resetState();
            gameState.layoutCards(manager.board, manager.isLandscape(), manager);
            gameState.dealCards();
            gameState.checkFaceUpGame();
            if (restore) {
                // The deal runs even on a restore. load then moves every listed card to its saved
                // pile and face, and show checks whether the saved game was already won.
                load(Preferences.getSavedGame());
                show();
            } else {
                gameState.saveProgress();
            }
            gameState.loadSettings();
            // restoring is cleared before the board refresh and the deal animation.
            restoring = false;
            refreshBoard(false);
            // dealing is set just before the animation starts, and endDeal clears it.
            dealing = true;
            animator.dealAllCards();
        }

        /**
         * Ends the deal intro: cards to their piles and the clock running.
         */
        public static void endDeal() {
            dealing = false;
            refreshBoard(false);
            // The clock does not start for a game that is already over, such as a restored game
            // that was won.
            if (!isGameOver()) GameTimer.start();
        }

        public static void mixCards() {
            gameState.mixCards();
        }

        public static void refreshBoard(boolean relayout) {
            if (relayout) gameState.layoutCards(manager.board, manager.isLandscape(), manager);
            for (Pile pile : piles) pile.refresh();
            scoreStore.update();
        }

        public static void refresh() {
            refreshBoard(false);
        }

        /**
         * Shows the won dialog once the game is won.
         */
        public static void show() {
            // manager.won makes the timer stop and the dialog happen once per deal. start resets
            // the flag.
            if (!manager.won && gameState.isWon()) {
                manager.won = true;
                GameTimer.stop();
                manager.showWonDialog();
            }
        }

        public static boolean isAutoPlaying() {
            return autoMove.isRunning();
        }

        public static void startAutoPlay() {
            autoMove.start();
        }

        public static void finishGame() {
            Preferences.setCompleted(true);
            Preferences.setSavedGame("");
        }

        /**
         * Saves the game: seed, score, time and each pile's cards (a card id, "d" if face down).
         * A won game is saved too, until the won dialog finishes it.
         */
        public static void saveGame() {
            if (dealing) return;
            Preferences.setSavedElapsed(GameTimer.getElapsed());
            // Format: seed;score; then each pile's cards followed by "|". For example, seed 42,
            // score 15, pile 0 holding card 3 face down and card 7 face up, and an empty pile 1
            // give "42;15;3d,7,||".
            StringBuilder state = new StringBuilder(seed + ";" + scoreStore.getScore() + ";");
            for (Pile pile : piles) {
                for (Card card : pile.cards) state.append(card.getId()).append(card.isFaceUp() ? "," : "d,");
                state.append("|");
            }
            Preferences.setSavedGame(state.toString());
            gameState.saveProgress();
        }

        public static boolean hasSavedGame() {
            return !Preferences.getSavedGame().isEmpty();
        }

        public static void restore() {
            // Needs a saved game. With the empty string the first field is empty and
            // Long.parseLong throws NumberFormatException.
            start(Long.parseLong(Preferences.getSavedGame().split(";")[0]), true);
        }

        private static void load(String state) {
            // The -1 limit keeps trailing empty fields, so parts[2] exists even when every pile is
            // empty.
            String[] parts = state.split(";", -1);
            scoreStore.set(Long.parseLong(parts[1]));
            GameTimer.setElapsed(Preferences.getSavedElapsed());
            // Each pile ends with "|", so there is one more part than there are piles. The loop
            // reads only piles.length parts, so the final empty part is ignored.
            String[] pileStates = parts[2].split("\\|", -1);
            for (int p = 0; p < piles.length; p++) {
                // Splitting without a limit drops the empty string after the last comma, and an
                // empty pile yields a single empty string, which is skipped.
                for (String id : pileStates[p].split(",")) {
                    if (id.isEmpty()) continue;
                    // Ids index Table.cards directly, so cards[i] must be the card with id i. The
                    // "d" is stripped before parsing and decides the face.
                    Card card = cards[Integer.parseInt(id.replace("d", ""))];
                    piles[p].add(card);
                    card.setFaceUp(!id.endsWith("d"));
                }
            }
        }
    }

    // ---------------------------------------------------------------
    // Game clock
    // ---------------------------------------------------------------

    public static class GameTimer {

        public static TimerHandler handler;
        private static boolean running;
        private static long startTime;
        /**
         * Whole seconds, as setElapsed's parameter and the multiplication by 1000 in start show.
         */
        private static Long elapsed = 0L;

        public static void start() {
            // A second start while running is ignored, so startTime is not moved again.
            if (running) return;
            running = true;
            // Backdates the start by the elapsed seconds so the count resumes where it stopped.
            // For example, 30 elapsed seconds put startTime 30000 ms before now.
            startTime = getNow() - elapsed * 1000;
            // Old messages are removed first, so only one message 0 is pending with the handler.
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);
        }

        public static void stop() {
            running = false;
        }

        static void clear() {
            running = false;
            // clear also zeroes elapsed, whereas stop keeps it.
            elapsed = 0L;
        }

        public static boolean isRunning() {
            // Also false while the game reports its timer paused at this instant.
            return running && !gameState.isTimerPaused(getNow());
        }

        public static long getNow() {
            return System.currentTimeMillis();
        }

        public static long getStartTime() {
            return startTime;
        }

        public static void setStartTime(long time) {
            startTime = time;
        }

        public static Long getElapsed() {
            return elapsed;
        }

        public static void setElapsed(long seconds) {
            elapsed = seconds;
            // The game is told after every change so it can update its timer.
            gameState.updateTimer();
        }
    }
}

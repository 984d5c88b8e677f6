/*
 * The game screen. It builds the game picked by index from GAMES once the board has been laid out,
 * then either restores a saved game or deals a new one. On a touch, ACTION_DOWN picks up a
 * draggable run, ACTION_MOVE makes it follow the finger, and ACTION_UP either taps, dealing from
 * the stock or sending the card to the game's destination, or drops the run on the pile under the
 * card's middle. play makes each move one undo step: it records, scores through the game's hook,
 * moves the cards and turns up a card it uncovers, and afterMove then redraws and may start
 * auto-complete. All state is shared through Table's statics.
 */
package com.selvofen.rmsistemas.cardsgames.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selvofen.rmsistemas.cardsgames.R;
import com.selvofen.rmsistemas.cardsgames.Table;
import com.selvofen.rmsistemas.cardsgames.classes.Card;
import com.selvofen.rmsistemas.cardsgames.classes.CardView;
import com.selvofen.rmsistemas.cardsgames.classes.Move;
import com.selvofen.rmsistemas.cardsgames.classes.Pile;
import com.selvofen.rmsistemas.cardsgames.core.AutoMove;
import com.selvofen.rmsistemas.cardsgames.core.BackgroundMusic;
import com.selvofen.rmsistemas.cardsgames.core.CardAnimator;
import com.selvofen.rmsistemas.cardsgames.core.Score;
import com.selvofen.rmsistemas.cardsgames.dialogs.MixCardsDialog;
import com.selvofen.rmsistemas.cardsgames.dialogs.NewGameDialog;
import com.selvofen.rmsistemas.cardsgames.dialogs.RedealDialog;
import com.selvofen.rmsistemas.cardsgames.dialogs.WonDialog;
import com.selvofen.rmsistemas.cardsgames.handlers.RefreshHandler;
import com.selvofen.rmsistemas.cardsgames.handlers.TimerHandler;
import com.selvofen.rmsistemas.cardsgames.handlers.ZeroCheckHandler;
import com.selvofen.rmsistemas.cardsgames.solitaire.*;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The game screen: the board with the current game's piles and cards, played by touch, and the
 * controls around it.
 */
public class GameManager extends AppCompatActivity implements View.OnTouchListener {

    /**
     * Intent extra key; its value is an index into both GAMES and the game_names array.
     */
    public static final String EXTRA_GAME = "game";
    // In the order of the menu's game_names
    public static final Class<?>[] GAMES = {Klondike.class, TimedSolitaire.class, KlondikeSolitaire.class,
            AlternatingSolitaire.class, EightColumnGame.class, EightColumnLayout.class, EightColumnSolitaire.class,
            TwelveColumnLayout.class, LongestRunGame.class, LongestRunSolitaire.class, Pyramid.class,
            PyramidGame.class, Scorpion.class, SpiderSolitaire.class, SevenColumnSolitaire.class, SixRowGame.class,
            SuitPilesGame.class};

    public RelativeLayout board;
    public TextView timerText;
    public Button dealButton;
    /**
     * While true, onTouch ignores touches, undo does nothing and afterMove does not start
     * auto-complete.
     */
    public boolean won;
    private TextView recordLabel, recordText;
    private final BackgroundMusic music = new BackgroundMusic();
    private final RefreshHandler refreshHandler = new RefreshHandler();
    private final ZeroCheckHandler zeroCheckHandler = new ZeroCheckHandler();
    /**
     * Cards already shown as hints since the last move; findMove skips them, and any move or undo
     * clears the list.
     */
    private final ArrayList<Card> hinted = new ArrayList<>();
    /**
     * The run picked up on ACTION_DOWN, or null when the touch did not start on a draggable card.
     */
    private ArrayList<Card> dragged;
    /**
     * Raw screen coordinates, so the finger's offset stays correct even though the dragged views
     * move under it.
     */
    private float downX, downY;
    /**
     * Stays false until the posted setup has built a game, so onResume does not start the timer
     * before one exists.
     */
    private boolean started;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Table.prepareContext(this);
        setContentView(R.layout.activity_game);
        board = findViewById(R.id.board);
        timerText = findViewById(R.id.timer_text);
        dealButton = findViewById(R.id.btn_deal);
        recordLabel = findViewById(R.id.record_label);
        recordText = findViewById(R.id.record_text);
        // Set before the game is created, because createPiles builds its piles with Table.manager
        // as context, listener and board.
        Table.manager = this;
        Table.scoreStore = new Score(findViewById(R.id.score_text));
        Table.GameTimer.handler = new TimerHandler(this);
        Table.animator = new CardAnimator(this);
        Table.autoMove = new AutoMove(this);
        // Without the extra, index 0 selects Klondike.
        int index = getIntent().getIntExtra(EXTRA_GAME, 0);
        setTitle(getResources().getStringArray(R.array.game_names)[index]);

        dealButton.setOnClickListener(v -> confirm("newgame", new NewGameDialog(), Table.GameActions::newGame));
        findViewById(R.id.btn_redeal).setOnClickListener(v -> confirm("redeal", new RedealDialog(), Table.GameActions::redeal));
        findViewById(R.id.btn_mix).setOnClickListener(v -> confirm("mixcards", new MixCardsDialog(), Table.GameActions::mixCards));
        findViewById(R.id.btn_undo).setOnClickListener(v -> undo());
        findViewById(R.id.btn_hint).setOnClickListener(v -> hint());
        findViewById(R.id.btn_auto).setOnClickListener(v -> Table.GameActions.startAutoPlay());
        findViewById(R.id.btn_settings).setOnClickListener(v -> startActivity(new Intent(this, SettingsActivity.class)));
        recordText.setOnLongClickListener(v -> {
            Table.gameState.resetLongestRun();
            showRecord();
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
        // Until the board is laid out, the previous screen's game stays, so that a dialog kept
        // through a rotation still reads it
        board.post(() -> {
            createGame(index);
            started = true;
            if (Table.GameActions.hasSavedGame()) Table.GameActions.restore();
            else Table.GameActions.newGame();
        });
    }

    /**
     * The chosen game with its piles and cards on the board.
     */
    private void createGame(int index) {
        // Emptied first, so that createPiles finds no earlier pile views to remove from this new
        // board.
        Table.piles = new Pile[0];
        // Must come before createPiles, because each Pile constructor shows IMAGE_EMPTY.
        Pile.loadImages();
        Table.gameName = GAMES[index].getSimpleName();
        try {
            // Every class in GAMES needs a no-argument constructor; a reflective failure becomes
            // an IllegalStateException.
            Table.gameState = (BaseGame) GAMES[index].getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Table.gameState.createPiles();
        // 52 cards per deck, so a two-deck game gets 104 cards.
        Table.cards = new Card[52 * Table.gameState.getDeckCount()];
        for (int i = 0; i < Table.cards.length; i++) {
            Table.cards[i] = new Card(this, this, i);
            board.addView(Table.cards[i].view);
        }
        Card.loadImages();
    }

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Runs the action, through its dialog unless the user chose not to see it again.
     */
    private void confirm(String name, androidx.fragment.app.DialogFragment dialog, Runnable action) {
        if (Table.Preferences.isShowDialog(name)) dialog.show(getSupportFragmentManager(), name);
        else action.run();
    }

    public void onDealFinished() {
        Table.GameActions.endDeal();
        Table.animator.fadeInButton();
        showRecord();
    }

    private void showRecord() {
        boolean shown = Table.gameState.showStats(getResources(), recordLabel, recordText);
        recordLabel.setVisibility(shown ? View.VISIBLE : View.GONE);
        recordText.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    public void showWonDialog() {
        // Checking the tag keeps a second won dialog from opening over one already shown.
        if (getSupportFragmentManager().findFragmentByTag("won") == null) new WonDialog().show(getSupportFragmentManager(), "won");
    }

    // ---------------------------------------------------------------
    // Play
    // ---------------------------------------------------------------

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unhandled while an action runs or after the win.
        if (Table.GameActions.isBusy() || won) return false;
        // Only card views map to cards: the view id minus one indexes Table.cards. A pile's own
        // view gives a null card.
        Card card = ((CardView) v).isCard() ? Table.cards[v.getId() - 1] : null;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                dragged = null;
                // canDrag only decides whether cards follow the finger; a card that fails it can
                // still be tapped if canPickUp allows it.
                if (card != null && Table.gameState.canDrag(card)) {
                    dragged = run(card);
                    for (Card c : dragged) c.bringToFront();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                follow(event);
                return true;
            case MotionEvent.ACTION_UP:
                follow(event);
                float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
                // Under 10 px on both axes counts as a tap: dx 6, dy -8 is a tap, but dx 12 is a
                // drag. Tap coordinates are board coordinates, the view's position plus the touch
                // point inside it.
                if (Math.abs(dx) < 10 && Math.abs(dy) < 10) {
                    tap(card, v.getX() + event.getX(), v.getY() + event.getY());
                } else if (dragged != null) {
                    // Only the first card is tested; play gathers the whole run again from it.
                    drop(dragged.get(0));
                }
                dragged = null;
                // Redrawing snaps the cards back to their slots when a drop was refused or nothing
                // moved.
                Table.GameActions.refresh();
                return true;
        }
        return false;
    }

    /**
     * Dragged cards follow the finger.
     */
    private void follow(MotionEvent event) {
        if (dragged == null) return;
        Pile pile = dragged.get(0).getPile();
        for (Card c : dragged) {
            // Each card keeps its slot in the source pile plus the finger's offset, so the run
            // keeps its spread while dragged.
            c.view.setX(pile.getSlot(c.getPosition()).x + event.getRawX() - downX);
            c.view.setY(pile.getSlot(c.getPosition()).y + event.getRawY() - downY);
        }
    }

    /**
     * The card and, on a tableau pile, the cards above it.
     */
    private ArrayList<Card> run(Card card) {
        Pile pile = card.getPile();
        // On a pile that is not tableau, only the touched card moves, even when cards lie above
        // it.
        if (!Table.gameState.isTableau(pile.getIndex())) return new ArrayList<>(Collections.singletonList(card));
        // Copied, because moving the cards changes pile.cards while play is still iterating this
        // list.
        return new ArrayList<>(pile.cards.subList(card.getPosition(), pile.size()));
    }

    private void tap(Card card, float x, float y) {
        // The stock area is checked first, so a touch there deals even when it landed on a card
        // view lying on the stock.
        if (Table.gameState.isTouched(x, y)) {
            touchStock();
        } else if (card != null && Table.gameState.canPickUp(card)) {
            Pile target = Table.gameState.findDestination(card);
            // Nothing happens when the game has no destination or names the card's own pile.
            if (target != null && target != card.getPile()) play(card, target);
        }
    }

    /**
     * Drops a dragged card on the pile under its middle, if the game allows it there.
     */
    private void drop(Card card) {
        // The middle of the dragged card decides which pile it lands on.
        float x = card.getX() + Card.WIDTH / 2f, y = card.getY() + Card.HEIGHT / 2f;
        for (Pile pile : Table.piles) {
            // The target area reaches down to the pile's last slot, so a spread column accepts
            // drops along its whole length; an empty pile uses slot 0.
            float bottom = pile.getSlot(Math.max(pile.size() - 1, 0)).y + Card.HEIGHT;
            if (pile != card.getPile() && x >= pile.getX() && x < pile.getX() + Card.WIDTH
                    && y >= pile.getY() && y < bottom) {
                if (Table.gameState.canDrop(pile, card)) play(card, pile);
                // The first pile under the point ends the search, whether or not the drop was
                // allowed.
                return;
            }
        }
    }

    private void touchStock() {
        // The status code is ignored here; the game's after-move hook runs before the screen's own
        // redraw.
        Table.gameState.moveStatus();
        Table.gameState.afterMove();
        afterMove();
    }

    /**
     * Moves the card (with the cards above it) to the pile as one undo step: scored with the
     * game's score hook, an uncovered face-down card turned up, then the game's after-move and
     * pair hooks.
     */
    public void play(Card card, Pile target) {
        Pile source = card.getPile();
        // A foundation takes a column's top card, never a run
        if (Table.gameState.isFoundation(target.getIndex()) && Table.gameState.isTableau(source.getIndex()) && !card.isTopCard()) return;
        ArrayList<Card> moving = run(card);
        ArrayList<Pile> from = new ArrayList<>();
        // One entry per card; every card in the run shares the same source and target index.
        int[] fromIndices = new int[moving.size()], toIndices = new int[moving.size()];
        for (int i = 0; i < moving.size(); i++) {
            from.add(source);
            fromIndices[i] = source.getIndex();
            toIndices[i] = target.getIndex();
        }
        // Starting the step first puts the recorded run and any turn-up below into one undo step.
        Table.history.startMove();
        // Scored before the cards move, so the hook still sees them on the source pile.
        int points = Table.gameState.scoreMove(moving, fromIndices, toIndices, false);
        Table.history.record(moving, from);
        for (Card c : moving) Table.moveCard(c, target, 2);
        Table.scoreStore.addScore(points);
        // The stock is left out, so its face-down cards stay hidden; any other pile gets its new
        // top turned up.
        if (source != Table.gameState.getStock() && !source.isEmpty() && source.top().isFaceDown()) {
            turnUp(source.top());
        }
        Table.gameState.afterMove();
        // This may call play again for the game's pending move; completePending clears pendingMove
        // first, so that nested call does not repeat it.
        Table.gameState.completePending();
        afterMove();
    }

    /**
     * Turns up an uncovered card as part of the current undo step, scored as a move onto its own
     * pile.
     */
    public void turnUp(Card top) {
        Table.history.record(top, top.getPile());
        top.flipUp();
        // The same index is passed as both source and target, so the hook scores the turn-up as a
        // move onto its own pile.
        int[] same = {top.getPileIndex()};
        Table.scoreStore.addScore(Table.gameState.scoreMove(new ArrayList<>(Collections.singletonList(top)), same, same, false));
    }

    /**
     * After every move: the board redrawn, the win checked and auto-complete started when the
     * game's test holds.
     */
    private void afterMove() {
        hinted.clear();
        Table.GameActions.refresh();
        showRecord();
        zeroCheckHandler.sendEmptyMessage(0);
        // Auto-complete starts only when the game is neither won nor flagged won, none is running,
        // and the game's own test allows it.
        if (!won && !Table.gameState.isWon() && !Table.autoMove.isRunning() && Table.gameState.canAutoComplete()) {
            Table.autoMove.start();
        }
    }

    public void undo() {
        // When history has nothing to undo, the hooks and redraw are skipped.
        if (won || !Table.history.undo()) return;
        Table.gameState.afterUndo();
        hinted.clear();
        Table.GameActions.refresh();
    }

    /**
     * Shows the game's next hint; each press offers another move until none is left.
     */
    public Move hint() {
        Move move = Table.gameState.findMove(hinted);
        // Once every move has been hinted, the list is cleared and the search starts over. For
        // example, with cards A and B already hinted and nothing else found, the next press shows
        // the first move again.
        if (move == null && !hinted.isEmpty()) {
            hinted.clear();
            move = Table.gameState.findMove(hinted);
        }
        if (move == null) {
            Toast.makeText(this, R.string.dialog_no_movement_possible, Toast.LENGTH_SHORT).show();
            return null;
        }
        Card card = move.getCard();
        hinted.add(card);
        Table.animator.moveToMiddle(card, card.isFaceUp());
        // The target is shown by its pile index.
        Toast.makeText(this, getString(R.string.hint) + ": " + card + " \u2192 " + move.getTarget().getIndex(),
                Toast.LENGTH_SHORT).show();
        return move;
    }

    // ---------------------------------------------------------------
    // Life cycle
    // ---------------------------------------------------------------

    @Override
    protected void onResume() {
        super.onResume();
        Table.paused = false;
        Table.animator.refreshSpeed();
        music.runPlayback(this);
        refreshHandler.sendEmptyMessage(0);
        // The timer starts only once a game exists and no action is running or over; otherwise
        // only an empty message goes to the timer handler.
        if (started && !Table.GameActions.isBusy() && !Table.GameActions.isGameOver()) Table.GameTimer.start();
        else Table.GameTimer.handler.sendEmptyMessage(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Table.paused = true;
        // Saving on every pause is what lets the next screen's setup find a saved game through
        // hasSavedGame.
        Table.GameActions.saveGame();
        Table.GameTimer.stop();
        Table.autoMove.pause();
        music.pause();
    }
}

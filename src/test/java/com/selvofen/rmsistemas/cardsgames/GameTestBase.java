package com.selvofen.rmsistemas.cardsgames;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.selvofen.rmsistemas.cardsgames.classes.Card;
import com.selvofen.rmsistemas.cardsgames.classes.Pile;
import com.selvofen.rmsistemas.cardsgames.ui.GameManager;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

/**
 * Opens a game screen as the menu does and plays it by touch; arranges boards through the game's
 * own piles.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    protected ActivityController<GameManager> controller;
    protected GameManager screen;

    protected GameManager open(Class<?> game) {
        int index = Arrays.asList(GameManager.GAMES).indexOf(game);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameManager.class)
                .putExtra(GameManager.EXTRA_GAME, index);
        controller = Robolectric.buildActivity(GameManager.class, intent).setup();
        screen = controller.get();
        idle(2000);
        return screen;
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static Pile pile(int index) {
        return Table.piles[index];
    }

    /**
     * A card of the first deck by name: "7H", "10S", "AC", "KD" (C, H, S, D); "#2" for the second
     * deck.
     */
    protected static Card card(String name) {
        int deck = name.endsWith("#2") ? 52 : 0;
        String n = name.replace("#2", "");
        int rank = "A23456789TJQK".indexOf(n.startsWith("10") ? 'T' : n.charAt(0)) + 1;
        int suit = "CHSD".indexOf(n.charAt(n.length() - 1));
        return Table.cards[deck + suit * 13 + rank - 1];
    }

    /**
     * Empties every pile into the deck pile, face down; then piles can be arranged.
     */
    protected static void clearBoard() {
        for (Card c : Table.cards) {
            Table.gameState.deck().add(c);
            c.faceDown();
        }
        Table.history.clear();
    }

    /**
     * Puts the cards on the pile, bottom to top, face up ("7H-" face down).
     */
    protected static void arrange(int index, String... names) {
        for (String name : names) {
            Card c = card(name.replace("-", ""));
            pile(index).add(c);
            c.setFaceUp(!name.endsWith("-"));
        }
        Table.GameActions.refresh();
    }

    protected static String show(int index) {
        StringBuilder s = new StringBuilder();
        for (Card c : pile(index).cards) s.append(s.length() > 0 ? " " : "").append(c).append(c.isFaceUp() ? "" : "-");
        return s.toString();
    }

    protected static long score() {
        return Table.scoreStore.getScore();
    }

    private static void touch(View v, int action, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 5 + dx, 5 + dy, 0);
        event.setLocation(5, 5);
        v.dispatchTouchEvent(event);
    }

    protected static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 0, 0);
        touch(v, MotionEvent.ACTION_UP, 0, 0);
        idle(1000);
    }

    protected static void tap(Card c) {
        tap(c.view);
    }

    /**
     * Taps the stock: its top card, or the pile itself when empty.
     */
    protected static void tapStock() {
        Pile stock = Table.gameState.getStock();
        tap(stock.isEmpty() ? stock.view : stock.top().view);
    }

    /**
     * Drags the card by finger onto the pile's next free place.
     */
    protected static void drag(Card c, Pile target) {
        float dx = target.getSlot(target.size()).x - c.getX(), dy = target.getSlot(target.size()).y - c.getY();
        touch(c.view, MotionEvent.ACTION_DOWN, 0, 0);
        touch(c.view, MotionEvent.ACTION_MOVE, dx / 2, dy / 2);
        touch(c.view, MotionEvent.ACTION_UP, dx, dy);
        idle(1000);
    }

    protected void click(int id) {
        screen.findViewById(id).performClick();
        idle(1000);
    }

    protected DialogFragment dialog(String tag) {
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    protected void dialogClick(String tag, int id) {
        dialog(tag).getDialog().findViewById(id).performClick();
        idle(1000);
    }

    protected boolean dialogShowing(String tag) {
        Fragment f = screen.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing();
    }
}

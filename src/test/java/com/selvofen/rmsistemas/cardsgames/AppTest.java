/*
 * Each test opens a game screen through GameTestBase, often empties the board and lays out named
 * cards, then taps, drags or clicks and advances the main looper so posted work and animations
 * finish before piles, score, toasts and dialogs are checked. Preferences are written straight
 * into the shared store and read again when the screen is paused and resumed. Private state such
 * as the music player is reached by reflection.
 */
package com.selvofen.rmsistemas.cardsgames;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.selvofen.rmsistemas.cardsgames.classes.Card;
import com.selvofen.rmsistemas.cardsgames.classes.PausableTimer;
import com.selvofen.rmsistemas.cardsgames.core.BackgroundMusic;
import com.selvofen.rmsistemas.cardsgames.solitaire.Klondike;
import com.selvofen.rmsistemas.cardsgames.solitaire.LongestRunGame;
import com.selvofen.rmsistemas.cardsgames.ui.GameManager;
import com.selvofen.rmsistemas.cardsgames.ui.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app as a whole: the start, the game screen's controls, dialogs, settings, music, clock,
 * auto-move and saved games.
 */
public class AppTest extends GameTestBase {

    /**
     * Booleans are stored as booleans and every other value as its string form, so a track number
     * goes in as "3". commit() writes at once, so a resume that follows reads the new value.
     */
    private static void setPref(String key, Object value) {
        if (value instanceof Boolean) Table.Preferences.getPreferences().edit().putBoolean(key, (Boolean) value).commit();
        else Table.Preferences.getPreferences().edit().putString(key, value.toString()).commit();
    }

    @Test
    public void launcherListsTheGamesAndOpensTheChosenOne() throws ClassNotFoundException {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class comes from the package's launch intent, so the test finds the start
        // screen without naming it; setup() takes the activity through create, start and resume.
        Activity menu = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        ListView list = menu.findViewById(R.id.game_list);
        // Seventeen entries must be listed, one per game.
        assertEquals(17, list.getCount());
        // Clicking row 13 with that row's own id fires the listener exactly as a tap would.
        list.performItemClick(null, 13, list.getItemIdAtPosition(13));
        // Robolectric records the started intent without launching it, so the test builds the game
        // screen from that intent itself.
        Intent next = shadowOf(menu).getNextStartedActivity();
        screen = Robolectric.buildActivity(GameManager.class, next).setup().get();
        idle(2000);
        assertEquals("Spider Solitaire", screen.getTitle());
        // Spider is dealt from two decks: 104 cards.
        assertEquals(104, Table.cards.length);
        assertEquals(6, pile(0).size());
        assertEquals(10, pile(22).size());
    }

    @Test
    public void dialogsConfirmCancelAndRememberTheirBox() {
        open(Klondike.class);
        // The text of column 6, face-down marks included, is the fingerprint of the deal; it must
        // survive both cancel and dismiss.
        String before = show(6);
        click(R.id.btn_deal);
        assertTrue(dialogShowing("newgame"));
        dialogClick("newgame", R.id.btn_cancel);
        assertEquals(before, show(6));
        click(R.id.btn_redeal);
        tapStock();
        dialogClick("redeal", R.id.btn_dismiss);
        assertEquals(before, show(6));
        // After the redeal dialog is dismissed, the waste holds the single card the stock tap
        // turned.
        assertEquals(1, pile(13).size());
        click(R.id.btn_mix);
        // Ticking "don't show again" before dismissing is what suppresses the dialog on the next
        // mix.
        dialogClick("mixcards", R.id.noshowmore);
        dialogClick("mixcards", R.id.btn_dismiss);
        assertNotEquals(before, show(6));
        assertEquals(7, pile(6).size());
        // A mix reshuffles the column but keeps its shape: seven cards, six of them hidden.
        assertEquals(6, pile(6).getHiddenCount());
        // Clears the recorded dialogs, so getLatestDialog() only sees what the second mix opens.
        ShadowDialog.reset();
        String mixed = show(6);
        click(R.id.btn_mix); // no dialog the second time
        assertNull(ShadowDialog.getLatestDialog());
        assertNotEquals(mixed, show(6));
    }

    @Test
    public void wonDialogShowsScoresAndItsChoicesWork() {
        open(Klondike.class);
        // All four foundations are filled except the king of diamonds, which waits on column 0;
        // one tap on it finishes the game.
        clearBoard();
        String[] suits = {"C", "H", "S", "D"};
        for (int f = 0; f < 4; f++) {
            for (String r : new String[]{"A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"}) {
                if (!(f == 3 && r.equals("K"))) arrange(7 + f, r + suits[f]);
            }
        }
        arrange(0, "KD");
        Table.scoreStore.set(100);
        tap(card("KD"));
        assertTrue(screen.won);
        assertTrue(dialogShowing("won"));
        TextView total = dialog("won").getDialog().findViewById(R.id.dialog_won_text3);
        // The bonus is read back from the store rather than fixed, so the total is checked as 160
        // plus that bonus for any non-negative value.
        long bonus = Table.scoreStore.getBonus();
        assertTrue(bonus >= 0);
        assertEquals("Total: " + (160 + bonus), total.getText().toString());
        // recreate() rebuilds the activity as a configuration change does; the won flag, the
        // dialog and its total must come back unchanged.
        controller.recreate(); // a rotation keeps the dialog, its scores and the won game
        screen = controller.get();
        idle(2000);
        assertTrue(screen.won);
        total = dialog("won").getDialog().findViewById(R.id.dialog_won_text3);
        assertEquals("Total: " + (160 + bonus), total.getText().toString());
        dialogClick("won", R.id.give_cards); // the same deal again
        assertFalse(screen.won);
        assertEquals(7, pile(6).size());
        String dealt = show(6);
        // A game is saved first, so the later return to the menu has to discard it.
        Table.GameActions.saveGame();
        clearBoard();
        // Fills the foundations in card-array order, thirteen per suit, and show() redraws the
        // finished board, which raises the won dialog again.
        for (int f = 0; f < 4; f++) for (int r = 0; r < 13; r++) pile(7 + f).add(Table.cards[f * 13 + r]);
        Table.GameActions.show();
        idle(500);
        dialogClick("won", R.id.return_to_menu);
        assertTrue(screen.isFinishing());
        assertFalse(Table.GameActions.hasSavedGame());
        assertNotNull(dealt);
    }

    @Test
    public void leavingSavesAndReopeningContinues() {
        open(Klondike.class);
        tapStock();
        String waste = show(13), column = show(6);
        long score = score();
        // Destroying the screen must save the game, so opening the same game again restores the
        // waste, column 6 and the score.
        controller.pause().stop().destroy();
        open(Klondike.class);
        assertEquals(waste, show(13));
        assertEquals(column, show(6));
        assertEquals(score, score());
        click(R.id.btn_undo); // a restored game starts a new undo history
        assertEquals(waste, show(13));
    }

    @Test
    public void settingsScreenHoldsWhatTheCodeReads() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        // Each key is passed as the assertion message, so a failure names the preference that is
        // missing.
        for (String key : new String[]{"draw_mode_1", "draw_mode_2", "draw_count", "difficulty", "rule_mode",
                "redeal_mode", "wrap_around", "auto_collect", "auto_move", "extra_cards", "animation_speed",
                "hide_timer", "music_enabled", "music_track", "music_volume", "show_newgame_dialog"}) {
            assertNotNull(key, fragment.findPreference(key));
        }
    }

    @Test
    public void musicPlaysTheChosenTrackWithTheScreenAndStops() {
        // Robolectric's media player only accepts data sources it has been told about; each track
        // is registered with a 500 ms duration and no preparation delay.
        for (int id : new int[]{R.raw.background_music_1, R.raw.background_music_3}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                    + RuntimeEnvironment.getApplication().getPackageName() + "/" + id), new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        open(Klondike.class);
        setPref("music_enabled", true);
        setPref("music_track", "3");
        // A pause and resume makes the screen read the music preferences again.
        controller.pause().resume();
        // The music object and its player are private, so reflection reaches them.
        Object music = ReflectionHelpers.getField(screen, "music");
        MediaPlayer player = ReflectionHelpers.getField(music, "player");
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        controller.pause();
        assertFalse(player.isPlaying());
        // With track "0", the resume leaves the music state "stopped".
        setPref("music_track", "0");
        controller.resume();
        assertEquals("stopped", ReflectionHelpers.getField(music, "state").toString());
        setPref("music_track", "1");
        ((BackgroundMusic) music).doInBackground(new Object[]{screen}); // as the task's execute(context) runs it
        assertEquals("playing", ReflectionHelpers.getField(music, "state").toString());
    }

    @Test
    public void clockShowsTimeHidesAndPausesWithTheScreen() throws InterruptedException {
        open(Klondike.class);
        TextView timer = screen.findViewById(R.id.timer_text);
        // A real sleep and a looper advance both pass, so at least one second has gone by on
        // either clock; the pattern accepts one to nine seconds.
        Thread.sleep(1100);
        idle(1000);
        assertTrue(timer.getText().toString(), timer.getText().toString().matches("Time: 00:00:0[1-9]"));
        controller.pause();
        // Elapsed time is read after the pause and must not grow while the screen stays paused.
        long paused = Table.GameTimer.getElapsed();
        Thread.sleep(1100);
        idle(1000);
        assertEquals(paused, (long) Table.GameTimer.getElapsed());
        // With hide_timer set, the resume blanks the clock text.
        setPref("hide_timer", true);
        controller.resume();
        idle(1000);
        assertEquals("", timer.getText().toString());
    }

    @Test
    public void autoMovePlaysUntilNothingIsLeftAndSaysWhenItFindsNone() {
        open(Klondike.class);
        clearBoard();
        // Each two sits on a column with its ace already on a foundation, so auto-move has exactly
        // two moves to find; the king of spades is face down under the two of spades.
        arrange(0, "2H");
        arrange(7, "AH");
        arrange(1, "KS-", "2S");
        arrange(8, "AS");
        Card[] spare = Table.cards;
        // Every card still in the stock after clearBoard goes to column 6, so the stock is emptied
        // before auto-move runs.
        for (Card c : spare) if (c.getPile() == Table.gameState.getStock()) pile(6).add(c);
        click(R.id.btn_auto);
        idle(3000);
        assertEquals("A♥ 2♥", show(7));
        assertEquals("A♠ 2♠", show(8));
        ShadowToast.reset();
        ShadowDialog.reset();
        click(R.id.btn_auto);
        idle(3000);
        // With nothing left to move, the second auto-move shows a dialog instead of moving.
        assertNotNull(ShadowDialog.getLatestDialog());

        // A pause and resume before the queued tick arrives keeps one tick every 100 ms
        int[] ticks = {0};
        PausableTimer timer = new PausableTimer(screen, "test") {
            @Override protected void onRestore(Bundle in) { }
            @Override protected void onSave(Bundle out) { }
            // Each tick schedules the next, so the count shows how many ticks ran in the idle
            // time.
            @Override protected void onTick() { ticks[0]++; scheduleTick(); }
        };
        timer.start();
        timer.pause();
        timer.resume();
        idle(450);
        timer.stop();
        // Five ticks in 450 ms; a tick queued twice by the pause and resume would raise the count.
        assertEquals(5, ticks[0]);
    }

    @Test
    public void hintOffersEachMoveInTurnAndUndoTakesBackScoreAndTurn() {
        open(Klondike.class);
        clearBoard();
        // Three nines can take the eight of hearts and an ace can go up, so more than one move is
        // open to the hint.
        arrange(0, "9S-", "8H");
        arrange(1, "9C");
        arrange(2, "9D");
        arrange(3, "AH");
        click(R.id.btn_hint);
        String first = ShadowToast.getTextOfLatestToast();
        // A second press must offer a different move from the first.
        click(R.id.btn_hint);
        assertNotEquals(first, ShadowToast.getTextOfLatestToast());
        drag(card("8H"), pile(1));
        assertEquals("9♣ 8♥", show(1));
        // Moving the eight off the nine of spades turns the nine face up; together that scores 25.
        assertEquals("9♠", show(0));
        assertEquals(25, score());
        click(R.id.btn_undo);
        // Undo turns the nine face down again and sets the score back to 0.
        assertEquals("9♠- 8♥", show(0));
        assertEquals(0, score());
    }

    @Test
    public void recordLineShowsTheLongestRunAndResets() {
        open(LongestRunGame.class);
        clearBoard();
        // Four of clubs onto five of hearts, then three of diamonds onto the four, makes a run of
        // two.
        arrange(7, "5H");
        arrange(0, "4C");
        arrange(1, "3D");
        tap(card("4C"));
        tap(card("3D"));
        TextView record = screen.findViewById(R.id.record_text);
        assertEquals("2", record.getText().toString());
        assertEquals(150, score());
        // A long click on the record line resets it to 0.
        record.performLongClick();
        assertEquals("0", record.getText().toString());
    }
}

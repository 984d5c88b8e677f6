/*
 * Starts the app in Robolectric from its launcher intent and prints the game menu. When -Dgame
 * names an entry, it opens that game and replays the -Dmoves list, printing the score line, music
 * state, every pile and any dialog or toast after each move. run drives the sequence, start builds
 * each activity and keeps its controller, play turns one move's words into touches, clicks or
 * preference writes, and print dumps the screen and saves a PNG through save. Once the game opens,
 * screen and controller refer to it, so settings and reopen act on the current game. Bad card or
 * pile references are reported and skipped, but an unknown move or a missing dialog button ends
 * the run.
 */
package com.selvofen.rmsistemas.cardsgames;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.selvofen.rmsistemas.cardsgames.classes.Card;
import com.selvofen.rmsistemas.cardsgames.classes.Pile;
import com.selvofen.rmsistemas.cardsgames.ui.GameManager;
import com.selvofen.rmsistemas.cardsgames.ui.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as a user meets it and prints each screen as text (and saves a PNG where
 * Robolectric's native graphics load). Not a test: run it with
 * mvn -q test -Dtest=RunApp [-Dgame="Klondike"] [-Dmoves="tap 6;stock;undo"] [-Dpng=dir]
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    /**
     * The game activity that moves act on and print reads; reopen replaces it.
     */
    private Activity screen;
    /**
     * Controller of the activity started last, used to pause, resume or destroy it.
     */
    private ActivityController<? extends Activity> controller;
    /**
     * Counter that names the PNG files screen0.png, screen1.png and so on.
     */
    private int shot;

    @Test
    public void run() throws Exception {
        // Robolectric plays a sound file only once it knows its length
        for (int id : new int[]{R.raw.background_music_1, R.raw.background_music_2, R.raw.background_music_3, R.raw.background_music_4}) {
            // MediaInfo(500, 0) gives each track a length of 500 ms and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                    + RuntimeEnvironment.getApplication().getPackageName() + "/" + id), new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        // -Dqualifiers sets the device configuration before anything is launched.
        if (System.getProperty("qualifiers") != null) RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The menu starts first; its list supplies the game names.
        Activity menu = start(launch);
        ListView list = menu.findViewById(R.id.game_list);
        System.out.println("== " + menu.getTitle() + " (menu)");
        for (int i = 0; i < list.getCount(); i++) System.out.println("  " + list.getItemAtPosition(i));
        save(menu.getWindow().getDecorView());
        String game = System.getProperty("game");
        // Without -Dgame only the menu is printed.
        if (game == null) return;
        for (int i = 0; i < list.getCount(); i++) {
            String name = (String) list.getItemAtPosition(i);
            // Names match ignoring case, either as listed or with spaces removed, so an entry "Ab
            // Cd" also matches "abcd".
            if (name.equalsIgnoreCase(game) || name.replace(" ", "").equalsIgnoreCase(game)) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
            }
        }
        // No matching entry means no intent was recorded, and the run stops with an error.
        Intent next = shadowOf(menu).getNextStartedActivity();
        if (next == null) throw new IllegalArgumentException("no game named " + game);
        screen = start(next);
        print();
        String moves = System.getProperty("moves", "");
        // Moves are separated by semicolons and their words by whitespace; empty entries are
        // skipped.
        for (String move : moves.split(";")) {
            if (move.trim().isEmpty()) continue;
            System.out.println("> " + move.trim());
            try {
                play(move.trim().split("\\s+"));
            } catch (IndexOutOfBoundsException | NumberFormatException e) {
                System.out.println("  no such card or pile: " + move.trim());
            }
            print();
        }
    }

    private Activity start(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component, so the same method starts the menu, a game
        // and a reopened game.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume; the idle then runs the work
        // it posted.
        controller = Robolectric.buildActivity(cls, intent).setup();
        idle(2000);
        return controller.get();
    }

    private void idle(long millis) {
        // Advances the main looper's clock by millis and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void play(String[] words) {
        GameManager manager = (GameManager) screen;
        switch (words[0]) {
            case "tap": {
                View v = viewOf(words[1]);
                // Down and up at the same point make a tap on the card or empty pile.
                touch(v, MotionEvent.ACTION_DOWN, 0, 0);
                touch(v, MotionEvent.ACTION_UP, 0, 0);
                break;
            }
            case "drag": {
                View v = viewOf(words[1]);
                Pile target = Table.piles[Integer.parseInt(words[2])];
                // This is where a card added to the target now would land, at index size(); dx and
                // dy are the distance from the dragged view to it.
                android.graphics.PointF slot = target.getSlot(target.size());
                float dx = slot.x - v.getX(), dy = slot.y - v.getY();
                touch(v, MotionEvent.ACTION_DOWN, 0, 0);
                // The moves go halfway and then the whole way, and the up event is sent at the
                // destination.
                touch(v, MotionEvent.ACTION_MOVE, dx / 2, dy / 2);
                touch(v, MotionEvent.ACTION_MOVE, dx, dy);
                touch(v, MotionEvent.ACTION_UP, dx, dy);
                break;
            }
            case "stock": {
                Pile stock = Table.gameState.getStock();
                // An empty stock is tapped through the pile's own view, otherwise through its top
                // card.
                View v = stock.isEmpty() ? stock.view : stock.top().view;
                touch(v, MotionEvent.ACTION_DOWN, 0, 0);
                touch(v, MotionEvent.ACTION_UP, 0, 0);
                break;
            }
            case "new": click(R.id.btn_deal); break;
            case "redeal": click(R.id.btn_redeal); break;
            case "mix": click(R.id.btn_mix); break;
            case "undo": click(R.id.btn_undo); break;
            case "settings": {
                click(R.id.btn_settings);
                // The game is paused while a separate SettingsActivity is built and printed;
                // resume then brings the game back.
                controller.pause();
                Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
                idle(500);
                System.out.println("== " + settings.getTitle() + " (settings)");
                PreferenceScreen prefs = ((PreferenceFragment) settings.getFragmentManager()
                        .findFragmentById(android.R.id.content)).getPreferenceScreen();
                for (int i = 0; i < prefs.getPreferenceCount(); i++) {
                    Preference p = prefs.getPreference(i);
                    // Lists show their selected entry's label, check boxes true or false, and
                    // other preferences nothing.
                    Object value = p instanceof ListPreference ? ((ListPreference) p).getEntry()
                            : p instanceof CheckBoxPreference ? ((CheckBoxPreference) p).isChecked() : "";
                    System.out.println("  " + p.getTitle() + ": " + value);
                }
                controller.resume();
                break;
            }
            case "hint": click(R.id.btn_hint); break;
            case "auto": click(R.id.btn_auto); break;
            case "ok": dialogClick(R.id.btn_dismiss); break;
            case "cancel": dialogClick(R.id.btn_cancel); break;
            case "noshow": dialogClick(R.id.noshowmore); break;
            case "again": dialogClick(R.id.give_cards); break;
            case "newgame": dialogClick(R.id.start_newgame); break;
            case "menu": dialogClick(R.id.return_to_menu); break;
            case "set": {
                String[] kv = words[1].split("=");
                // The value is written as a string and, when it is true or false, written again as
                // a boolean that replaces it, so check-box keys end as booleans.
                Table.Preferences.getPreferences().edit().putString(kv[0], kv[1]).apply();
                if (kv[1].equals("true") || kv[1].equals("false")) {
                    Table.Preferences.getPreferences().edit().putBoolean(kv[0], Boolean.parseBoolean(kv[1])).apply();
                }
                break;
            }
            case "reopen": {
                Intent intent = manager.getIntent();
                // The current activity is destroyed and a new one started from the same intent.
                controller.pause().stop().destroy();
                try {
                    screen = start(intent);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                break;
            }
            case "wait":
                try {
                    Thread.sleep(Long.parseLong(words[1])); // the game clock reads the wall clock
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                break;
            // An unknown move is not caught in run, so it stops the run.
            default: throw new IllegalArgumentException("unknown move " + words[0]);
        }
        // After each move the looper runs for 1000 ms, or for wait for the same time that was
        // slept.
        idle(words[0].equals("wait") ? Long.parseLong(words[1]) : 1000);
    }

    private View viewOf(String where) {
        // "p" picks pile p's top card and "p:i" its card i counted from the bottom, so "3:0" is
        // the bottom card of pile 3; an empty pile gives the pile's own view.
        String[] pi = where.split(":");
        Pile pile = Table.piles[Integer.parseInt(pi[0])];
        if (pile.isEmpty()) return pile.view;
        return pile.getCard(pi.length > 1 ? Integer.parseInt(pi[1]) : pile.size() - 1).view;
    }

    private void touch(View v, int action, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        // The event is built at 5 + dx, 5 + dy, and setLocation then moves only its local
        // coordinates back to (5, 5), so the drag distance shows in the raw coordinates alone.
        MotionEvent event = MotionEvent.obtain(now, now, action, 5 + dx, 5 + dy, 0);
        event.setLocation(5, 5);
        v.dispatchTouchEvent(event);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    private void dialogClick(int id) {
        // The first dialog fragment whose dialog holds the button gets the click; without one the
        // run stops.
        for (Fragment f : ((GameManager) screen).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().findViewById(id) != null) {
                ((DialogFragment) f).getDialog().findViewById(id).performClick();
                return;
            }
        }
        throw new IllegalStateException("no dialog shows that button");
    }

    private void print() {
        // Once a move has closed the game screen, nothing else is printed.
        if (screen.isFinishing()) {
            System.out.println("== the game screen closed");
            return;
        }
        System.out.println("== " + screen.getTitle() + " (game)");
        System.out.println("  " + text(R.id.score_text) + "   " + text(R.id.timer_text) + "   "
                + text(R.id.record_label) + " " + text(R.id.record_text));
        // Reflection reads the screen's music field and that object's state and trackId fields.
        Object music = ReflectionHelpers.getField(screen, "music");
        System.out.println("  music: " + ReflectionHelpers.getField(music, "state") + " track "
                + ReflectionHelpers.getField(music, "trackId"));
        for (Pile pile : Table.piles) {
            StringBuilder line = new StringBuilder("  pile " + pile.getIndex() + ":");
            for (Card card : pile.cards) {
                // "+" marks a face-up card and "-" a face-down one.
                line.append(' ').append(card).append(card.isFaceUp() ? "+" : "-");
            }
            System.out.println(line);
        }
        // Each showing dialog fragment is printed and saved.
        for (Fragment f : ((GameManager) screen).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                View dialog = ((DialogFragment) f).getDialog().getWindow().getDecorView();
                System.out.println("  dialog " + f.getClass().getSimpleName() + ": " + texts(dialog));
                save(dialog);
            }
        }
        android.app.Dialog alert = ShadowDialog.getLatestDialog();
        // An AppCompatDialog holding a cancel button is neither printed nor dismissed here; any
        // other showing dialog is printed once and then dismissed.
        if (alert != null && alert.isShowing() && !(alert instanceof androidx.appcompat.app.AppCompatDialog
                && alert.findViewById(R.id.btn_cancel) != null)) {
            System.out.println("  dialog: " + texts(alert.getWindow().getDecorView()));
            alert.dismiss();
        }
        // reset clears the toast, so the next print shows only newer ones.
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        save(screen.getWindow().getDecorView());
    }

    private String text(int id) {
        TextView view = screen.findViewById(id);
        // Hidden views print as empty text.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private String texts(View v) {
        // A TextView ends the walk with its text and a space; groups add the texts of their
        // visible children, depth first.
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder all = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (g.getChildAt(i).getVisibility() == View.VISIBLE) all.append(texts(g.getChildAt(i)));
            }
        }
        return all.toString();
    }

    /**
     * Saves the screen as a PNG when -Dpng names a folder and native graphics are on.
     */
    private void save(View root) {
        String dir = System.getProperty("png");
        // Without -Dpng nothing is saved.
        if (dir == null) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // shot++ gives each image the next number.
        try (FileOutputStream out = new FileOutputStream(dir + "/screen" + (shot++) + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

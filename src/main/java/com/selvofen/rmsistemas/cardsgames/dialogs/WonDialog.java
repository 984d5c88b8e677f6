package com.selvofen.rmsistemas.cardsgames.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.selvofen.rmsistemas.cardsgames.R;
import com.selvofen.rmsistemas.cardsgames.Table;
import com.selvofen.rmsistemas.cardsgames.classes.BaseDialogFragment;
import com.selvofen.rmsistemas.cardsgames.ui.GameManager;

import java.util.Locale;

/**
 * Dialogo para ganador del juego
 *
 */

public class WonDialog extends BaseDialogFragment {

    /**
     * These bundle keys, along with the literal "PREF_KEY_SCORE", must match between
     * onCreateDialog and onSaveInstanceState, or restored scores are lost.
     */
    private static String bonusKey = "BONUS";
    private static String totalKey = "TOTAL";

    /**
     * These hold the values shown, so a recreated dialog shows the same numbers instead of
     * re-reading scoreStore.
     */
    private long score;
    private long bonus;
    private long total;

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Calling activity
        final GameManager act = (GameManager) this.getActivity();

        // Use the Builder class for convenient dialog construction
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.getActivity());

        LayoutInflater inflater = this.getActivity().getLayoutInflater();

        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.dialog_won, null);

        // Specify the layout to use
        builder.setView(v);
        builder.setCancelable(true);

        // Textviews
        ImageButton cancelbtn = v.findViewById(R.id.btn_cancel);
        TextView newGameOption = v.findViewById(R.id.start_newgame);
        TextView redealOption = v.findViewById(R.id.give_cards);
        TextView menuOption = v.findViewById(R.id.return_to_menu);

        LinearLayout scoresLayout = v.findViewById(R.id.dialog_won_layout_scores);
        // The score panel appears only when gameState reports a win. Otherwise it is hidden and
        // the fields keep their defaults of 0, which are still saved.
        if (Table.gameState.isWon()) {
            // Score layout visible
            scoresLayout.setVisibility(LinearLayout.VISIBLE);
            // Textviews for scores
            TextView scoreText = v.findViewById(R.id.dialog_won_text1);
            TextView bonusText = v.findViewById(R.id.dialog_won_text2);
            TextView totalText = v.findViewById(R.id.dialog_won_text3);
            // Get the scores

            if (savedInstanceState != null && savedInstanceState.containsKey("PREF_KEY_SCORE")) {
                // A saved bundle takes precedence over scoreStore, so rotation keeps the
                // originally shown score.
                score = savedInstanceState.getLong("PREF_KEY_SCORE");
            } else {
                score = Table.scoreStore.getScore();
            }
            if (savedInstanceState != null && savedInstanceState.containsKey(bonusKey)) {
                bonus = savedInstanceState.getLong(bonusKey);
            } else {
                bonus = Table.scoreStore.getBonus();
            }
            if (savedInstanceState != null && savedInstanceState.containsKey(totalKey)) {
                total = savedInstanceState.getLong(totalKey);
            } else {
                total = Table.scoreStore.getTotal();
            }
            // Each resource string must accept one long argument, for example a %d placeholder.
            // The default locale controls the digit format.
            scoreText.setText(String.format(Locale.getDefault(), getResources().getString(R.string.dialog_win_score), score));
            bonusText.setText(String.format(Locale.getDefault(), getResources().getString(R.string.dialog_win_bonus), bonus));
            totalText.setText(String.format(Locale.getDefault(), getResources().getString(R.string.dialog_win_total), total));
        } else {
            // Score layout GONE
            scoresLayout.setVisibility(LinearLayout.GONE);
        }
        newGameOption.setOnClickListener(this::onStartNewGameClicked);
        redealOption.setOnClickListener(this::onGiveCardsClicked);
        // The activity is captured when the dialog is built. Return and cancel share finishIfWon.
        menuOption.setOnClickListener((View clicked) -> onReturnToMenuClicked(act, clicked));
        cancelbtn.setOnClickListener((View clicked) -> onCancelClicked(act, clicked));

        // Create the AlertDialog object and return it
        final androidx.appcompat.app.AlertDialog dialog = builder.create();

        configureDialog(dialog);

        return dialog;
    }

    /*
     * Al presionar "Start_newgame"
     */
    private void onStartNewGameClicked(View v) {
        // Unlike return and cancel, this path does not check the won flag. It acts first and then
        // dismisses.
        Table.GameActions.newGame();
        this.getDialog().dismiss();
    }
    /*
     * Al presionar "Redeal cards"
     */
    private void onGiveCardsClicked(View v) {
        Table.GameActions.redeal();
        this.getDialog().dismiss();
    }
    /*
     * Al presionar "To return to menu"
     */
    private void onReturnToMenuClicked(GameManager act, View v) {
        finishIfWon(act);
    }
    /*
     * Al presionar CANCEL
     */
    private void onCancelClicked(GameManager act, View v) {
        finishIfWon(act);
    }

    /*
     * Manejador comun para regresar al menu y para CANCEL
     */
    private void finishIfWon(GameManager act) {
        // Reads the activity's won flag, not gameState.isWon(), which decides whether the score
        // panel is shown.
        if (act.won) {

            // Parar el timer y salvar juego
            Table.GameTimer.stop();
            // The order is fixed: stop the timer, save, finish the game, dismiss, and close the
            // activity last.
            Table.GameActions.saveGame();

            // Finish juego, en caso de que sea ganador
            Table.GameActions.finishGame();

            // Dismiss dialogo
            Dialog dialog = this.getDialog();
            assert dialog != null;
            dialog.dismiss();

            // Y regresar al menu principal
            act.finish();
        } else {
            // Cancel el dialogo y regresar al juego
            Dialog dialog = this.getDialog();
            assert dialog != null;
            // When the game is not won, the dialog is cancelled rather than dismissed, so cancel
            // listeners fire and play resumes.
            dialog.cancel();
        }
    }

    /*
     * Guarda los puntajes mostrados
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreateDialog.
        outState.putLong("PREF_KEY_SCORE", score);
        outState.putLong(bonusKey, bonus);
        outState.putLong(totalKey, total);
    }
}

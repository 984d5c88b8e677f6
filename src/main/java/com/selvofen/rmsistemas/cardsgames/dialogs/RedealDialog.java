package com.selvofen.rmsistemas.cardsgames.dialogs;

import static android.util.TypedValue.COMPLEX_UNIT_SP;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;

import androidx.annotation.NonNull;

import com.selvofen.rmsistemas.cardsgames.R;
import com.selvofen.rmsistemas.cardsgames.Table;
import com.selvofen.rmsistemas.cardsgames.classes.BaseDialogFragment;

import java.util.Objects;

/**
 * Dialogo para confirmar si se quiere rebarajear
 *
 */

public class RedealDialog extends BaseDialogFragment {

    /**
     * Kept as a field so confirmChoice can read the box after onCreateDialog has returned.
     */
    private CheckBox noShowCheckBox;

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Objects.requireNonNull(this.getActivity()));

        LayoutInflater inflater = this.getActivity().getLayoutInflater();

        // The layout is inflated with no parent, which is why the InflateParams lint warning is
        // suppressed.
        View v = inflater.inflate(R.layout.dialog_redeal, null);

        // Buttons
        ImageButton cancelbtn = v.findViewById(R.id.btn_cancel);
        ImageButton dismissbtn = v.findViewById(R.id.btn_dismiss);

        // Checkbox
        noShowCheckBox = v.findViewById(R.id.noshowmore);
        noShowCheckBox.setTextSize(COMPLEX_UNIT_SP, 16.5f);
        // Starts unchecked every time the dialog is built, so prompts are hidden only when the
        // user ticks the box.
        noShowCheckBox.setChecked(false);

        // Specify the layout to use
        builder.setView(v);
        builder.setCancelable(true);

        dismissbtn.setOnClickListener(this::onDismissClicked);

        cancelbtn.setOnClickListener(this::onCancelClicked);

        // Create the AlertDialog object and return it
        final androidx.appcompat.app.AlertDialog dialog = builder.create();

        configureDialog(dialog);

        return dialog;
    }

    /*
     * Al presionar DISMISS
     */
    private void onDismissClicked(View v) {

        // The dismiss button is the confirm path. It saves the preference, redeals and then closes
        // the dialog, in that order.
        confirmChoice();
    }

    /*
     * Al presionar CANCEL
     */
    private void onCancelClicked(View v) {
        //Cancel
        Dialog dialog = this.getDialog();
        assert dialog != null;
        // Cancel closes without touching the preference or the game.
        dialog.cancel();
    }

    /*
     * Manejador del boton de confirmacion
     */
    private void confirmChoice() {

        // Lee el checkbox
        boolean isChecked = noShowCheckBox.isChecked();
        // Inverted value: a ticked "don't show again" box stores false for showing the redeal
        // dialog.
        Table.Preferences.setShowRedealDialog(!isChecked);

        // Ejecuta la accion deseada
        Table.GameActions.redeal();

        // Dismiss del dialogo
        Dialog dialog = this.getDialog();
        assert dialog != null;
        dialog.dismiss();
    }
}

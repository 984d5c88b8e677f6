package com.selvofen.rmsistemas.cardsgames.classes;

import android.app.Dialog;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the game's dialogs.
 */
public class BaseDialogFragment extends DialogFragment {

    /**
     * A game dialog closes only through its own buttons or the back key.
     */
    protected void configureDialog(Dialog dialog) {
        dialog.setCanceledOnTouchOutside(false);
    }
}

/*
 * A preference screen built from R.xml.preferences that passes its host to Table.prepareContext
 * before the fragment attaches.
 */
package com.selvofen.rmsistemas.cardsgames.classes;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.selvofen.rmsistemas.cardsgames.R;
import com.selvofen.rmsistemas.cardsgames.Table;

public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onAttach(Activity activity) { // on API 23+ onAttach(Context) already handles this
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Table.prepareContext(activity);
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

    /**
     * On API 23 and up this is the path that prepares the context; the call comes before super so
     * it is done before attachment completes.
     */
    @Override
    public void onAttach(Context context) {
        Table.prepareContext(context);
        super.onAttach(context);
    }

}

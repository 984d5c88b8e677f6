/*
 * Shows SettingsFragment as the whole content of a framework Activity, through the framework
 * fragment manager rather than the AndroidX one.
 */
package com.selvofen.rmsistemas.cardsgames.ui;

import android.app.Activity;
import android.os.Bundle;

import com.selvofen.rmsistemas.cardsgames.classes.SettingsFragment;

/**
 * The settings screen.
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }
}

/*
 * Lists the game names from the game_names string array and, when a row is tapped, starts
 * GameManager with that row's id as the game index in EXTRA_GAME.
 */
package com.selvofen.rmsistemas.cardsgames.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvofen.rmsistemas.cardsgames.R;
import com.selvofen.rmsistemas.cardsgames.classes.StableArrayAdapter;

import java.util.Arrays;

/**
 * The app's start: the list of games; a tap opens the game screen with that game.
 */
public class MenuActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        ListView list = findViewById(R.id.game_list);
        list.setAdapter(new StableArrayAdapter(this, android.R.layout.simple_list_item_1,
                Arrays.asList(getResources().getStringArray(R.array.game_names))));
        // The row's adapter id, narrowed to int, becomes the game index, so the order of
        // game_names decides which game each row opens; the launcher test taps row 13 and expects
        // Spider Solitaire.
        list.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(this, GameManager.class).putExtra(GameManager.EXTRA_GAME, (int) id)));
    }
}

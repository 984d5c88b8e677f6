/*
 * A string list adapter whose item ids are the index each string had in the list given to the
 * constructor.
 */
package com.selvofen.rmsistemas.cardsgames.classes;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.HashMap;
import java.util.List;

public class StableArrayAdapter extends ArrayAdapter<String> {

    HashMap<String, Integer> mIdMap = new HashMap<>();

    public StableArrayAdapter(Context context, int textViewResourceId,
                              List<String> objects) {
        super(context, textViewResourceId, objects);
        // A repeated string keeps its last index: for a, b, a the map holds a to 2 and b to 1, so
        // its size is 2 and getItemId(2) returns -1.
        for (int i = 0; i < objects.size(); ++i) {
            mIdMap.put(objects.get(i), i);
        }
    }

    @Override
    public long getItemId(int position) {
        if (position >= 0 && position < mIdMap.size()) {
            String item = getItem(position);
            return mIdMap.get(item);
        }
        return -1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

}

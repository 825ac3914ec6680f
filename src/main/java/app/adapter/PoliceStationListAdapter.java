/*
 * Fills the generic name picker with police stations, using each station's name as the row text
 * and as the search key, which is also matched in its TextConverter form.
 */
package app.adapter;

import android.content.Context;

import java.util.ArrayList;

import app.model.PoliceStation;

/**
 * Police station picker over the caller's list.
 */
public class PoliceStationListAdapter extends NameListAdapter<PoliceStation> {

    public PoliceStationListAdapter(Context context, ArrayList<PoliceStation> items) {
        super(items);
    }

    @Override
    String nameOf(PoliceStation item) {
        return item.getPoliceStationName();
    }
}

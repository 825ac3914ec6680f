package app.adapter;

import android.content.Context;

import java.util.ArrayList;

import app.model.Village;

/**
 * Village picker over the caller's list.
 */
public class VillageListAdapter extends NameListAdapter<Village> {

    public VillageListAdapter(Context context, ArrayList<Village> items) {
        super(items);
    }

    @Override
    String nameOf(Village item) {
        return item.getName();
    }

    /**
     * Redraws the rows from the current list.
     */
    public void refresh() {
        notifyDataSetChanged();
    }
}

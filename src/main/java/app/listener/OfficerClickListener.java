/*
 * Single callback reporting a call tap on an OfficerItem row, along with the tapped view.
 */
package app.listener;

import android.view.View;

import app.model.OfficerItem;

public interface OfficerClickListener {
    void onCallClick(View view, OfficerItem item);
}

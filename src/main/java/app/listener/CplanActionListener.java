/*
 * Callback for CplanItem rows, reporting call and favourite taps with the tapped view and item.
 */
package app.listener;

import android.view.View;

import app.model.CplanItem;

public interface CplanActionListener {
    void onCallClick(View view, CplanItem item);

    void onFavoriteClick(View view, CplanItem item);
}

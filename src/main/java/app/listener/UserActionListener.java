/*
 * Callback reporting a delete tap on a User row, passing the tapped view and that User.
 */
package app.listener;

import android.view.View;

import app.model.User;

public interface UserActionListener {
    void onDeleteClick(View view, User user);
}

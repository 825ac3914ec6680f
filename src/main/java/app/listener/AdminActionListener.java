/*
 * Callback for admin person rows, reporting delete and call taps with the tapped view and its
 * Person.
 */
package app.listener;

import android.view.View;

import app.model.Person;

public interface AdminActionListener {
    void onDeleteClick(View view, Person person);

    void onCallClick(View view, Person person);
}

/*
 * A lazily created single instance whose attach adds a vertical divider decoration built from the
 * list's own context.
 */
package ui;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Plain list decoration: a vertical divider between rows.
 */
public class RecyclerViewStyler {
    private static RecyclerViewStyler instance;

    private RecyclerViewStyler() {

    }

    public static RecyclerViewStyler getInstance() {
        if (instance == null) {
            instance = new RecyclerViewStyler();
        }
        return instance;
    }

    public void attach(RecyclerView recyclerView) {
        // Each call adds one more decoration, so attaching the same list twice stacks two sets of
        // dividers.
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
    }
}

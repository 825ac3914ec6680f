package app.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivia.up.cplan.R;

import java.util.ArrayList;

import app.text.TextConverter;

/**
 * Picker of named items; items is the caller's list, filtered in place from the allItems copy,
 * so a tapped position indexes the caller's list.
 */
public abstract class NameListAdapter<T> extends RecyclerView.Adapter<NameListAdapter.NameViewHolder> {

    private ArrayList<T> items;
    private ArrayList<T> allItems;
    private final TextConverter helper = new TextConverter();

    NameListAdapter(ArrayList<T> items) {
        this.items = items;
        this.allItems = new ArrayList<>(items);
    }

    /** The name a row shows and the search matches. */
    abstract String nameOf(T item);

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void filter(String charText) {
        if (charText == null)
            return;
        charText = charText.toLowerCase();
        items.clear();
        if (charText.length() == 0) {
            items.addAll(allItems);
        } else {
            for (T item : allItems) {
                // Matches either the stored name or its TextConverter form.
                if (nameOf(item).toLowerCase().contains(charText) || helper.convert(nameOf(item)).toLowerCase().contains(charText)) {
                    items.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(NameViewHolder holder, int position) {
        String name = nameOf(items.get(position));
        holder.nameText.setText(name != null && !TextUtils.isEmpty(name) ? name.trim() : "");
    }

    @Override
    public NameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_spinner_normal, parent, false);
        return new NameViewHolder(view);
    }

    static class NameViewHolder extends RecyclerView.ViewHolder {
        final AppCompatTextView nameText;

        NameViewHolder(View view) {
            super(view);
            nameText = (AppCompatTextView) view.findViewById(R.id.tv_name);
        }
    }

    /**
     * Adopts the new list (it becomes the list filtered in place) and takes a fresh full copy.
     */
    public void setItems(ArrayList<T> items) {
        this.items = items;
        this.allItems = new ArrayList<>(items);
        notifyDataSetChanged();
    }
}

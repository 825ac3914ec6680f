package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivia.up.cplan.R;

import java.util.ArrayList;

import app.model.Village;
import app.text.TextConverter;

/**
 * Village picker; items is the caller's list, filtered in place from the allItems copy,
 * so a tapped position indexes the caller's list.
 */
public class VillageListAdapter extends RecyclerView.Adapter<VillageListAdapter.VillageViewHolder> {

    private ArrayList<Village> items;
    private Context context;
    private ArrayList<Village> allItems;
    private TextConverter helper;

    public VillageListAdapter(Context context, ArrayList<Village> items) {
        this.context = context;
        this.items = items;
        this.allItems = new ArrayList<>();
        allItems.addAll(items);
        helper = new TextConverter();
    }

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
            for (Village item : allItems) {
                // Matches either the stored name or its TextConverter form.
                if (item.getName().toLowerCase().contains(charText) || helper.convert(item.getName()).toLowerCase().contains(charText)) {
                    items.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(VillageViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public VillageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_spinner_normal, parent, false);
        return new VillageViewHolder(view);
    }

    class VillageViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView nameText;

        VillageViewHolder(View view) {
            super(view);
            nameText = (AppCompatTextView) view.findViewById(R.id.tv_name);
        }

        void bind(int p) {
            String name = items.get(p).getName();
            nameText.setText(name != null && !TextUtils.isEmpty(name) ? name.trim() : "");
        }
    }

    /**
     * Adopts the new list (it becomes the list filtered in place) and takes a fresh full copy.
     */
    public void setItems(ArrayList<Village> items) {
        this.items = items;
        this.allItems = new ArrayList<>();
        allItems.addAll(this.items);
        notifyDataSetChanged();
    }

    /**
     * Redraws the rows from the current list.
     */
    public void refresh() {
        notifyDataSetChanged();
    }
}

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

import app.model.PoliceStation;
import app.text.TextConverter;

/**
 * Police station picker; items is the caller's list, filtered in place from the allItems copy,
 * so a tapped position indexes the caller's list.
 */
public class PoliceStationListAdapter extends RecyclerView.Adapter<PoliceStationListAdapter.PoliceStationViewHolder> {

    private ArrayList<PoliceStation> items;
    private Context context;
    private ArrayList<PoliceStation> allItems;
    private TextConverter helper;

    public PoliceStationListAdapter(Context context, ArrayList<PoliceStation> items) {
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
            for (PoliceStation item : allItems) {
                // Matches either the stored name or its TextConverter form.
                if (item.getPoliceStationName().toLowerCase().contains(charText) || helper.convert(item.getPoliceStationName()).toLowerCase().contains(charText)) {
                    items.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(PoliceStationViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public PoliceStationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_spinner_normal, parent, false);
        return new PoliceStationViewHolder(view);
    }

    class PoliceStationViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView nameText;

        PoliceStationViewHolder(View view) {
            super(view);
            nameText = (AppCompatTextView) view.findViewById(R.id.tv_name);
        }

        void bind(int p) {
            String name = items.get(p).getPoliceStationName();
            nameText.setText(name != null && !TextUtils.isEmpty(name) ? name.trim() : "");
        }
    }

    /**
     * Adopts the new list (it becomes the list filtered in place) and takes a fresh full copy.
     */
    public void setItems(ArrayList<PoliceStation> items) {
        this.items = items;
        this.allItems = new ArrayList<>();
        allItems.addAll(this.items);
        notifyDataSetChanged();
    }
}

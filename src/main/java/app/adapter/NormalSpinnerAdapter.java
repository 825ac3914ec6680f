/*
 * Shows District names in a filterable RecyclerView list. The caller's list is displayed and
 * filtered in place, while allItems holds the copy that each filter call searches. setItems swaps
 * only that copy. Each row shows just the trimmed name.
 */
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

import app.model.District;
import app.text.TextConverter;

public class NormalSpinnerAdapter extends RecyclerView.Adapter<NormalSpinnerAdapter.NormalViewHolder> {

    private ArrayList<District> items;
    private Context context;
    /**
     * The search source. setItems replaces it, while items stays the constructor's list.
     */
    private ArrayList<District> allItems;
    private TextConverter textConverter;

    public NormalSpinnerAdapter(Context context, ArrayList<District> items) {
        this.items = items;
        this.context = context;
        this.allItems = new ArrayList<>();
        allItems.addAll(items);
        textConverter = new TextConverter();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A null query returns early. An empty query restores all rows; for example, "" after "ab"
     * brings back every district.
     */
    public void filter(String charText) {
        if (charText == null)
            return;
        charText = charText.toLowerCase();
        items.clear();
        if (charText.length() == 0) {
            items.addAll(allItems);
        } else {
            for (District district : allItems) {
                // The name is converted before matching so a query can match either form of the
                // name; a district without a name matches no query.
                String latinName = textConverter.convert(district.getName());
                if (district.getName() != null && (district.getName().toLowerCase().contains(charText) || latinName.toLowerCase().contains(charText))) {
                    items.add(district);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(NormalViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public NormalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_spinner_normal, parent, false);
        return new NormalViewHolder(view);
    }


    class NormalViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView nameText;

        NormalViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.tv_name);
        }

        /**
         * Empty names clear the text, so a recycled holder does not keep the old label.
         */
        void bind(int position) {
            if (items.get(position).getName() != null &&
                    !TextUtils.isEmpty(items.get(position).getName()))
                nameText.setText(items.get(position).getName().trim());
            else
                nameText.setText("");
        }
    }

    /**
     * Replaces only the search source and redraws. items is not changed, so the new districts
     * appear after the next filter call; for example, filter("") copies all of them in.
     */
    public void setItems(ArrayList<District> items) {
        this.allItems = new ArrayList<>();
        allItems.addAll(items);
        notifyDataSetChanged();
    }
}

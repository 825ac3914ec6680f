/*
 * Shows a searchable RecyclerView list of Chowki rows, each with its name and, when set, its
 * police station under a fixed title. The constructor keeps the caller's list as the displayed one
 * and copies it into allItems. filter rebuilds the displayed list in place from that copy, and
 * setItems replaces both. Each row is bound by its holder from the current displayed list.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivia.up.cplan.R;

import java.util.ArrayList;

import app.model.Chowki;
import app.text.TextConverter;

public class DistrictAdapter extends RecyclerView.Adapter<DistrictAdapter.DistrictViewHolder> {

    private ArrayList<Chowki> items;
    private Context context;
    private ArrayList<Chowki> allItems;
    private TextConverter textConverter;
    private int selectedPosition = -1;

    public DistrictAdapter(Context context, ArrayList<Chowki> items) {
        this.context = context;
        this.items = items;
        this.allItems = new ArrayList<>();
        allItems.addAll(items);
        textConverter = new TextConverter();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void filter(String charText) {
        if (charText == null)
            return;
        // toLowerCase() with no argument uses the default locale. A null query returns early and
        // keeps the current rows.
        charText = charText.toLowerCase();
        items.clear();
        if (charText.length() == 0) {
            items.addAll(allItems);
        } else {
            for (Chowki item : allItems) {
                // Matches either the stored name or its TextConverter form, so a query in either
                // spelling finds the row; a row without a name matches no query.
                if (item.getName() != null && (item.getName().toLowerCase().contains(charText) || textConverter.convert(item.getName()).toLowerCase().contains(charText))) {
                    items.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(DistrictViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public DistrictViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_spinner, parent, false);
        return new DistrictViewHolder(view);
    }

    class DistrictViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView nameText, parentText, titleText;
        ConstraintLayout layout;

        DistrictViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.tv_name);
            layout = view.findViewById(R.id.districtNameViewLayout);
            parentText = view.findViewById(R.id.parentViewText);
            titleText = view.findViewById(R.id.parentTitle);
        }

        /**
         * Names are trimmed before display, so leading or trailing spaces in stored data do not
         * shift the text.
         */
        void bind(int position) {
            final Chowki chowki = items.get(position);
            // A null name clears the text, so a recycled holder does not keep the previous row's
            // name.
            if (chowki.getName() != null) nameText.setText(chowki.getName().trim());
            else nameText.setText("");

            // The station block is hidden first and shown only when a station name exists, which
            // resets recycled rows.
            layout.setVisibility(View.GONE);
            if (chowki.getPoliceStationName() != null && !TextUtils.isEmpty(chowki.getPoliceStationName())) {
                layout.setVisibility(View.VISIBLE);
                titleText.setText("थाना");
                parentText.setText(chowki.getPoliceStationName().trim());
            } else {
                // Without a station, the name gets padding of 30 pixels on each side.
                nameText.setPadding(30, 30, 30, 30);
            }
        }
    }

    /**
     * Clears the old list first, which empties the constructor's list for its owner, then takes
     * the new list by reference; the same list passed again is kept.
     */
    public void setItems(ArrayList<Chowki> items) {
        if (this.items != items) this.items.clear();
        this.items = items;
        this.allItems = new ArrayList<>();
        allItems.addAll(this.items);
        notifyDataSetChanged();
    }
}

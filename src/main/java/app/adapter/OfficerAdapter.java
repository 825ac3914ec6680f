/*
 * Lists OfficerItem contacts with name, mobile, an optional padName and a call button that reports
 * the bound item to OfficerClickListener. The caller's list is the displayed list, held final and
 * changed only in place. allItems is a private copy that filter searches. filter shows countView
 * only when nothing matches, and setAllItems updates the source without redrawing.
 */
package app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivia.up.cplan.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.listener.OfficerClickListener;
import app.model.OfficerItem;

public class OfficerAdapter extends RecyclerView.Adapter<OfficerAdapter.OfficerViewHolder> {

    private final List<OfficerItem> items;
    /**
     * A copy taken in the constructor; filter reads it and never shortens it.
     */
    private List<OfficerItem> allItems;
    private OfficerClickListener listener;
    private Context context;
    private TextView countView;

    public OfficerAdapter(Context context, List<OfficerItem> items, TextView countView,
                          OfficerClickListener listener) {
        this.items = items;
        this.countView = countView;
        this.allItems = new ArrayList<>();
        this.allItems.addAll(items);
        this.listener = listener;
        this.context = context;
    }

    private void onCallClicked(OfficerItem user, View view) {
        listener.onCallClick(view, user);
    }

    @Override
    public OfficerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.police_officer_adapter_layout, parent, false);
        return new OfficerViewHolder(view);
    }

    /**
     * Does not redraw; the new set appears on the next filter call.
     */
    public void setAllItems(List<OfficerItem> users) {
        this.allItems.clear();
        this.allItems.addAll(users);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Null queries are ignored. Otherwise a row stays when its lowercased name or mobile contains
     * the lowercased query; for example, "987" keeps an officer whose mobile contains "987".
     */
    public void filter(String charText) {
        if (charText == null)
            return;
        charText = charText.toLowerCase();
        items.clear();
        if (charText.length() == 0) {
            items.addAll(allItems);
        } else {
            for (OfficerItem item : allItems) {
                if (item.getName().toLowerCase(Locale.getDefault())
                        .contains(charText) ||
                        item.getMobile().toLowerCase().contains(charText))
                    items.add(item);

            }
        }
        // countView may be null, in which case only the list is refreshed.
        if (countView != null && items.size() > 0)
            countView.setVisibility(View.GONE);
        else {
            if (countView != null) countView.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(OfficerViewHolder holder, int position) {
        try {
            final OfficerItem user = items.get(position);
            holder.nameText.setText(user.getName());
            holder.mobileText.setText(user.getMobile());
            if (!TextUtils.isEmpty(user.getPadName())) {
                holder.padNameText.setVisibility(View.VISIBLE);
                holder.padNameText.setText(user.getPadName());
            } else {
                holder.padNameText.setVisibility(View.GONE);
            }
            // Captures the bound item, so a click reports that officer even if positions shift
            // later.
            holder.callButton.setOnClickListener(v -> OfficerAdapter.this.onCallClicked(user, v));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }


    class OfficerViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView mobileText;
        TextView padNameText;
        ImageView callButton;
        AppCompatImageView favButton;

        OfficerViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.s10_name);
            mobileText = itemView.findViewById(R.id.s10_mobile);
            padNameText = itemView.findViewById(R.id.s10_padName);
            callButton = itemView.findViewById(R.id.s10_call);
            favButton = itemView.findViewById(R.id.addToFav);

        }
    }
}

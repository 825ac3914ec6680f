/*
 * Displays CplanItem contacts with name, mobile, an optional padName, a police icon, a call button
 * and a favorite toggle. Every click goes to CplanActionListener with the bound item. The
 * displayed list is the caller's list, held final, while allItems is an independent copy that
 * filter searches. filter refills the displayed list in place and shows countView only when
 * nothing matches; setAllItems changes the source set without redrawing.
 */
package app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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

import app.listener.CplanActionListener;
import app.model.CplanItem;

public class CplanAdapter extends RecyclerView.Adapter<CplanAdapter.CplanViewHolder> {

    /**
     * A final reference, so the list is only ever changed in place and the caller's list stays the
     * one drawn.
     */
    private final List<CplanItem> items;
    private List<CplanItem> allItems;
    private CplanActionListener listener;
    private Context context;
    private TextView countView;

    public CplanAdapter(Context context, List<CplanItem> items, TextView countView, CplanActionListener listener) {
        this.items = items;
        this.countView = countView;
        this.allItems = new ArrayList<>();
        this.allItems.addAll(items);
        this.listener = listener;
        this.context = context;
    }


    private void onCallClicked(CplanItem user, View view) {
        listener.onCallClick(view, user);
    }

    private void onFavoriteClicked(CplanItem user, View view) {
        listener.onFavoriteClick(view, user);
    }

    @Override
    public CplanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cplan_adapter_layout, parent, false);
        return new CplanViewHolder(view);
    }

    /**
     * Does not call notifyDataSetChanged; the change shows up after the next filter call.
     */
    public void setAllItems(List<CplanItem> users) {
        this.allItems.clear();
        this.allItems.addAll(users);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A null query is ignored and leaves the list as it is. Otherwise the lowercased name or
     * mobile must contain the lowercased query; for example, "abc" keeps a row named "ABCD".
     */
    public void filter(String charText) {
        if (charText == null)
            return;
        charText = charText.toLowerCase();
        items.clear();
        if (charText.length() == 0) {
            items.addAll(allItems);
        } else {
            for (CplanItem item : allItems) {
                if (item.getName().toLowerCase(Locale.getDefault())
                        .contains(charText) ||
                        item.getMobile().toLowerCase().contains(charText))
                    items.add(item);

            }
        }
        // countView is optional. A null view skips the toggle, but the list still refreshes.
        if (countView != null && items.size() > 0)
            countView.setVisibility(View.GONE);
        else {
            if (countView != null) countView.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(CplanViewHolder holder, int position) {
        try {
            final CplanItem user = items.get(position);
            holder.nameText.setText(user.getName());
            holder.mobileText.setText(user.getMobile());
            if (!TextUtils.isEmpty(user.getPadName())) {
                holder.padNameText.setVisibility(View.VISIBLE);
                holder.padNameText.setText(user.getPadName());
            } else {
                holder.padNameText.setVisibility(View.GONE);
            }
            holder.callButton.setOnClickListener(v -> CplanAdapter.this.onCallClicked(user, v));
            // Both branches set the drawable, so a recycled holder never keeps another row's
            // police icon.
            if (user.isPolice()) {
                Drawable img = context.getResources().getDrawable(R.drawable.ic_police_blue);
                holder.nameText.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);

            } else {
                holder.nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

            }

            // The tag travels with the view passed to onFavoriteClick: it is "ADD" when the item
            // is already a favorite and "REMOVE" otherwise. The icon follows the same flag.
            if (user.isFavorite()){
                holder.favButton.setTag("ADD");
                holder.favButton.setImageResource(R.drawable.ic_favorite);
            } else {
                holder.favButton.setTag("REMOVE");
                holder.favButton.setImageResource(R.drawable.ic_unfavorite);
            }

            holder.favButton.setOnClickListener(v -> CplanAdapter.this.onFavoriteClicked(user, v));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }


    class CplanViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView mobileText;
        TextView padNameText;
        ImageView callButton;
        AppCompatImageView favButton;

        CplanViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.s10_name);
            mobileText = itemView.findViewById(R.id.s10_mobile);
            padNameText = itemView.findViewById(R.id.s10_padName);
            callButton = itemView.findViewById(R.id.s10_call);
            favButton = itemView.findViewById(R.id.addToFav);

        }
    }
}

/*
 * Shows a searchable list of Person rows, each with name, mobile, an optional padName line, a
 * police icon for police members, and delete and call buttons that forward to AdminActionListener.
 * The constructor keeps the caller's list as the displayed list and copies it into allItems, the
 * full set that filter searches. filter rebuilds the displayed list in place from allItems and
 * shows countView only when nothing matches. Because the displayed list is the caller's own list,
 * filter also changes what the owner sees in it.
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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivia.up.cplan.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.listener.AdminActionListener;
import app.model.Person;
import app.text.TextConverter;

public class AdminAdapter extends RecyclerView.Adapter<AdminAdapter.AdminViewHolder> {

    /**
     * The list the RecyclerView draws. It is the same object the constructor received, so clearing
     * it also empties the caller's list.
     */
    private List<Person> items;
    private Context context;
    /**
     * The full unfiltered set. It is a separate copy that filter reads from and never shortens.
     */
    private List<Person> allItems;
    private AdminActionListener listener;
    private TextView countView;
    public TextConverter textConverter;

    public AdminAdapter(Context context, List<Person> persons, TextView countView, AdminActionListener listener) {
        this.items = persons;
        this.countView = countView;
        this.context = context;
        this.allItems = new ArrayList<>();
        this.allItems.addAll(persons);
        this.listener = listener;
        textConverter = new TextConverter();
    }



    private void onDeleteClicked(Person user, View view) {
        listener.onDeleteClick(view, user);
    }

    private void onCallClicked(Person user, View view) {
        listener.onCallClick(view, user);
    }

    @Override
    public AdminViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cplan_adapter_layout_for_admin, parent, false);
        return new AdminViewHolder(view);
    }

    /**
     * Replaces only the source set used for later filtering. The view is redrawn now, but the
     * displayed list stays as it is until the next filter call.
     */
    public void setAllItems(List<Person> users) {
        this.allItems.clear();
        this.allItems.addAll(users);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Matches case-insensitively in the default locale against the mobile, the name, or the
     * TextConverter form of the name. An empty query restores every row; for example, "98" keeps a
     * person whose mobile contains "98" even if the name does not match.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        items.clear();
        if (charText.length() == 0) {
            items.addAll(allItems);
        } else {
            for (Person person : allItems) {
                if (person.getMobile().toLowerCase(Locale.getDefault())
                        .contains(charText) ||
                        textConverter.convert(person.getName()).toLowerCase(Locale.getDefault()).contains(charText) ||
                        person.getName().toLowerCase(Locale.getDefault()).contains(charText))
                    items.add(person);
            }
        }
        // Hides countView when matches exist and shows it with a different label when the list is
        // empty. The text is set in both branches, so the view never keeps a stale label.
        if (items.size() > 0) {
            countView.setVisibility(View.GONE);
            countView.setText("मेंबर दर्ज करे!");
        } else {
            countView.setText("मेंबर नहीं मिला!");
            countView.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(AdminViewHolder holder, int position) {
        try {
            final Person user = items.get(position);
            // Both branches set the left drawable, because holders are recycled and a police icon
            // from an earlier row would otherwise stay.
            if (user.isPolice()) {
                Drawable img = context.getResources().getDrawable(R.drawable.ic_police_blue);
                holder.nameText.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);

            } else {
                holder.nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

            }
            holder.nameText.setText(user.getName());
            holder.mobileText.setText(user.getMobile());

            // The padName line is collapsed when empty, so a blank line takes no space.
            if (!TextUtils.isEmpty(user.getPadName())) {
                holder.padNameText.setVisibility(View.VISIBLE);
                holder.padNameText.setText(user.getPadName());
            } else {
                holder.padNameText.setVisibility(View.GONE);
            }

            // The lambdas capture this row's Person, so a click reports the item bound now rather
            // than a position, which can shift after filtering.
            holder.deleteButton.setOnClickListener(v -> AdminAdapter.this.onDeleteClicked(user, v));
            holder.callButton.setOnClickListener(v -> AdminAdapter.this.onCallClicked(user, v));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    class AdminViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameText;
        private TextView mobileText;
        private CardView cardView;
        private TextView padNameText;
        private ImageView deleteButton;
        private ImageView callButton;

       AdminViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.s10_name);
            mobileText = itemView.findViewById(R.id.s10_mobile);
            cardView = itemView.findViewById(R.id.cardview1);
            padNameText = itemView.findViewById(R.id.s10_padName);
            deleteButton = itemView.findViewById(R.id.s10_delete);
            callButton = itemView.findViewById(R.id.s10_Call);

        }
    }
}

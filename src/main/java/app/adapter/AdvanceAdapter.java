/*
 * Lists Village rows in a RecyclerView, showing the village name, district, police station and,
 * when present, the station's number with a call icon. Tapping a row reports its adapter position
 * to OnItemClickListener, and the info icon opens an InfoDialog filled from the same Village. The
 * constructor keeps the caller's list as the displayed one and copies it into allItems; setItems
 * swaps both. Missing text values, including the literal string "null", are shown as a dash
 * placeholder.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivia.up.cplan.R;

import java.util.ArrayList;

import app.sync.DrawableLoader;
import app.dialog.InfoDialog;
import app.location.Village;
import app.text.TextConverter;

public class AdvanceAdapter extends RecyclerView.Adapter<AdvanceAdapter.AdvanceViewHolder> {

    private ArrayList<Village> items;
    private Context context;
    /**
     * A copy of the displayed list, taken at construction and again on each setItems call.
     */
    private ArrayList<Village> allItems;
    private TextConverter textConverter;
    /**
     * Receives row taps; it is set once in the constructor.
     */
    private OnItemClickListener itemClickListener;

    public AdvanceAdapter(Context context, ArrayList<Village> items, OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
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

    @Override
    public void onBindViewHolder(AdvanceViewHolder holder, int position) {
        // Delegates to the holder, so each row's view lookups and listeners stay inside the
        // holder.
        holder.bind(position);
    }

    @Override
    public AdvanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_spinner_advance, parent, false);
        return new AdvanceViewHolder(view);
    }


    class AdvanceViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView nameText, parentText, thanaText, mobileText, titleText;
        AppCompatImageView callIcon, moreInfoIcon;
        ConstraintLayout rootLayout;

        AdvanceViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            parentText = itemView.findViewById(R.id.parentViewText);
            thanaText = itemView.findViewById(R.id.parentViewThana);
            mobileText = itemView.findViewById(R.id.mobileName);
            titleText = itemView.findViewById(R.id.titleVillage);
            callIcon = itemView.findViewById(R.id.callIcon);
            moreInfoIcon = itemView.findViewById(R.id.onClickMoreInfo);
            rootLayout = itemView.findViewById(R.id.linearLayout);
        }

        /**
         * Passes the bound position, not the Village, so the listener must index the same list
         * this adapter shows.
         */
        private void onItemClicked(final int position, View v){
            itemClickListener.onItemClick(v, position);
        }


        /**
         * Static because it touches only the dialog. It checks isShowing first, so calling it on a
         * dialog that is already closed does nothing.
         */
        private static void dismissDialog(InfoDialog dialog) {
            if (dialog.isShowing()) dialog.dismiss();
        }

        /**
         * Builds a dismissible InfoDialog filled with the district, police station, station
         * number, chowki and village name from the Village. Its confirm button closes it through
         * dismissDialog.
         */
        private void showInfoDialog(Village village, View v) {
            new InfoDialog(context)
                    .setDialogType(4)
                    .setDismissible(true)
                    .setTitleText("गांव/महोला की जानकारी!")
                    .setDistrict(village.getDistrictName())
                    .setPoliceStation(village.getPoliceStationName())
                    .setPoliceStationNumber(village.getPoliceStationNumber())
                    .setChowki(village.getChowki())
                    .setVillage(village.getVillageName())
                    .setConfirmButton("  ओके ", dialog -> dismissDialog(dialog))
                    .show();
        }

        void bind(final int position) {
            try {

                // A null entry skips all binding for the row.
                final Village village = items.get(position);

                if (village != null) {
                    nameText.setText(village.getVillageName());

                    // Treats null, empty and the text "null" alike; for example, a district stored
                    // as "null" shows "  -   ".
                    if (village.getDistrictName() != null && !TextUtils.isEmpty(village.getDistrictName()) && !village.getDistrictName().equals("null")) {
                        parentText.setText(village.getDistrictName());
                    } else {
                        parentText.setText("  -   ");
                    }
                    // The number and call icon are hidden first and shown again only when a number
                    // exists, so recycled rows start from a known state.
                    mobileText.setVisibility(View.GONE);
                    callIcon.setVisibility(View.GONE);

                    if (village.getPoliceStationName() != null && !TextUtils.isEmpty(village.getPoliceStationName()) && !village.getPoliceStationName().equals("null")) {
                        thanaText.setText(village.getPoliceStationName());
                    } else {
                        thanaText.setText("    -   ");
                    }

                    // The position is captured at bind time. After the items change,
                    // notifyDataSetChanged rebinds the rows, so the captured value is refreshed.
                    rootLayout.setOnClickListener(v -> onItemClicked(position, v));
                    moreInfoIcon.setOnClickListener(v -> showInfoDialog(village, v));
                    // Uses the same three-way check as above. With a number the info icon is shown
                    // and without one it is hidden, so the dialog is offered only for villages
                    // that have a station number.
                    if (village.getPoliceStationNumber() != null && !TextUtils.isEmpty(village.getPoliceStationNumber()) && !village.getPoliceStationNumber().equals("null")) {
                        mobileText.setText(village.getPoliceStationNumber());
                        mobileText.setVisibility(View.VISIBLE);
                        callIcon.setImageDrawable(DrawableLoader.getInstance().getDrawable(context, R.drawable.ic_call_green));
                        callIcon.setVisibility(View.VISIBLE);
                        // recycled holders may have hidden the info icon
                        moreInfoIcon.setVisibility(View.VISIBLE);
                    } else {
                        mobileText.setText("  -   ");
                        moreInfoIcon.setVisibility(View.GONE);
                    }

                }

            } catch (Exception e) {
                // Any failure while binding, such as a position past the end of the list, is
                // logged and leaves the row partly bound.
                e.printStackTrace();
            }
        }
    }

    /**
     * The old list is cleared before the field is replaced, so the list passed to the constructor
     * is emptied for its owner too; the same list passed again is kept.
     */
    public void setItems(ArrayList<Village> items) {
        if (this.items != items) this.items.clear();
        this.items = items;
        this.allItems = new ArrayList<>();
        allItems.addAll(this.items);
        notifyDataSetChanged();
    }
    /**
     * Callback for row taps, given the tapped view and its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }
}

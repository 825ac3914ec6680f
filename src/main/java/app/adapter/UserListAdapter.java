/*
 * Shows users' mobile numbers, each with a delete icon that reports the bound User to
 * UserActionListener. displayedUsers is the caller's list, changed only in place, and allUsers is
 * the copy that filter searches by mobile number. replaceAll resets both lists, while setData
 * resets only the search source.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrivia.up.cplan.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.listener.UserActionListener;
import app.model.User;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserViewHolder> {

    private final List<User> displayedUsers;
    private List<User> allUsers;
    private UserActionListener listener;

    public UserListAdapter(List<User> users, UserActionListener listener) {
        this.displayedUsers = users;
        this.allUsers = new ArrayList<>();
        this.allUsers.addAll(users);
        this.listener = listener;
    }

    private void onDeleteClicked(User user, View view) {
        listener.onDeleteClick(view, user);
    }

    /**
     * Clears the displayed list before copying users into it, so users must not be that same list,
     * or both lists end up empty. allUsers is then filled from the new display.
     */
    public void replaceAll(List<User> users) {
        displayedUsers.clear();
        allUsers.clear();
        displayedUsers.addAll(users);
        allUsers.addAll(displayedUsers);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return displayedUsers.size();
    }

    /**
     * Only the mobile number is searched; for example, "55" keeps every user whose number contains
     * "55". An empty query restores all users.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        displayedUsers.clear();
        if (charText.length() == 0) {
            displayedUsers.addAll(allUsers);
        } else {
            for (User user : allUsers) {
                if (user.getMobileNo().toLowerCase(Locale.getDefault())
                        .contains(charText)) {
                    displayedUsers.add(user);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        final User user = displayedUsers.get(position);
        holder.mobileText.setText(user.getMobileNo());
        // The lambda captures the bound user, so delete acts on that user even if positions shift.
        holder.deleteIcon.setOnClickListener(v -> UserListAdapter.this.onDeleteClicked(user, v));
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_user_adapter, parent, false);
        return new UserViewHolder(view);
    }


    class UserViewHolder extends RecyclerView.ViewHolder {
        private TextView mobileText;
        private ImageView deleteIcon;

        UserViewHolder(View itemView) {
            super(itemView);
            mobileText = itemView.findViewById(R.id.s10_mobile);
            deleteIcon = itemView.findViewById(R.id.s10_delete);
        }
    }

    /**
     * Leaves displayedUsers unchanged, so the redraw shows the old rows until filter runs.
     */
    public void setData(List<User> users) {
        allUsers.clear();
        allUsers.addAll(users);
        notifyDataSetChanged();
    }
}

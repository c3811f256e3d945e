/*
 * Holds one pick-list row's views, found once when the holder is built so that binding each item
 * reuses them instead of searching the layout again. The adapter fills the name, picture and
 * description and sets clicks on the main view.
 */
package dk.velberel.bnet.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;

/**
 * The row of a user (child, parent, ...) in a pick list, over the layout user_selection_item.
 */
public class UserItemHolder extends RecyclerView.ViewHolder {

    private final View mainView;
    private final TextView displayName;
    private final RoundedNetworkImageView profilePicture;
    private final TextView description;

    /**
     * findViewById gives null for an id missing from the inflated layout, and that field then
     * stays null.
     */
    public UserItemHolder(View itemView) {
        super(itemView);
        mainView = itemView.findViewById(R.id.user_selection_item_main);
        displayName = itemView.findViewById(R.id.user_selection_item_name);
        profilePicture = itemView.findViewById(R.id.user_selection_item_picture);
        description = itemView.findViewById(R.id.user_selection_item_description);
    }

    /** The clickable row. */
    public View getMainView() {
        return mainView;
    }

    public TextView getDisplayName() {
        return displayName;
    }

    public RoundedNetworkImageView getProfilePicture() {
        return profilePicture;
    }

    public TextView getDescription() {
        return description;
    }
}

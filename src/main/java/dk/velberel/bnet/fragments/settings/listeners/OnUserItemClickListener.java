package dk.velberel.bnet.fragments.settings.listeners;

import dk.velberel.bnet.models.UserObjectModel;

/**
 * Told which user was picked in a user list.
 */
public interface OnUserItemClickListener {
    void onUserItemClick(UserObjectModel item);
}

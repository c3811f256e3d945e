package dk.velberel.bnet.viewmodels.usermanagement;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.usermanagement.RoleUserModel;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;

import java.util.List;

import static dk.velberel.bnet.repositories.helpers.RequestLiveData.into;
import static dk.velberel.bnet.repositories.helpers.RequestLiveData.listInto;
import static dk.velberel.bnet.repositories.helpers.RequestLiveData.loading;

/**
 * The role users a parent made, and the child being managed. Each load or save answers LOADING at
 * once, then SUCCESS with the role users (a save: the reply) or ERROR with the HTTP status.
 */
public class UserAccessViewModel extends ViewModel {

    private VolleyFeedHandles feed;
    private Child selectedChild;

    public void init() {
        feed = new VolleyFeedHandles();
    }

    /** The role users the profile made. */
    public LiveData<RequestResponseResource<List<RoleUserModel>>> getExistingRoleUsers(int profileId) {
        MutableLiveData<RequestResponseResource<List<RoleUserModel>>> result = loading();
        feed.getRoleUsers(profileId, listInto(result));
        return result;
    }

    /** The role users made for the child. */
    public LiveData<RequestResponseResource<List<RoleUserModel>>> getChildCreatedUserRoles(int childId) {
        MutableLiveData<RequestResponseResource<List<RoleUserModel>>> result = loading();
        feed.getChildRoleUsers(childId, listInto(result));
        return result;
    }

    /** Saves the role user with its login credentials; SUCCESS carries the reply's body text. */
    public LiveData<RequestResponseResource<String>> saveRoleUser(RoleUserModel role) {
        MutableLiveData<RequestResponseResource<String>> result = loading();
        feed.saveChildRoleUser(role, into(result));
        return result;
    }

    public void setSelectedChild(Child child) {
        selectedChild = child;
    }

    public Child getSelectedChild() {
        return selectedChild;
    }
}

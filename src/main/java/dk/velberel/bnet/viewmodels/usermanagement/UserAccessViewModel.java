package dk.velberel.bnet.viewmodels.usermanagement;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.usermanagement.RoleUserModel;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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
        feed.getRoleUsers(profileId, into(result));
        return result;
    }

    /** The role users made for the child. */
    public LiveData<RequestResponseResource<List<RoleUserModel>>> getChildCreatedUserRoles(int childId) {
        MutableLiveData<RequestResponseResource<List<RoleUserModel>>> result = loading();
        feed.getChildRoleUsers(childId, into(result));
        return result;
    }

    /** Saves the role user with its login credentials; SUCCESS carries the reply's body text. */
    public LiveData<RequestResponseResource<String>> saveRoleUser(RoleUserModel role) {
        MutableLiveData<RequestResponseResource<String>> result = loading();
        feed.saveChildRoleUser(role, new NetworkListener<String>() {
            @Override
            public void acceptResponse(String data) {
                result.setValue(RequestResponseResource.Companion.success(data, 200));
            }

            @Override
            public void onError(String error, int statusCode) {
                result.setValue(RequestResponseResource.Companion.error(error, null, statusCode));
            }
        });
        return result;
    }

    public void setSelectedChild(Child child) {
        selectedChild = child;
    }

    public Child getSelectedChild() {
        return selectedChild;
    }

    private static <T> MutableLiveData<RequestResponseResource<T>> loading() {
        MutableLiveData<RequestResponseResource<T>> result = new MutableLiveData<>();
        result.setValue(RequestResponseResource.Companion.loading(null));
        return result;
    }

    private static NetworkListener<RoleUserModel[]> into(MutableLiveData<RequestResponseResource<List<RoleUserModel>>> result) {
        return new NetworkListener<RoleUserModel[]>() {
            @Override
            public void acceptResponse(RoleUserModel[] data) {
                List<RoleUserModel> list = data == null ? Collections.<RoleUserModel>emptyList() : Arrays.asList(data);
                result.setValue(RequestResponseResource.Companion.success(list, 200));
            }

            @Override
            public void onError(String error, int statusCode) {
                result.setValue(RequestResponseResource.Companion.error(error, null, statusCode));
            }
        };
    }
}

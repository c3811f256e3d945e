/*
 * Fetches user-invitation lists and form types, and deletes invitations, through one shared
 * VolleyFeedHandles. Each method builds a fresh LiveData with loading(), passes it to the feed
 * request through listInto or into, and returns it at once. The request's answer arrives through
 * that LiveData later.
 */
package dk.velberel.bnet.area.createuserinvitation.repositoty;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.area.genericform.models.FormListItemModel;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;

import java.util.List;

import static dk.velberel.bnet.repositories.helpers.RequestLiveData.into;
import static dk.velberel.bnet.repositories.helpers.RequestLiveData.listInto;
import static dk.velberel.bnet.repositories.helpers.RequestLiveData.loading;

/** The user invitations, from the backend. */
public class CreateUserRepository implements ICreateUserRepository {

    /**
     * Created on first getInstance call and kept for the process.
     */
    private static CreateUserRepository instance;

    /**
     * One feed serves every request this repository makes.
     */
    private final VolleyFeedHandles feed = new VolleyFeedHandles();

    public static synchronized CreateUserRepository getInstance() {
        if (instance == null) {
            instance = new CreateUserRepository();
        }
        return instance;
    }

    @Override
    public LiveData<RequestResponseResource<List<FormListItemModel>>> getListItems() {
        // A new LiveData per call, so an observer of an earlier call sees none of this call's
        // results.
        MutableLiveData<RequestResponseResource<List<FormListItemModel>>> result = loading();
        // listInto turns result into the listener the request reports its list to.
        feed.getCreateUserList(listInto(result));
        return result;
    }

    @Override
    public LiveData<RequestResponseResource<List<FormListItemModel>>> getFormTypes() {
        MutableLiveData<RequestResponseResource<List<FormListItemModel>>> result = loading();
        feed.getCreateUserTypes(listInto(result));
        return result;
    }

    @Override
    public LiveData<RequestResponseResource<String>> deleteUserInvitation(String userId) {
        MutableLiveData<RequestResponseResource<String>> result = loading();
        // into is the single-value counterpart of listInto, used since the deletion answers with a
        // String.
        feed.deleteCreateUser(userId, into(result));
        return result;
    }
}

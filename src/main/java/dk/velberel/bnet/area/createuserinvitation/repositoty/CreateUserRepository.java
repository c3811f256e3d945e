package dk.velberel.bnet.area.createuserinvitation.repositoty;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.area.genericform.models.FormListItemModel;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The user invitations, from the backend. */
public class CreateUserRepository implements ICreateUserRepository {

    private static CreateUserRepository instance;

    private final VolleyFeedHandles feed = new VolleyFeedHandles();

    public static synchronized CreateUserRepository getInstance() {
        if (instance == null) {
            instance = new CreateUserRepository();
        }
        return instance;
    }

    @Override
    public LiveData<RequestResponseResource<List<FormListItemModel>>> getListItems() {
        MutableLiveData<RequestResponseResource<List<FormListItemModel>>> result = loading();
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
        feed.deleteCreateUser(userId, new NetworkListener<String>() {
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

    private static <T> MutableLiveData<RequestResponseResource<T>> loading() {
        MutableLiveData<RequestResponseResource<T>> result = new MutableLiveData<>();
        result.setValue(RequestResponseResource.Companion.loading(null));
        return result;
    }

    /** Puts the reply array (none: empty) or the error into result. */
    private static NetworkListener<FormListItemModel[]> listInto(MutableLiveData<RequestResponseResource<List<FormListItemModel>>> result) {
        return new NetworkListener<FormListItemModel[]>() {
            @Override
            public void acceptResponse(FormListItemModel[] data) {
                List<FormListItemModel> list = data == null ? Collections.<FormListItemModel>emptyList() : Arrays.asList(data);
                result.setValue(RequestResponseResource.Companion.success(list, 200));
            }

            @Override
            public void onError(String error, int statusCode) {
                result.setValue(RequestResponseResource.Companion.error(error, null, statusCode));
            }
        };
    }
}

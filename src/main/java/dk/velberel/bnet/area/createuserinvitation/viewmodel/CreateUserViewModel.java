/*
 * Holds the selected user object and forwards list, form-type and invitation-deletion requests to
 * the shared CreateUserRepository instance. Each request returns LiveData that wraps the request
 * state in a RequestResponseResource. init must run first, because it is the only place that sets
 * the repository and creates the LiveData holding the selected user.
 */
package dk.velberel.bnet.area.createuserinvitation.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import dk.velberel.bnet.area.createuserinvitation.repositoty.CreateUserRepository;
import dk.velberel.bnet.area.createuserinvitation.repositoty.ICreateUserRepository;
import dk.velberel.bnet.area.genericform.models.FormListItemModel;
import dk.velberel.bnet.models.UserObjectModel;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;

import java.util.List;

public class CreateUserViewModel extends ViewModel {

    private MutableLiveData<UserObjectModel> userObjectLiveData;

    public CreateUserViewModel() {
    }

    private ICreateUserRepository listRepository;

    /**
     * Calling init again reuses the existing MutableLiveData and only replaces its value.
     */
    public void init(UserObjectModel selectedUserObjectModel) {
        listRepository = CreateUserRepository.getInstance();
        setUserObjectLiveData(selectedUserObjectModel);
    }

    public LiveData<RequestResponseResource<List<FormListItemModel>>> getList() {
        return listRepository.getListItems();
    }

    public LiveData<RequestResponseResource<String>> deleteUserInvitation(String userId) {
        return listRepository.deleteUserInvitation(userId);
    }

    /**
     * Reads the value set by init; before init has run, the LiveData field is still null.
     */
    public UserObjectModel getSelectedUserObject() {
        return userObjectLiveData.getValue();
    }

    private void setUserObjectLiveData(UserObjectModel selectedUserObjectModel) {
        if (userObjectLiveData == null) {
            userObjectLiveData = new MutableLiveData<>();
        }
        // setValue throws when called off the main thread, so init must run there.
        userObjectLiveData.setValue(selectedUserObjectModel);
    }

    /**
     * Will get the list of FormListItemModel form types from the repository.
     */
    public LiveData<RequestResponseResource<List<FormListItemModel>>> getTypes() {
        return listRepository.getFormTypes();
    }
}

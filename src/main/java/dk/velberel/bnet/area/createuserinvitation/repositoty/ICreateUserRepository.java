package dk.velberel.bnet.area.createuserinvitation.repositoty;

import androidx.lifecycle.LiveData;

import dk.velberel.bnet.area.genericform.models.FormListItemModel;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;

import java.util.List;

/**
 * The logged-in user's user invitations. Each call answers LOADING at once, then SUCCESS or ERROR
 * on the main thread.
 */
public interface ICreateUserRepository {

    /** The invitations; each metadata holds its State and UserId. */
    LiveData<RequestResponseResource<List<FormListItemModel>>> getListItems();

    /** The kinds of user that may be invited; an id is the Type of its form. */
    LiveData<RequestResponseResource<List<FormListItemModel>>> getFormTypes();

    /** Deletes the invitation of the invited user; SUCCESS carries "true" when it was deleted. */
    LiveData<RequestResponseResource<String>> deleteUserInvitation(String userId);
}

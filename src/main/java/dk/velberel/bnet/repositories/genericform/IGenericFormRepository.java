package dk.velberel.bnet.repositories.genericform;

import androidx.lifecycle.LiveData;

import dk.velberel.bnet.area.genericform.models.GenericForm;
import dk.velberel.bnet.area.genericform.models.MultipartSection;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;

import java.util.List;

/**
 * Loads and sends server-driven forms. Each call answers LOADING at once, then SUCCESS or ERROR
 * on the main thread.
 */
public interface IGenericFormRepository {

    LiveData<RequestResponseResource<GenericForm>> getGenericForm(String url);

    /** Sends the sections as a multipart body; SUCCESS carries the response body. */
    LiveData<RequestResponseResource<String>> postGenericForm(String url, List<MultipartSection> sections);

    /** Sends the sections as a multipart body; SUCCESS carries the form the server recomputed. */
    LiveData<RequestResponseResource<GenericForm>> postGenericFormUpdate(String url, List<MultipartSection> sections);
}

package dk.velberel.bnet.repositories.helpers;

import androidx.lifecycle.MutableLiveData;

import dk.velberel.bnet.api.NetworkListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The LiveData of one backend request: LOADING at once, then SUCCESS with the reply or ERROR with
 * the HTTP status.
 */
public final class RequestLiveData {

    private RequestLiveData() {
    }

    public static <T> MutableLiveData<RequestResponseResource<T>> loading() {
        MutableLiveData<RequestResponseResource<T>> result = new MutableLiveData<>();
        result.setValue(RequestResponseResource.Companion.loading(null));
        return result;
    }

    /** Puts the reply or the error into result. */
    public static <T> NetworkListener<T> into(MutableLiveData<RequestResponseResource<T>> result) {
        return new NetworkListener<T>() {
            @Override
            public void acceptResponse(T data) {
                result.setValue(RequestResponseResource.Companion.success(data, 200));
            }

            @Override
            public void onError(String error, int statusCode) {
                result.setValue(RequestResponseResource.Companion.error(error, null, statusCode));
            }
        };
    }

    /** Puts the reply array as a list (none: empty) or the error into result. */
    public static <T> NetworkListener<T[]> listInto(MutableLiveData<RequestResponseResource<List<T>>> result) {
        NetworkListener<List<T>> listener = into(result);
        return new NetworkListener<T[]>() {
            @Override
            public void acceptResponse(T[] data) {
                listener.acceptResponse(data == null ? Collections.<T>emptyList() : Arrays.asList(data));
            }

            @Override
            public void onError(String error, int statusCode) {
                listener.onError(error, statusCode);
            }
        };
    }
}

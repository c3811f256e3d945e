/*
 * Model for a display-only avatar made of a title and an image URL. It always counts as fulfilled,
 * adds an empty input value and returns no prebuilt view from getAssociatedView. The associated
 * data model is only stored and handed back to the caller.
 */
package dk.velberel.bnet.area.genericform.views.models;

import android.view.View;

import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

/**
 * A picture loaded from the server with a title; display only.
 */
public class CustomAvatarModel<T> extends BaseViewContainerModel<T> {
    private final String title;
    private final String avatarUrl;
    private T associatedDataModel;

    public CustomAvatarModel(String title, String avatarUrl) {
        this.title = title;
        this.avatarUrl = avatarUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    @Override
    public boolean isRequiredfulfilled() {
        // Nothing here can be left unfilled, so required checks always pass.
        return true;
    }

    @Override
    public String getInputValue() {
        return "";
    }

    @Override
    public View getAssociatedView() {
        return null;
    }

    @Override
    public T getAssociatedDataModel() {
        return associatedDataModel;
    }

    public void setAssociatedDataModel(T associatedDataModel) {
        this.associatedDataModel = associatedDataModel;
    }
}

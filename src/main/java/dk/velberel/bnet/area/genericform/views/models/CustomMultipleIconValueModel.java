/*
 * Groups several icon value models under one field. The list is created once and
 * getIconValueModels returns it directly, so callers add or remove pictures in place. The field
 * counts as filled once the list holds at least one picture. The model's own input value is empty.
 */
package dk.velberel.bnet.area.genericform.views.models;

import android.view.View;

import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Several pictures that belong to one field; each is sent as its own file.
 */
public class CustomMultipleIconValueModel<T> extends BaseViewContainerModel<T> {
    /**
     * Final and never replaced; only its contents change.
     */
    private final List<CustomGenericIconValueModel<T>> iconValueModels = new ArrayList<>();
    private T associatedDataModel;

    public List<CustomGenericIconValueModel<T>> getIconValueModels() {
        return iconValueModels;
    }

    @Override
    public boolean isRequiredfulfilled() {
        // Fulfilled as soon as one picture is in the list.
        return !iconValueModels.isEmpty();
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

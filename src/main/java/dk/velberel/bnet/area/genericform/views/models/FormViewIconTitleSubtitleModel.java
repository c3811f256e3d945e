/*
 * Describes a form row with an icon, a title and a subtitle, and builds the row's view the first
 * time it is asked for, passing this model to FormViewIconTitleSubtitle. The row takes no input:
 * it counts as fulfilled for a required check and sends an empty value. The data model it stands
 * for can be replaced after construction through the setter.
 */
package dk.velberel.bnet.area.genericform.views.models;

import android.content.Context;
import android.view.View;

import dk.velberel.bnet.area.genericform.models.IconDefinition;
import dk.velberel.bnet.area.genericform.views.FormViewIconTitleSubtitle;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

/**
 * A list row with an icon, a title and a subtitle. A tap is passed to the input-changed listener.
 */
public class FormViewIconTitleSubtitleModel<T> extends BaseViewContainerModel<T> {
    private final IconDefinition icon;
    private final String title;
    private final String subtitle;
    private T associatedDataModel;
    private final Context context;
    /**
     * Stays null until the first getAssociatedView call, then holds that one view for every later
     * call.
     */
    private FormViewIconTitleSubtitle view;

    public FormViewIconTitleSubtitleModel(IconDefinition icon, String title, String subtitle, T associatedDataModel, Context context) {
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
        this.associatedDataModel = associatedDataModel;
        this.context = context;
    }

    public IconDefinition getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public boolean isRequiredfulfilled() {
        // Always true, so this row can never stop a form's required check.
        return true;
    }

    @Override
    public String getInputValue() {
        // A constant empty string, which keeps the base class rule that the input value is never
        // null.
        return "";
    }

    /** Built once and kept, so the builder reuses the same view. */
    @Override
    public View getAssociatedView() {
        if (view == null) {
            // The view is given this model, and the context is the one passed to the constructor.
            view = new FormViewIconTitleSubtitle(context, this);
        }
        return view;
    }

    @Override
    public T getAssociatedDataModel() {
        return associatedDataModel;
    }

    public void setAssociatedDataModel(T associatedDataModel) {
        this.associatedDataModel = associatedDataModel;
    }
}

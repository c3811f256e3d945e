package dk.velberel.bnet.area.genericform.views.models;

import android.content.Context;
import android.view.View;

import dk.velberel.bnet.area.genericform.views.CustomGenericHeaderView;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

/**
 * A sub-header row of a list form; display only. It is drawn by the header view in its
 * sub-header style.
 */
public class FormViewModelSubheader<T> extends BaseViewContainerModel<T> {
    private final Context context;
    private final String title;
    private T associatedDataModel;
    private CustomGenericHeaderView view;

    public FormViewModelSubheader(Context context, String title, T associatedDataModel) {
        this.context = context;
        this.title = title;
        this.associatedDataModel = associatedDataModel;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean isRequiredfulfilled() {
        return true;
    }

    @Override
    public String getInputValue() {
        return "";
    }

    /** Built once and kept, so the builder reuses the same view. */
    @Override
    public View getAssociatedView() {
        if (view == null) {
            view = new CustomGenericHeaderView(context,
                    new CustomGenericHeaderModel<T>(title, CustomGenericHeaderModel.HeaderStyle.Subheader));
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

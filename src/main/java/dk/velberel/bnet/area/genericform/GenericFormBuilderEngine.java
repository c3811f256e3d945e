/*
 * Turns form element models into Android views, one view per model, to build a generic form.
 * getViewForModels walks a list and hands each model to getConvertedView, which picks a builder by
 * the model's runtime type. Most builders construct a custom view from the model, while the last
 * group of model types already carries its own view, which is reused. Interactive elements get the
 * container-model listener passed in at construction, so taps and input report back to the caller.
 * Models that ask for a divider get a thin gray line appended.
 */
package dk.velberel.bnet.area.genericform;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener;
import dk.velberel.bnet.area.genericform.views.CustomFormSelectableTextHintView;
import dk.velberel.bnet.area.genericform.views.CustomGenericFormImageTitleView;
import dk.velberel.bnet.area.genericform.views.CustomGenericFormNetworkImageTitleView;
import dk.velberel.bnet.area.genericform.views.CustomGenericFormSpinnerView;
import dk.velberel.bnet.area.genericform.views.CustomGenericHeaderView;
import dk.velberel.bnet.area.genericform.views.CustomGenericTextBodyView;
import dk.velberel.bnet.area.genericform.views.CustomGenericTextInputView;
import dk.velberel.bnet.area.genericform.views.CustomSimpleTextButtonView;
import dk.velberel.bnet.area.genericform.views.base.FormElementView;
import dk.velberel.bnet.area.genericform.views.models.CustomAvatarModel;
import dk.velberel.bnet.area.genericform.views.models.CustomFormSelectableTextHintModel;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericFormSpinnerModel;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericHeaderModel;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericIconValueModel;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericTextBodyModel;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericTextInputModel;
import dk.velberel.bnet.area.genericform.views.models.CustomSimpleTextButtonModel;
import dk.velberel.bnet.area.genericform.views.models.FormViewDatePickerModel;
import dk.velberel.bnet.area.genericform.views.models.FormViewIconTitleSubtitleModel;
import dk.velberel.bnet.area.genericform.views.models.FormViewModelSubheader;
import dk.velberel.bnet.area.genericform.views.models.FormViewModelTitleValue;
import dk.velberel.bnet.area.genericform.views.models.FormViewMultiplePickerModel;
import dk.velberel.bnet.area.genericform.views.models.FormViewToggleModel;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;
import dk.velberel.bnet.views.CustomAvatarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GenericFormBuilderEngine {

    /**
     * The single callback handed to the date, text input, icon-value and text-button elements; the
     * header, body, spinner and avatar builders do not receive it.
     */
    private OnGetContainerModelListener containerModelListener;
    private Context context;

    public GenericFormBuilderEngine(Context context, OnGetContainerModelListener containerModelListener) {
        this.containerModelListener = containerModelListener;
        this.context = context;
    }

    private void addDivider(@NonNull View view) {
        if (view instanceof RelativeLayout) {
            ImageView ivDivider = new ImageView(context);
            // Converts 1 dp to pixels and truncates: density 2.0 gives 2 px, 2.625 gives 2 px, and
            // 3.0 gives 3 px.
            int dividerHeight = (int) (1 * context.getResources().getDisplayMetrics().density);
            RelativeLayout.LayoutParams relParam =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dividerHeight);
            relParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ivDivider.setLayoutParams(relParam);
            ivDivider.setBackgroundColor(context.getResources().getColor(R.color.light_gray));

            ((RelativeLayout) view).addView(ivDivider);
        } else if (view instanceof LinearLayout) {
            ImageView ivDivider = new ImageView(context);
            int dividerHeight = (int) (1 * context.getResources().getDisplayMetrics().density);
            ivDivider.setLayoutParams(
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dividerHeight));
            ivDivider.setBackgroundColor(context.getResources().getColor(R.color.light_gray));

            ((LinearLayout) view).addView(ivDivider);
        }
    }

    /**
     * The listener is put on the model before the view is created, so the view can reach it
     * through the model.
     */
    private View getInputDate(CustomFormSelectableTextHintModel containerModel) {
        containerModel.setListener(containerModelListener);
        CustomFormSelectableTextHintView containerView = new CustomFormSelectableTextHintView(context, containerModel);
        if (containerModel.showDivider()) addDivider(containerView);
        return containerView;
    }

    /**
     * Unlike the other input builders, the spinner gets no listener from this engine.
     */
    private View getInputDropDown(CustomGenericFormSpinnerModel containerModel) {
        CustomGenericFormSpinnerView containerView = new CustomGenericFormSpinnerView(context, containerModel);
        if (containerModel.showDivider()) addDivider(containerView);
        return containerView;
    }

    /**
     * Here the listener goes to the view's constructor rather than onto the model.
     */
    private View getInputText(CustomGenericTextInputModel containerModel) {
        CustomGenericTextInputView containerView = new CustomGenericTextInputView(context, containerModel, containerModelListener);
        if (containerModel.showDivider()) addDivider(containerView);
        return containerView;
    }

    /**
     * Header and avatar views never receive a divider, whatever the model's showDivider returns.
     */
    private View getShowHeader(CustomGenericHeaderModel containerModel) {
        return new CustomGenericHeaderView(context, containerModel);
    }

    private View showAvatar(CustomAvatarModel containerModel) {
        return new CustomAvatarView(context, containerModel);
    }

    /**
     * A model without a bitmap is shown by the network image view, which loads its thumbnail URI,
     * and a model with a bitmap uses the local image view. Both get the listener on the model
     * before construction.
     */
    private View showIconValue(CustomGenericIconValueModel containerModel) {
        FormElementView containerView;
        if (containerModel.getBitmap() == null) {
            containerModel.setContainerModelListener(containerModelListener);
            containerView = new CustomGenericFormNetworkImageTitleView(context, containerModel);
        } else {
            containerModel.setContainerModelListener(containerModelListener);
            containerView = new CustomGenericFormImageTitleView(context, containerModel);
        }
        if (containerModel.showDivider()) addDivider(containerView);
        return containerView;
    }

    private View showSimpleTextButtonModel(CustomSimpleTextButtonModel containerModel) {
        containerModel.setListener(containerModelListener);
        CustomSimpleTextButtonView containerView = new CustomSimpleTextButtonView(context, containerModel);
        if (containerModel.showDivider()) addDivider(containerView);
        return containerView;
    }

    private View showTextBody(CustomGenericTextBodyModel containerModel) {
        CustomGenericTextBodyView containerView = new CustomGenericTextBodyView(context, containerModel);
        if (containerModel.showDivider()) addDivider(containerView);
        return containerView;
    }

    /**
     * The type checks run in order and the first match wins, so if one model class extends another
     * listed here, the earlier branch takes it. The last three branches build nothing: they reuse
     * the model's associated view, which must already exist and be a RelativeLayout, or the cast
     * fails.
     */
    public View getConvertedView(BaseViewContainerModel genericFormModels) {

        if (genericFormModels instanceof CustomGenericTextInputModel) {
            return getInputText((CustomGenericTextInputModel) genericFormModels);
        } else if (genericFormModels instanceof CustomGenericHeaderModel) {
            return getShowHeader((CustomGenericHeaderModel) genericFormModels);
        } else if (genericFormModels instanceof CustomGenericTextBodyModel) {
            return showTextBody((CustomGenericTextBodyModel) genericFormModels);
        } else if (genericFormModels instanceof CustomFormSelectableTextHintModel) {
            return getInputDate((CustomFormSelectableTextHintModel) genericFormModels);
        } else if (genericFormModels instanceof CustomGenericFormSpinnerModel) {
            return getInputDropDown((CustomGenericFormSpinnerModel) genericFormModels);
        } else if (genericFormModels instanceof CustomGenericIconValueModel) {
            return showIconValue((CustomGenericIconValueModel) genericFormModels);
        } else if (genericFormModels instanceof CustomAvatarModel) {
            return showAvatar((CustomAvatarModel) genericFormModels);
        } else if (genericFormModels instanceof CustomSimpleTextButtonModel){
            return showSimpleTextButtonModel((CustomSimpleTextButtonModel) genericFormModels);
        } else if (genericFormModels instanceof FormViewMultiplePickerModel) {
            // The stored view is reused as it is, so converting the same model twice adds a second
            // divider to it.
            RelativeLayout view = (RelativeLayout) genericFormModels.getAssociatedView();
            if (genericFormModels.showDivider()) {
                addDivider(view);
            }
            return view;
        } else if (genericFormModels instanceof FormViewDatePickerModel) {
            RelativeLayout view = (RelativeLayout) genericFormModels.getAssociatedView();
            if (genericFormModels.showDivider()) {
                addDivider(view);
            }
            return view;
        } else if (genericFormModels instanceof FormViewToggleModel || genericFormModels instanceof FormViewIconTitleSubtitleModel
                || genericFormModels instanceof FormViewModelSubheader || genericFormModels instanceof FormViewModelTitleValue) {
            RelativeLayout view = (RelativeLayout) genericFormModels.getAssociatedView();
            if (genericFormModels.showDivider()) {
                addDivider(view);
            }
            return view;
        }

        // A model matching none of the types above gives null, and getViewForModels puts that null
        // into its result unchanged.
        return null;
    }

    /**
     * Returns the views in the same order as the models, and an empty input gives an empty list.
     * Null entries are removed from the caller's own list before conversion, so the list passed in
     * is changed.
     */
    public List<View> getViewForModels(List<BaseViewContainerModel> formViewModels) {
        List<View> listViews = new ArrayList<>();
        if (formViewModels.size() > 0) {

            // Collections.singleton(null) matches every null element, so all nulls are removed,
            // not just the first.
            formViewModels.removeAll(Collections.singleton(null));
            for (BaseViewContainerModel containerModel : formViewModels) {
                View containerView = getConvertedView(containerModel);
                listViews.add(containerView);
            }
        }
        return listViews;
    }
}

/*
 * Shows a form whose fields come from the server, builds views for them, and submits it.
 * getRealView creates the observers, then the view model (given the form, submit and update paths
 * from the Model passed to newInstance), then the top bar's accept button. The loaded form becomes
 * a list of container models, which GenericFormBuilderEngine turns into views; custom action
 * buttons are added after them. Taps on field views come back through onContainerModelGet, which
 * opens date or image pickers, signature or contract screens, or file downloads, or records typed
 * values; some picker changes post a form update whose returned fields replace the list. Accept
 * posts the form only when every required field is complete, and a failed post may show a server
 * modal whose answers send requests or navigate back.
 */
package dk.velberel.bnet.area.genericform.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.ckdroid.dynamicpermissions.PermissionUtils;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.MiniGalleryActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.UrlHandler;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.image.MediaSource;
import dk.velberel.bnet.area.genericform.GenericFormBuilderEngine;
import dk.velberel.bnet.area.genericform.GenericFormViewModel;
import dk.velberel.bnet.area.genericform.fragments.digitalsignature.DigitalSignatureFragment;
import dk.velberel.bnet.area.genericform.fragments.digitalsignature.DigitalSignaturePreview;
import dk.velberel.bnet.area.genericform.helpers.FileManager;
import dk.velberel.bnet.area.genericform.interfaces.OnFormSuccess;
import dk.velberel.bnet.area.genericform.models.GenericCustomAction;
import dk.velberel.bnet.area.genericform.models.GenericForm;
import dk.velberel.bnet.area.genericform.models.GenericFormField;
import dk.velberel.bnet.area.genericform.models.GenericFormFile;
import dk.velberel.bnet.area.genericform.models.GenericModal;
import dk.velberel.bnet.area.genericform.models.GenericformInputContractMetadata;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.FormViewInputChangeType;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnFormViewInputChanged;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener;
import dk.velberel.bnet.area.genericform.models.metadata.FormFieldInputDateMeta;
import dk.velberel.bnet.area.genericform.views.models.CustomFormSelectableTextHintModel;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericFormSpinnerModel;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericIconValueModel;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericTextInputModel;
import dk.velberel.bnet.area.genericform.views.models.CustomSimpleTextButtonModel;
import dk.velberel.bnet.area.genericform.views.models.FormViewMultiplePickerModel;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;
import dk.velberel.bnet.feed.model.FeedAttachment;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.imagemanipulation.PathUtils;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.Alert.AlertManager;
import dk.velberel.bnet.utils.FileAttachmentDownloadManager;
import dk.velberel.bnet.utils.ImageIntentHandler;
import dk.velberel.bnet.utils.LocaleUtils;
import dk.velberel.bnet.utils.MediaUtils.MediaUtil;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;
import dk.velberel.bnet.utils.PrefUtils;
import dk.velberel.bnet.utils.SimpleDialogBuildUtils;
import dk.velberel.bnet.views.dialogs.CustomMessageDialog;
import dk.velberel.bnet.views.dialogs.CustomMultipleChoiceDialog;
import dk.velberel.bnet.views.dialogs.DialogItemModel;

import java.io.File;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * As the builder engine's OnGetContainerModelListener, this fragment receives every tapped field
 * model in onContainerModelGet; as the date picker's listener it receives picked dates in
 * onDateSet.
 */
public class GenericFormFragment extends BaseFragment implements OnGetContainerModelListener, DatePickerDialog.OnDateSetListener {
    private static final String TAG = "generic_form";

    /**
     * Created in initObserverGetForm and attached in initViewModels, so the observer setup must
     * run before the view model setup.
     */
    private Observer<RequestResponseResource<GenericForm>> getFormObserver;
    private Observer<RequestResponseResource<String>> mPostFormObserver;
    private Observer<RequestResponseResource<GenericForm>> mPostFormUpdateObserver;
    /**
     * Each list it receives replaces the whole form container with freshly built views.
     */
    private Observer<List<BaseViewContainerModel>> mFieldListObserver;

    private ImageIntentHandler imageIntentHandler;

    private GenericFormViewModel mViewModel;
    private MenuTopbar mTopbar;

    private LinearLayout mLayoutFormContainer;

    private View mMainView;

    /**
     * Set only by newInstance and not saved with the fragment, so it is null when the system
     * recreates the fragment; getRealView checks for that case.
     */
    private Model formModel;

    public static final int ZERO = 0x0;

    /**
     * Request codes handed to ImagePicker and read back in onActivityResult: code 2 adds another
     * picture, any other code replaces the single picture.
     */
    private static final int INTENT_REQUEST_CHOOSE_MEDIA = 1;
    private static final int INTENT_REQUEST_CHOOSE_MULTIPLE_MEDIA = 2;

    /**
     * Asks the user to confirm before deleting. Only the positive button removes the picture model
     * through the view model; the negative button runs onDeleteCancelled, which does nothing.
     */
    private void buildConfirmDeleteDialog(final BaseViewContainerModel containerModel) {
        String title = getString(R.string.generic_form_controller_alert_delete_image_title);
        String message = context.getString(R.string.generic_form_controller_alert_delete_image_message);
        String actionYes = getString(R.string.generic_form_controller_alert_delete_image_action_yes);
        String actionNo = getString(R.string.generic_form_controller_alert_delete_image_action_no);

        AlertDialog.Builder builder = new CustomMessageDialog(context, title, message);
        builder.setPositiveButton(actionYes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mViewModel.deletePictureModel(containerModel);
            }
        });
        builder.setNegativeButton(actionNo, GenericFormFragment::onDeleteCancelled);
        builder.show();
    }

    /**
     * Callers clear mLayoutFormContainer before calling, because this method only appends. Field
     * views are added in list order, then one text button for each custom action, so custom
     * actions always sit below the fields.
     */
    private void buildFormFromDataFields(List<BaseViewContainerModel> modelsToUse) {
        List<BaseViewContainerModel> myData = modelsToUse;

        // register callback to comply with model listener logic
        registerUserInputCallback(myData);

        // fetch all views to add
        List<View> myViews = new GenericFormBuilderEngine(context, this)
            .getViewForModels(myData);

        // add resulting views
        for (View current : myViews) {
            mLayoutFormContainer.addView(current);
        }

        if (formModel.customActions != null) {
            for (GenericCustomAction customAction : formModel.customActions) {

                // Each action gets its own engine whose listener is the action's listener, so taps
                // on these buttons go to that listener and never reach onContainerModelGet.
                GenericFormBuilderEngine extendedBuilder = new GenericFormBuilderEngine(context, customAction.getListener());

                // add custom action on the end of builder
                CustomSimpleTextButtonModel textButtonModel = new CustomSimpleTextButtonModel(customAction.getActionTitle());
                // The action itself rides along as the button's associated data model.
                textButtonModel.setAssociatedDataModel(customAction);

                View buildResult = extendedBuilder.getConvertedView(textButtonModel);
                mLayoutFormContainer.addView(buildResult);
            }
        }
    }

    /**
     * Builds a choice dialog with the given actions for an image the user attached earlier.
     */
    private void buildInputImageAttachmentChoiceDialog(final BaseViewContainerModel containerModel, ArrayList<DialogItemModel> items) {
        // Items are told apart by their identifier strings, which getDeleteDialogItem and
        // getViewItemDialogItem set from the same string resources checked below.
        CustomMultipleChoiceDialog dialog = new CustomMultipleChoiceDialog(context);
        dialog.init(items,getString(R.string.more_menu_user_administration_action_sheet_role_actions));

        dialog.setListViewListener((parent, view, position, id) -> {
            DialogItemModel model = (DialogItemModel) parent.getItemAtPosition(position);

            // Delete opens a second confirmation dialog rather than deleting straight away.
            if (model.getIdentifier().equals(getString(R.string.Slet))) {
                buildConfirmDeleteDialog(containerModel);
            }
            // view current image in mini gallery
            else if (model.getIdentifier().equals(getString(R.string.generic_form_controller_image_actionsheet_action_show))) {
                startViewImageIntent(containerModel);
            }

            model.getName();
            // The dialog closes after any choice, including an item that matches neither
            // identifier.
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Returns a dialogitemmodel for the delete action when dialog is displayed.
     */
    private DialogItemModel getDeleteDialogItem() {
        // The identifier and the displayed name come from the same resource; the identifier is
        // what the choice dialog compares.
        DialogItemModel deleteImageAction = new DialogItemModel();
        deleteImageAction.setColorResource(context.getResources().getColor(R.color.closedRed));
        deleteImageAction.setIdentifier(getString(R.string.Slet));
        deleteImageAction.setName(getString(R.string.Slet));

        return deleteImageAction;
    }

    private List<BaseViewContainerModel> getFormMetaData() {
        return new ArrayList<>();
    }

    /**
     * Returns a dialogitemmodel for view action when dialog is displayed.
     */
    private DialogItemModel getViewItemDialogItem() {
        // As with the delete item, the identifier is the string the choice dialog matches to start
        // the mini gallery.
        DialogItemModel viewItemAction = new DialogItemModel();
        viewItemAction.setColorResource(context.getResources().getColor(R.color.azure_blue));
        viewItemAction.setIdentifier(getString(R.string.generic_form_controller_image_actionsheet_action_show));
        viewItemAction.setName(getString(R.string.generic_form_controller_image_actionsheet_action_show));

        return viewItemAction;
    }

    /**
     * Attaches the signed contract files and submits the form in one step. The field's metadata
     * JSON gives the multipart keys; each URI is added under the images key for photo_of_contract
     * or under the signature key for digitally, so two photos make two files under the images key.
     * Progress is shown first, and each failure path hides it again and shows a general error
     * toast.
     */
    private void handleContract(DigitalSignaturePreview.SignType type, List<String> signatureResult, Object genericFormField) {
        activityCallback.setProgressVisibility(true);
        // The cast holds because onContainerModelGet passes the tapped GenericFormField into
        // DigitalSignaturePreview.Model, which hands it back here.
        GenericFormField field = (GenericFormField) genericFormField;
        final String metadata = field.getMetadata();

        if (null != metadata) {
            Gson gson = new Gson();
            final GenericformInputContractMetadata contractMetadata = gson.fromJson(metadata, GenericformInputContractMetadata.class);

            if (contractMetadata != null) {

                for (String uri : signatureResult) {

                    switch ( type) {
                        case photo_of_contract:
                            mViewModel.addSignatureFile(contractMetadata.getInputImagesMultipartKey(), uri, field.getMimeType());
                            break;
                        case digitally:
                            mViewModel.addSignatureFile(contractMetadata.getInputSignatureMultipartKey(), uri, field.getMimeType());
                            break;
                    }
                }

                // Stays true for the rest of this fragment's life, so a successful post also
                // closes the form.
                formModel.closeWhenSubmitted = true;

                // Removes the signature preview screen before posting, so the form is on top when
                // the result arrives.
                activityCallback.removeLastFragment();

                // If required fields are still missing, postForm hides the progress again and
                // shows its alert instead of posting.
                postForm();
            }

            else {
                activityCallback.setProgressVisibility(false);
                Toast.makeText(context,getString(R.string.general_error),Toast.LENGTH_SHORT).show();
            }
        }

        else {
            activityCallback.setProgressVisibility(false);
            Toast.makeText(context,getString(R.string.general_error),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Two paths. For status code 251 the response body is read as a GenericModal and shown as a
     * picker; a parse exception shows error code 914 and a null result shows 915. For any other
     * status the server message, or the general error text when it is null or empty, is shown as a
     * long toast. Both paths reset the accept button's progress.
     */
    private void handleError(RequestResponseResource<String> resource) {
        if (resource.getStatusCode() == 251) {
            // The modal's answers may keep the form open, so the accept button comes back here too.
            mTopbar.setProgressVisibleOnlyAccept(false);
            // With status 251 but no body, nothing is shown beyond resetting the accept button.
            if (resource.getData() != null) {
                Gson gson = new GsonBuilder().create();
                GenericModal modal = null;
                try {
                    modal = gson.fromJson(resource.getData(), GenericModal.class);
                } catch (Exception e) {
                    AlertManager.showErrorCode(context, "914");
                    return;
                }

                if (modal != null) {
                    AlertManager.showGenericModalPicker(context, modal, new AlertManager.OnAlertSelectedChoice() {
                        @Override
                        public void onChoice(@Nullable Object item) {
                            // Choices that are not a ModalAnswer, null included, do nothing.
                            if (item instanceof GenericModal.ModalAnswer) {
                                GenericModal.ModalAnswer answer = (GenericModal.ModalAnswer) item;
                                VolleyFeedHandles feedHandler = new VolleyFeedHandles(context);

                                switch (answer.getType()) {
                                    case Request:
                                        GsonBuilder gsonServerRequestBuilder = new GsonBuilder();
                                        Gson gson = gsonServerRequestBuilder.create();
                                        try {
                                            // Metadata gives the request URL and method; a failure
                                            // anywhere in this block, including null metadata,
                                            // lands in the catch and shows error code 912.
                                            GenericModal.ModalAnswerRequestMeta meta = gson.fromJson(answer.getMetadata(), GenericModal.ModalAnswerRequestMeta.class);
                                            // The URL in the metadata is URL-encoded; the
                                            // one-argument decode uses the platform default
                                            // charset.
                                            String url = URLDecoder.decode(meta.getUrl());
                                            VolleyFeedHandles service = new VolleyFeedHandles(context);
                                            // A successful response is ignored and the form stays
                                            // open; only an error shows code 910.
                                            service.genericModalRequest(url, meta.getRequestMethod(), new NetworkListener<String>() {
                                                @Override
                                                public void onError(String errorTxt, int statusCode) {
                                                    AlertManager.showErrorCode(context, "910");
                                                }

                                                @Override
                                                public void acceptResponse(String response) {

                                                }
                                            });
                                        } catch (Exception e) {
                                            AlertManager.showErrorCode(context, "912");
                                        }
                                        break;
                                    case RequestWithBackNavigation:
                                        GsonBuilder gsonServerCloseViewRequestBuilder = new GsonBuilder();
                                        Gson gsonServerRequestCloser = gsonServerCloseViewRequestBuilder.create();
                                        try {
                                            // Same as the Request case, but failures show error
                                            // codes 911 and 913.
                                            GenericModal.ModalAnswerRequestMeta meta = gsonServerRequestCloser.fromJson(answer.getMetadata(), GenericModal.ModalAnswerRequestMeta.class);
                                            String url = URLDecoder.decode(meta.getUrl());
                                            feedHandler.genericModalRequest(url, meta.getRequestMethod(), new NetworkListener<String>() {

                                                @Override
                                                public void onError(String errorTxt, int statusCode) {
                                                    AlertManager.showErrorCode(context, "911");
                                                }

                                                @Override
                                                public void acceptResponse(String response) {

                                                    // The form closes only after the server accepts the
                                                    // request.
                                                    activityCallback.removeLastFragment();
                                                }
                                            });
                                        } catch (Exception e) {
                                            AlertManager.showErrorCode(context, "913");
                                        }
                                        break;
                                    // Closes the form without any request.
                                    case NavigateBack:
                                        activityCallback.removeLastFragment();
                                        break;
                                }
                            }
                        }
                    });
                } else {
                    AlertManager.showErrorCode(context, "915");
                }
            }
        }

        else {

            // Falls back to the general error text so the toast is never empty.
            String errorText = resource.getMessage();
            if (errorText == null || errorText.isEmpty()) {
                errorText = getString(R.string.general_error);
            }
            Toast.makeText(context, errorText, Toast.LENGTH_LONG).show();

            mTopbar.setProgressVisibleOnlyAccept(false);
        }
    }

    /**
     * Stores the form's extra multipart sections, then builds the field list and observes it with
     * the fragment as owner, so each list change goes to mFieldListObserver. A non-null override
     * replaces the form's submittable flag: a form marked submittable with overrideIsSubmittable
     * false ends up with the accept button hidden.
     */
    private void handleFormData( GenericForm form ) {
        mViewModel.setAdditionalMultipartSections(form.getAdditionalMultiPartSectionValues());
        mViewModel.setupGenericModelFieldList(form.getFields())
                .observe(GenericFormFragment.this, mFieldListObserver);

        toggleSubmittable(form.isSubmittable());

        if (formModel.overrideIsSubmittable != null) {
            toggleSubmittable(formModel.overrideIsSubmittable);
        }
    }

    /**
     * Used for an image or signature the user already added: the view action is listed first, the
     * delete action second.
     */
    private void handleImageClicked(BaseViewContainerModel containerModel, GenericFormField formField) {
        DialogItemModel deleteItem = getDeleteDialogItem();
        DialogItemModel viewItem = getViewItemDialogItem();

        ArrayList<DialogItemModel> dialogItems = new ArrayList<>();
        dialogItems.add(viewItem);
        dialogItems.add(deleteItem);

        buildInputImageAttachmentChoiceDialog(containerModel, dialogItems);
    }

    /**
     * Starts ImagePicker with the given request code only when the storage write permission is
     * allowed; the result arrives in onActivityResult. A permanent denial shows permission advice,
     * and any other status falls through with no action.
     */
    private void handleImageIntent(CustomSimpleTextButtonModel containerModel, GenericFormField field, int requestCode, boolean captureMultiple) {

        switch (PermissionUtils.Companion.checkAndRequestPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, 123, false).getFinalStatus()) {
            case ALLOWED:
                ImagePicker.with(GenericFormFragment.this)
                        .start(requestCode);
                break;
            case DENIED_PERMANENTLY:
                //  no permission to use write file to storage (cannot write image)
                AlertManager.showPermissionAdviceMediaAndFiles(context);
                break;
        }
    }

    private void handleResponseUri(int requestCode, Uri imageUri) {
        String path = PathUtils.getPath(getActivity(), imageUri);
        File fileOnly = new File(path);
        if (requestCode == INTENT_REQUEST_CHOOSE_MULTIPLE_MEDIA) {
            mViewModel.addPictureModel(Uri.fromFile(fileOnly));
        } else {
            mViewModel.switchPictureModel(Uri.fromFile(fileOnly));
        }
    }

    private void init(Model model) {
        formModel = model;
    }

    /**
     * While the last tapped model is a text input, list changes are ignored, so the views,
     * including the one being typed in, are not replaced.
     */
    private void initObserverFieldList() {
        mFieldListObserver = new Observer<List<BaseViewContainerModel>>() {
            @Override
            public void onChanged(@Nullable List<BaseViewContainerModel> baseViewContainerModels) {
                if (baseViewContainerModels != null &&
                        !(mViewModel.getCurrentContainerModel() instanceof CustomGenericTextInputModel)) {
                    mLayoutFormContainer.removeAllViews();
                    buildFormFromDataFields(baseViewContainerModels);
                }
            }
        };
    }

    /**
     * Progress is hidden on every emission and shown again only for LOADING.
     */
    private void initObserverGetForm() {
        getFormObserver = new Observer<RequestResponseResource<GenericForm>>() {
            @Override
            public void onChanged(@Nullable RequestResponseResource<GenericForm> genericFormResource) {
                activityCallback.setProgressVisibility(false);
                if (genericFormResource != null) {
                    switch (genericFormResource.getStatus()) {
                        case SUCCESS:

                            if (genericFormResource.getData() != null) {
                                // When the view model already holds a built list, the views are
                                // rebuilt from it instead of building a new list from the
                                // response.
                                if (mViewModel.getForms() != null && !mViewModel.getForms().isEmpty() ) {
                                    if (!(mViewModel.getCurrentContainerModel() instanceof CustomGenericTextInputModel )) {
                                        mLayoutFormContainer.removeAllViews();
                                        buildFormFromDataFields( mViewModel.getForms() );
                                    }
                                } else {
                                    // Otherwise the response builds a new field list, and the
                                    // views follow through mFieldListObserver.
                                    handleFormData( genericFormResource.getData() );
                                }
                            }
                            break;
                        case ERROR:
                            Toast.makeText(context, getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                            break;
                        case LOADING:
                            activityCallback.setProgressVisibility(true);
                            break;
                    }
                }
            }
        };
    }

    /**
     * On success, in order: reset the accept button, clean up the photo file, hide progress, close
     * the form if closeWhenSubmitted is set, show a non-empty success message, then run the
     * success callback. Errors go to handleError, which may show a server modal.
     */
    private void initObserverPostForm() {
        mPostFormObserver = new Observer<RequestResponseResource<String>>() {
            @Override
            public void onChanged(@Nullable RequestResponseResource<String> stringResource) {
                if (stringResource != null) {
                    switch (stringResource.getStatus()) {
                        case SUCCESS:
                            mTopbar.setProgressVisibleOnlyAccept(false);
                            // cleanup for photo file
                            if (imageIntentHandler != null)
                                imageIntentHandler.cleanPhotoImageFile();

                            activityCallback.setProgressVisibility(false);
                            // Set either by the Model's creator or forced by handleContract.
                            if (formModel.closeWhenSubmitted) {
                                activityCallback.removeLastFragment();
                            }

                            //  show a message when form post (submit or update) is successful
                            if (formModel.successMessage != null && !formModel.successMessage.isEmpty()){
                                Toast.makeText(context, formModel.successMessage, Toast.LENGTH_SHORT).show();
                            }

                            if(formModel.onFormSuccess !=null){
                                formModel.onFormSuccess.onFormSuccess();
                            }
                            break;
                        case ERROR:
                            activityCallback.setProgressVisibility(false);
                            handleError(stringResource);
                            break;
                        case LOADING:
                            activityCallback.setProgressVisibility(true);
                            break;
                    }
                }
            }
        };
    }

    /**
     * A successful update replaces the fields with those the server returned; a success without a
     * form shows the NO_FORM_RETURNED_ON_UPDATE error code.
     */
    private void initObserverUpdateForm() {
        mPostFormUpdateObserver = new Observer<RequestResponseResource<GenericForm>>() {
            @Override
            public void onChanged(RequestResponseResource<GenericForm> genericFormRequestResponseResource) {
                if (genericFormRequestResponseResource != null) {
                    switch (genericFormRequestResponseResource.getStatus()) {
                        case LOADING:
                            activityCallback.setProgressVisibility(true);
                            break;
                        case SUCCESS:
                            activityCallback.setProgressVisibility(false);

                            if (genericFormRequestResponseResource.getData() != null) {
                                // If we get content back. Update the current form model.
                                mViewModel.updateGenericModelFieldList(genericFormRequestResponseResource.getData().getFields());
                            } else {
                                AlertManager.showErrorCode(context, AlertManager.ErrorCode.NO_FORM_RETURNED_ON_UPDATE);
                            }
                            break;
                        case ERROR:
                            activityCallback.setProgressVisibility(false);
                            Toast.makeText(context, getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
        };
    }

    /**
     * These must run before initViewModels, which attaches getFormObserver, and before any post or
     * update is observed.
     */
    private void initObservers() {
        initObserverGetForm();
        initObserverPostForm();
        initObserverUpdateForm();
        initObserverFieldList();
    }

    /**
     * The right button is an accept button; pressing it goes through postForm, so missing required
     * fields are caught before any request.
     */
    private void initTopbar() {
        // custom view for performing tasks on topbar
        mTopbar = mMainView.findViewById(R.id.form_topbar);
        mTopbar.registerRightButton(new MenuTopbar.OnMenuRightClicked() {
            @Override
            public void onMenuRightClick() {
                postForm();
            }
        }, MenuTopbar.MenuButtonType.ACCEPT);
    }

    private void initViewModels() {
        // ViewModelProviders.of(this) scopes the view model to this fragment, so it outlives a
        // recreated view; init gets the three paths, the media source and the parent fragment
        // manager.
        mViewModel = ViewModelProviders.of(this).get(GenericFormViewModel.class);
        mViewModel.init(formModel.formPath, formModel.formPathSubmit, formModel.formPathUpdate, formModel.formRequestMediaSource, getParentFragmentManager() );

        // Tied to this view, so a recreated view does not leave the old observer attached.
        mViewModel.getGenericForm().observe(getViewLifecycleOwner(), getFormObserver);
    }

    private void initViews() {
        // all views that are bound at the layout file
        mLayoutFormContainer = mMainView.findViewById(R.id.form_container);
    }

    /**
     * The only place formModel is set; the Model is kept in a field, not in the fragment's
     * arguments.
     */
    public static GenericFormFragment newInstance(Model model) {
        GenericFormFragment fragment = new GenericFormFragment();
        fragment.init(model);
        return fragment;
    }

    /**
     * Submits only when every required field is complete. Otherwise it stops the accept spinner,
     * hides the progress a signed contract shows, and shows an alert. Each call observes the
     * LiveData that the new post returns.
     */
    private void postForm() {
        if (mViewModel.isAllRequiredFieldsCompleted()) {
            // Each accepted press makes a new post whose LiveData gets mPostFormObserver, owned by
            // the fragment.
            mViewModel.postGenericForm().observe(this, mPostFormObserver);
        } else {
            mTopbar.setProgressVisibleOnlyAccept(false);
            activityCallback.setProgressVisibility(false);
            AlertManager.showGenericFormPleaseCompleteAllRequiredFields(context);
        }
    }

    /**
     * Posts the current values to the update path; mPostFormUpdateObserver turns the reply into a
     * new field list.
     */
    private void postFormUpdate() {
        mViewModel.postGenericFormUpdate().observe(this, mPostFormUpdateObserver);
    }

    /**
     * Attaches change callbacks by model type. Spinners post an update only for USER changes on
     * fields marked to resubmit, so other change types do not start another update. Selectable
     * text hints get a callback that does nothing. Multiple pickers post an update on any change
     * type when the field resubmits. Other model types get no callback.
     */
    private void registerUserInputCallback(List<BaseViewContainerModel> dataFields) {
        // loop all data fields which supports callback.

        for (BaseViewContainerModel current : dataFields) {
            // we cannot know what type of field
            if (current instanceof CustomGenericFormSpinnerModel) {
                current.setOnInputChanged(new OnFormViewInputChanged() {
                    @Override
                    public void onUserInputChanged(BaseViewContainerModel containerModel, Object uniqueModel, FormViewInputChangeType type) {
                        if (type == FormViewInputChangeType.USER) {
                            if (containerModel.getAssociatedDataModel() instanceof GenericFormField) {
                                GenericFormField associatedDataField = (GenericFormField) containerModel.getAssociatedDataModel();
                                if (associatedDataField.getShouldResubmit()) {
                                    // re-post updated form based on active views inside!
                                    postFormUpdate();
                                }
                            }
                        }
                    }
                });
            } else if (current instanceof CustomFormSelectableTextHintModel) {
                current.setOnInputChanged(new OnFormViewInputChanged() {
                    @Override
                    public void onUserInputChanged(BaseViewContainerModel containerModel, Object changedInput, FormViewInputChangeType type) {
                        if (type == FormViewInputChangeType.USER) {
                        }
                    }
                });
            } else if (current instanceof FormViewMultiplePickerModel) {
                current.setOnInputChanged(new OnFormViewInputChanged() {
                    @Override
                    public void onUserInputChanged(BaseViewContainerModel containerModel, Object ignored, FormViewInputChangeType changeType) {
                        if (containerModel.getAssociatedDataModel() instanceof GenericFormField) {
                            GenericFormField associatedDataField = (GenericFormField) containerModel.getAssociatedDataModel();
                            if (associatedDataField.getShouldResubmit()) {
                                postFormUpdate();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Opens the mini gallery for one local image. The model must be a CustomGenericIconValueModel,
     * since its image URI becomes the item's URL. The item gets a random .jpg name used as both
     * file name and title, and a file size of 1.
     */
    private void startViewImageIntent(BaseViewContainerModel containerModel) {
        MediaItem image = new MediaItem();

        String attachmentName = UUID.randomUUID().toString() + ".jpg";
        image.setDescription("");
        image.setFileName(attachmentName);
        image.setFileSize(1L);
        image.setLocal(true);
        image.setImageUrl((((CustomGenericIconValueModel) containerModel)).getImageUri().toString());
        image.setUploadDate(new Date());
        image.setType( MediaItem.MediaType.Image);
        image.setTitle( attachmentName);

        ArrayList<MediaItem> mediaFiles = new ArrayList<>();
        mediaFiles.add(image);

        Intent intent = new Intent(context, MiniGalleryActivity.class);
        // The gallery reads its list from preferences under this key, not from the intent.
        PrefUtils.saveSerializeable(context, "miniGalleryWrite", mediaFiles);
        // With one item in the list this index is always 0.
        intent.putExtra("index", mediaFiles.indexOf(image));
        intent.putExtra("showDots", false);
        context.startActivity(intent);
    }

    /**
     * Shows or hides the accept button on the top bar.
     */
    private void toggleSubmittable(boolean submittable) {
        mTopbar.setRightVisibility(submittable);
    }

    /**
     * Setup order matters: views first so the top bar and container exist, observers before
     * initViewModels attaches getFormObserver, then the accept button.
     */
    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.fragment_generic_form, container, false);
        // Recreated by the system (rotation, restored app) without its model, which holds callbacks
        // and cannot be saved, so the screen before it is shown again.
        if (formModel == null) {
            activityCallback.removeLastFragment();
            return mMainView;
        }

        initViews();
        initObservers();
        initViewModels();
        initTopbar();

        return mMainView;
    }

    public String getSuccessMessage(){
        return formModel.successMessage;
    }

    /**
     * Returns the closeWhenSubmitted flag of the Model.
     */
    public boolean hasResponseText(){
        return formModel.closeWhenSubmitted;
    }

    /**
     * Only RESULT_OK is handled; a cancelled pick leaves the form unchanged. The picker's URI is
     * turned into a file path by MediaUtil and parsed back into a URI; request code 2 adds it as
     * another picture, any other code replaces the single picture.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // On RESULT_OK the intent is expected to carry the picked image's URI.
            String photoPath = MediaUtil.Companion.getPathFromImagePIcker(context, data.getData());
            Uri imageUri = Uri.parse(photoPath);

            if (requestCode == INTENT_REQUEST_CHOOSE_MULTIPLE_MEDIA) {
                mViewModel.addPictureModel(imageUri);
            } else {
                mViewModel.switchPictureModel(imageUri);
            }
        }
    }

    /**
     * Stores the tapped model first, because onDateSet and mFieldListObserver read it later. If
     * the tapped model's data is a GenericFormField, the field type picks the action. Any other
     * data type only updates the current model.
     */
    @Override
    public void onContainerModelGet(BaseViewContainerModel currentModel) {

        // cast should never fail in here because of strict programming - no dynamic programming .. yet!

        mViewModel.setCurrentContainerModel(currentModel);

        // what data type are we pressing?
        if (currentModel.getAssociatedDataModel() instanceof GenericFormField) {
            GenericFormField objectField = (GenericFormField) currentModel.getAssociatedDataModel();

            // what kind of input, requires date picker?
            switch (objectField.getFieldType()) {
                case InputDate:
                    Gson gson = new Gson();
                    // The field's metadata JSON configures the picker, and this fragment is the
                    // listener that gets the date in onDateSet.
                    FormFieldInputDateMeta metaObject = gson.fromJson(objectField.getMetadata(), FormFieldInputDateMeta.class);
                    SimpleDialogBuildUtils.buildDatePickerDialog(context, GenericFormFragment.this, metaObject);
                    return;

                // A button model means no image yet, so the picker opens; any other model is an
                // existing image, so the view and delete dialog opens.
                case InputImage:

                    if (currentModel instanceof CustomSimpleTextButtonModel)
                        handleImageIntent((CustomSimpleTextButtonModel) currentModel, objectField, INTENT_REQUEST_CHOOSE_MEDIA, false);
                    else
                        handleImageClicked(currentModel, objectField);
                    return;

                // Same as InputImage, but with the multiple request code, so each picked image is
                // added instead of replacing the last.
                case InputImages:
                    if (currentModel instanceof CustomSimpleTextButtonModel)
                        handleImageIntent((CustomSimpleTextButtonModel) currentModel, objectField, INTENT_REQUEST_CHOOSE_MULTIPLE_MEDIA, true);
                    else
                        handleImageClicked(currentModel, objectField);
                    return;
                // The signature screen writes the accepted bitmap to disk, stores its URI as the
                // field's signature, then closes itself.
                case InputSignature:
                    if (currentModel instanceof CustomSimpleTextButtonModel) {
                        DigitalSignatureFragment nextFragment = DigitalSignatureFragment.newInstance(new DigitalSignatureFragment.OnSignatureDone() {
                            @Override
                            public void onSignatureAccepted(@Nullable Bitmap signature) {
                                Uri signatureUri = FileManager.Companion.writeBitmapToDisc(signature, context);
                                mViewModel.switchSignatureModel(signatureUri);
                                activityCallback.removeLastFragment();
                            }
                        });

                        activityCallback.switchFragment(nextFragment);
                    } else {
                        handleImageClicked(currentModel, objectField);
                    }
                    return;
                case ShowImage: {
                    // shown images can only be viewed, not deleted
                    DialogItemModel viewItem = getViewItemDialogItem();
                    ArrayList<DialogItemModel> dialogItems = new ArrayList<>();
                    dialogItems.add(viewItem);
                    buildInputImageAttachmentChoiceDialog(currentModel, dialogItems);
                    return;
                }
                // The field's default value is a JSON file description. The name is built by
                // joining file name and extension with nothing between them, so "report" and
                // ".pdf" give "report.pdf". The download URL is made from the file id and the
                // form's media source name.
                case ShowFile: {
                    String metadata = objectField.getDefaultValue();
                    GenericFormFile gff = new Gson().fromJson(metadata, GenericFormFile.class);
                    FeedAttachment fa = new FeedAttachment();
                    fa.FileName = gff.getFileName() + gff.getExtension();
                    FileAttachmentDownloadManager fadm = new FileAttachmentDownloadManager(context);
                    HashMap<UrlHandler.FormatTypes, String> hm = new HashMap<>();
                    hm.put(UrlHandler.FormatTypes.ObjectId, gff.getId());
                    hm.put(UrlHandler.FormatTypes.NemBornMediaType, formModel.formRequestMediaSource.name() );
                    String processedURL = UrlHandler.RequestPath.GET_FILE_URL.getFormattedUrl(hm);
                    fadm.downloadFileAndLaunch(fa, processedURL);
                    return;
                }
                // The default value is read as a contract file. The preview opens if the extension
                // or the file name is non-empty; if both are empty, error code 100 is shown.
                case InputContract: {
                    String metadata = objectField.getDefaultValue();

                    final GenericFormFile file = new Gson().fromJson(metadata, GenericFormFile.class);

                    if (!TextUtils.isEmpty(file.getExtension()) || !TextUtils.isEmpty(file.getFileName())) {

                        final DigitalSignaturePreview.Model model = new DigitalSignaturePreview.Model(file, new DigitalSignaturePreview.OnContractSigningComplete() {
                            @Override
                            public void onSignatureAccepted(@NotNull DigitalSignaturePreview.SignType signType, @NotNull List<String> list, @NotNull Object associatedDataField) {
                                // An empty result list gets only an error toast and posts nothing.
                                if (list.size() > 0) {
                                    handleContract(signType, list, associatedDataField);
                                } else {
                                    Toast.makeText(context, getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, objectField, formModel.formRequestMediaSource, formModel.contractFeedbackModel );

                        DigitalSignaturePreview signaturePreview = DigitalSignaturePreview.Companion.newInstance(model);
                        activityCallback.switchFragment(signaturePreview);


                    } else {
                        AlertManager.showErrorCode(context, "100");
                    }

                    return;
                }
                // Text values are copied from the view into the field map when the view reports
                // them.
                case InputText:
                case InputNumeric:
                    mViewModel.updateGenericModelFieldMap(currentModel);
                    return;
                default:
                    // nothing to do for other field types
                    return;
            }
        }
    }

    /**
     * The current container model must be the CustomFormSelectableTextHintModel stored by
     * onContainerModelGet when a date field was tapped. The field value uses the fixed pattern
     * with Config.locale, while the hint uses the app locale in the medium date style, so what is
     * shown can differ from what is stored.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // picked date
        Calendar pickedCal = DateUtil.getSetCalendar(year, month, day);

        // value stored in the field and locale formatted hint shown to the user
        String time = DateUtil.getFormattedDateStringFromCalendar("yyyy-MM-dd'T'HH:mm:ss", Config.locale, pickedCal);
        String localeDate = DateUtil.getDeviceLocaleFormattedDateString(DateFormat.MEDIUM, LocaleUtils.getAppLocale(), pickedCal);

        CustomFormSelectableTextHintModel model = (CustomFormSelectableTextHintModel) mViewModel.getCurrentContainerModel();
        model.setButtonHint(localeDate);
        model.setValueData(time);
        // Writes the new value into the field map that the post reads.
        mViewModel.updateGenericModelFieldMap(model);
    }

    @Override
    public void onDestroy() {
        // The photo file is also cleaned up after a successful post.
        super.onDestroy();

        if (imageIntentHandler != null)
            imageIntentHandler.cleanPhotoImageFile();
    }

    /**
     * Negative button callback of the delete confirmation dialog; does nothing.
     */
    private static void onDeleteCancelled(DialogInterface dialog, int button) {

    }

    @Override
    public void normalResume() {

    }

    /**
     * Settings for one form screen, read by getRealView, the observers and onContainerModelGet.
     * customActions, onFormSuccess and contractFeedbackModel are not set by either constructor;
     * the creator must assign them directly.
     */
    public class Model {
        public List<GenericCustomAction> customActions;
        public String formPath;
        public String formPathUpdate;
        public String formPathSubmit;
        public MediaSource formRequestMediaSource;
        /**
         * Null means the form's own submittable flag decides; a value overrides it.
         */
        public Boolean overrideIsSubmittable;
        /**
         * Closes the form after a successful post; handleContract forces it to true.
         */
        public boolean closeWhenSubmitted;
        public String successMessage;
        public OnFormSuccess onFormSuccess; //  callback function when form submit or update is successful
        /**
         * Passed unchanged to the contract preview.
         */
        public Model contractFeedbackModel;

        /**
         * Takes ready-made URL strings for loading, submitting and updating.
         */
        public Model(String formPath, String stringFormPathSubmit, String formPathUpdate, MediaSource sources, Boolean overrideIsSubmittable, boolean closeWhenSubmitted, String successMessage) {
            this.formPath = formPath;
            this.formPathSubmit = stringFormPathSubmit;
            this.formPathUpdate = formPathUpdate;
            formRequestMediaSource = sources;
            this.overrideIsSubmittable = overrideIsSubmittable;
            this.closeWhenSubmitted = closeWhenSubmitted;
            this.successMessage = successMessage;
        }

        /**
         * Builds each URL by formatting its RequestPath with the same parameter map; a null path
         * leaves that URL null.
         */
        public Model(UrlHandler.RequestPath formPath, UrlHandler.RequestPath formPathSubmit, UrlHandler.RequestPath formPathUpdate, Map<UrlHandler.FormatTypes, String> additionalForMappingParams, MediaSource sources, Boolean overrideIsSubmittable, boolean closeWhenSubmitted, String successMessage) {
            if (formPath != null) {
                this.formPath = formPath.getFormattedUrl(additionalForMappingParams);
            }

            if (formPathSubmit != null) {
                this.formPathSubmit = formPathSubmit.getFormattedUrl(additionalForMappingParams);
            }

            if (formPathUpdate != null) {
                this.formPathUpdate = formPathUpdate.getFormattedUrl(additionalForMappingParams);
            }

            formRequestMediaSource = sources;
            this.overrideIsSubmittable = overrideIsSubmittable;
            this.closeWhenSubmitted = closeWhenSubmitted;
            this.successMessage = successMessage;
        }
    }
}

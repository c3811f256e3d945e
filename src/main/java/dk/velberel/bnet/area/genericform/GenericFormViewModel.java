/*
 * Turns a server-described form into a list of view models for the screen, and turns that list
 * back into multipart sections for submission. `init` must run first: it sets the repository, the
 * get, post and update URLs, the media type used in image URLs, the fragment manager handed to
 * pickers, and the selection holder. `setupGenericModelFieldList` maps each field through
 * `getModelForField` into one shared list. Picture, signature and delete actions then copy, edit
 * and republish that list, and each swap matches models by the field's multipart key. The two post
 * methods walk the current list by model class and pass the sections to the repository.
 */
package dk.velberel.bnet.area.genericform;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.UrlHandler;
import dk.velberel.bnet.api.image.CacheImageSize;
import dk.velberel.bnet.api.image.MediaSource;
import dk.velberel.bnet.area.genericform.dialogs.stringpicker.FormPickerStringDialog;
import dk.velberel.bnet.area.genericform.models.GenericForm;
import dk.velberel.bnet.area.genericform.models.GenericFormField;
import dk.velberel.bnet.area.genericform.models.GenericFormFieldType;
import dk.velberel.bnet.area.genericform.models.GenericFormPickerValue;
import dk.velberel.bnet.area.genericform.models.MultiPartFile;
import dk.velberel.bnet.area.genericform.models.MultipartSection;
import dk.velberel.bnet.area.genericform.models.metadata.FormFieldInputDateMeta;
import dk.velberel.bnet.area.genericform.models.metadata.FormFieldInputDropdown;
import dk.velberel.bnet.area.genericform.models.metadata.FormFieldInputDropdownValues;
import dk.velberel.bnet.area.genericform.models.metadata.FormViewPresentationStyle;
import dk.velberel.bnet.area.genericform.views.models.CustomAvatarModel;
import dk.velberel.bnet.area.genericform.views.models.CustomFormSelectableTextHintModel;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericFormSpinnerModel;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericHeaderModel;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericIconValueModel;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericTextBodyModel;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericTextInputModel;
import dk.velberel.bnet.area.genericform.views.models.CustomMultipleIconValueModel;
import dk.velberel.bnet.area.genericform.views.models.CustomSimpleTextButtonModel;
import dk.velberel.bnet.area.genericform.views.models.FormViewDatePickerModel;
import dk.velberel.bnet.area.genericform.views.models.FormViewMultiplePickerModel;
import dk.velberel.bnet.area.genericform.views.models.FormViewToggleModel;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;
import dk.velberel.bnet.repositories.genericform.GenericFormRepository;
import dk.velberel.bnet.repositories.genericform.IGenericFormRepository;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;
import dk.velberel.bnet.utils.GeneralUtils;
import dk.velberel.bnet.utils.LocaleUtils;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;
import dk.velberel.bnet.utils.SingleLiveEvent;
import dk.velberel.bnet.utils.translation.TranslationManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class GenericFormViewModel extends AndroidViewModel {

    /**
     * Assigned only in `init`, from the repository's shared instance. `getGenericForm` and both
     * post methods call it directly, so they need `init` to have run.
     */
    private IGenericFormRepository genericFormRepository;
    /**
     * Each holder is created on first set and then only read through `getValue()`. The get and
     * update holders are `SingleLiveEvent`s and the post holder is a plain `MutableLiveData`.
     */
    private MutableLiveData<String> getUrlLiveData, postUrlLiveData, postUpdateUrlLiveData;
    /**
     * Read in `getShowIconValueModel` through `name()`, so `init` must set it before any field
     * that shows a stored image is mapped.
     */
    private MediaSource mediaType;
    /**
     * The models shown on screen, in order. Every change builds a new list and calls `setValue`,
     * so observers always receive a fresh list object rather than an edited one.
     */
    private SingleLiveEvent<List<BaseViewContainerModel>> genericModelFieldListLiveData;
    /**
     * Extra sections put in front of the fields' own sections by both post methods.
     */
    private MutableLiveData<List<MultipartSection>> additionalMultipartSectionLiveData;
    /**
     * The model the user last tapped. The picture and signature swap methods cast it to a button
     * model, so a button model must be selected before they are called.
     */
    private MutableLiveData<BaseViewContainerModel> currentSelectedGenericModel;
    /**
     * Signature files gathered by `addSignatureFile`. Only `postGenericForm` sends them, and
     * `postGenericFormUpdate` ignores them.
     */
    private ArrayList<MultiPartFile> additionalMultipartFiles;
    /**
     * Passed to date and picker models so they can open their dialogs. It comes from `init`, so
     * fields mapped before `init` get null.
     */
    private FragmentManager fragmentManager;

    /**
     * The application, used for string resources, raw resources and translated titles.
     */
    private Context context;

    public GenericFormViewModel(@NonNull Application application) {
        super(application);
        this.context = application;
    }

    /**
     * Copies the current list, adds the model at the end and republishes it. The list holder must
     * already exist, which means `setupGenericModelFieldList` has run.
     */
    private void appendGenericModelFiledMap(BaseViewContainerModel baseViewContainerModel) {
        List<BaseViewContainerModel> newFieldData = new ArrayList<>();
        newFieldData.addAll(genericModelFieldListLiveData.getValue());
        newFieldData.add(baseViewContainerModel);
        genericModelFieldListLiveData.setValue(newFieldData);
    }

    /**
     * True as soon as some picture model in the list carries a field with the given multipart key.
     * While a field still shows only its button model, no picture model has that key and the
     * result is false.
     */
    private boolean doesMultipartKeyHasImage(String multiPartKey) {
        Boolean doesHaveImageValue = false;
        for (BaseViewContainerModel model : getForms()) {
            GenericFormField genericFormField = (GenericFormField) model.getAssociatedDataModel();
            if (model instanceof CustomGenericIconValueModel && TextUtils.equals(genericFormField.getMultiPartKey(), multiPartKey)) {
                doesHaveImageValue = true;
                break;
            }
        }
        return doesHaveImageValue;
    }

    /**
     * Builds a date picker from the field's default value and its date metadata. The value, the
     * upper bound and the lower bound are each parsed with `DateUtil.ParseJSONDate`, and a bound
     * stays null when the metadata gives none.
     */
    private FormViewDatePickerModel<GenericFormField> getDatePicker(GenericFormField genericFormField) {
        String title = TranslationManager.Companion.getDisplayNameForFormField(genericFormField, context);
        FormFieldInputDateMeta formFieldInputDateMeta = FormFieldInputDateMeta.Companion.instance(genericFormField.getMetadata());
        Date selectedDate = DateUtil.ParseJSONDate(genericFormField.getDefaultValue());
        Date maxDate = null;
        if (formFieldInputDateMeta.getDateMax() != null) {
            maxDate = DateUtil.ParseJSONDate(formFieldInputDateMeta.getDateMax());
        }
        Date minDate = null;
        if (formFieldInputDateMeta.getDateMin() != null) {
            minDate = DateUtil.ParseJSONDate(formFieldInputDateMeta.getDateMin());
        }
        // Falls back to a plain date picker when the metadata names no type.
        FormFieldInputDateMeta.FormFieldInputDateType dateType = FormFieldInputDateMeta.FormFieldInputDateType.Date;
        if (formFieldInputDateMeta.getType() != null) {
            dateType = formFieldInputDateMeta.getType();
        }
        String placeholderText = context.getString(R.string.generic_form_date_picker_selcted_value_placeholder_text);
        // Only the `DateTime` type swaps in the date-and-time placeholder. Every other type keeps
        // the date placeholder.
        if (dateType == FormFieldInputDateMeta.FormFieldInputDateType.DateTime) {
            placeholderText = context.getString(R.string.generic_form_datetime_picker_selcted_value_placeholder_text);
        }
        // The layout style comes from the same metadata read as dropdown metadata. It stays
        // `multipleLines` unless that metadata names a style.
        FormViewPresentationStyle formPresentationStyle = FormViewPresentationStyle.multipleLines;
        if (genericFormField.getMetadata() != null) {
            FormFieldInputDropdown formFieldInputDropdown = FormFieldInputDropdown.Companion.instance(genericFormField.getMetadata());
            if (formFieldInputDropdown != null && formFieldInputDropdown.getPresentationStyle() != null) {
                formPresentationStyle = formFieldInputDropdown.getPresentationStyle();
            }
        }

        // The fragment manager stored by `init` goes to the model so it can show its dialog.
        FormViewDatePickerModel formViewDatePickerModel = new FormViewDatePickerModel(
                title,
                selectedDate,
                maxDate,
                minDate,
                dateType,
                placeholderText,
                formPresentationStyle,
                this.fragmentManager,
                genericFormField,
                context
        );
        formViewDatePickerModel.setReadOnly(genericFormField.isReadOnly());
        return formViewDatePickerModel;
    }

    /**
     * Placeholder button for image, images, signature and contract fields that have no stored
     * value. Tapping it makes it the current model, which the picture and signature methods later
     * replace.
     */
    private CustomSimpleTextButtonModel<GenericFormField> getInputSimpleTextButton(GenericFormField genericFormField) {
        CustomSimpleTextButtonModel<GenericFormField> model =
                new CustomSimpleTextButtonModel<>(TranslationManager.Companion.getDisplayNameForFormField(genericFormField, context));
        model.setAssociatedDataModel(genericFormField);
        model.setReadOnly(genericFormField.isReadOnly());
        return model;
    }

    /**
     * The `inputType` flags come from `getModelForField`, and the validation pattern is handed to
     * the model unchanged. The text is prefilled only when the field has a non-null default value.
     */
    private CustomGenericTextInputModel<GenericFormField> getInputTextModel(GenericFormField genericFormField, int inputType) {
        CustomGenericTextInputModel<GenericFormField> customGenericTextInputModel = new CustomGenericTextInputModel<>(
                TranslationManager.Companion.getDisplayNameForFormField(genericFormField, context),
                inputType,
                genericFormField.getValidationPattern());
        if (genericFormField.getDefaultValue() != null) {
            customGenericTextInputModel.setInputText(genericFormField.getDefaultValue());
        }
        customGenericTextInputModel.setAssociatedDataModel(genericFormField);
        customGenericTextInputModel.setReadOnly(genericFormField.isReadOnly());
        return customGenericTextInputModel;
    }

    /**
     * Unlike the other builders, the title comes from the field's own `getTitle(context)`.
     */
    private FormViewToggleModel<GenericFormField> getInputTrueFales(GenericFormField genericFormField) {
        String title = genericFormField.getTitle(context);
        // `Boolean.valueOf` is true only for "true" in any letter case. So "TRUE" checks the
        // toggle, while "yes", an empty string or null leave it unchecked.
        Boolean isChecked = Boolean.valueOf(genericFormField.getDefaultValue());
        FormViewToggleModel toggle = new FormViewToggleModel<>(title, isChecked, genericFormField, context);
        toggle.setReadOnly(genericFormField.isReadOnly());
        return toggle;
    }

    /**
     * Chooses one view model per field type. Image and signature inputs with a stored value show
     * that value as a remote picture and otherwise get a button. Image lists and contracts always
     * get a button. Stored signatures and files with no value, and unlisted types, give no model.
     */
    private BaseViewContainerModel getModelForField(GenericFormField genericFormField) {
        switch (genericFormField.getFieldType()) {
            case InputText:
                return getInputTextModel(genericFormField, InputType.TYPE_CLASS_TEXT);
            case InputTextMultiline:
                // Text class combined with the multi-line flag, so the same text model accepts
                // line breaks.
                return getInputTextModel(genericFormField, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            case InputDate:
                return getDatePicker(genericFormField);
            case InputMultipleChoice:
                // `true` lets the picker keep several selections. The dropdown case below passes
                // `false` for a single selection.
                return getStringPickerModel(genericFormField, true, fragmentManager);
            case InputDropdown:
                return getStringPickerModel(genericFormField, false, fragmentManager);
            case InputNumeric:
                return getInputTextModel(genericFormField, InputType.TYPE_CLASS_NUMBER);
            case InputImage:
                // A non-empty default value is used as the object id of the stored picture.
                if (genericFormField.getDefaultValue() != null && !genericFormField.getDefaultValue().isEmpty()) {
                    return getShowIconValueModel(genericFormField);
                }
                return getInputSimpleTextButton(genericFormField);
            case InputImages:
                return getInputSimpleTextButton(genericFormField);
            case InputSignature:
                if (genericFormField.getDefaultValue() != null && !genericFormField.getDefaultValue().isEmpty()) {
                    return getShowIconValueModel(genericFormField);
                }
                return getInputSimpleTextButton(genericFormField);
            case InputContract:
                return getInputSimpleTextButton(genericFormField);
            case InputTrueFalse:
                return getInputTrueFales(genericFormField);
            case ShowHeader:
                return getShowHeaderModel(genericFormField);
            case ShowText:
                return getShowTextBodyModel(genericFormField);
            case ShowImage:
                return getShowIconValueModel(genericFormField);
            case ShowAvatar:
                return getShowAvatarModel(genericFormField);
            case ShowSignature:
                if (genericFormField.getDefaultValue() != null && !genericFormField.getDefaultValue().isEmpty()) {
                    return getShowIconValueModel(genericFormField);
                }
                // Falls through to the null return below, so a stored signature with no value
                // leaves no row at all.
                break;
            case ShowFile:
                if (genericFormField.getDefaultValue() != null && !genericFormField.getDefaultValue().isEmpty()) {
                    return getShowFileModel(genericFormField);
                }
                break;
            case ShowDate:
                // `true` makes the model read-only, and both post methods then skip it.
                return getTextHintDateModel(genericFormField, true);
            case ShowSubheader:
                return getShowSubHeaderModel(genericFormField);
            default:
                break;
        }
        // Callers leave a null result out of the form list.
        return null;
    }

    /**
     * Fills the field's default value in as the object id of the simple image URL and shows it
     * with the translated title.
     */
    private CustomAvatarModel<GenericFormField> getShowAvatarModel(GenericFormField genericFormField) {
        HashMap<UrlHandler.FormatTypes, String> formatMap = new HashMap<>();
        formatMap.put(UrlHandler.FormatTypes.ObjectId, genericFormField.getDefaultValue());
        String avatarUrl = UrlHandler.RequestPath.GET_IMAGE_URL_SIMPLE.getFormattedUrl(formatMap);
        CustomAvatarModel<GenericFormField> avatarModel = new CustomAvatarModel<>(
                TranslationManager.Companion.getDisplayNameForFormField(genericFormField, context),
                avatarUrl);
        avatarModel.setAssociatedDataModel(genericFormField);
        return avatarModel;
    }

    /**
     * Shows a bundled download icon for a stored file. The model is marked local and read-only, so
     * `postGenericForm` never uploads it.
     */
    private CustomGenericIconValueModel<GenericFormField> getShowFileModel(GenericFormField genericFormField) {
        Bitmap bm = null;
        InputStream image_stream;
        image_stream = context.getResources().openRawResource(R.drawable.download_file_button);
        bm = BitmapFactory.decodeStream(new BufferedInputStream(image_stream));
        try {
            // A failed close is only printed. The bitmap has already been decoded by then.
            image_stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        CustomGenericIconValueModel<GenericFormField> model = new CustomGenericIconValueModel<>(
                TranslationManager.Companion.getDisplayNameForFormField(genericFormField, context));
        model.setBitmap(bm);
        model.setIsLocal(true);
        model.setReadOnly(true);
        model.setAssociatedDataModel(genericFormField);
        return model;
    }

    private CustomGenericHeaderModel<GenericFormField> getShowHeaderModel(GenericFormField genericFormField) {
        CustomGenericHeaderModel<GenericFormField> customGenericHeaderModel = new CustomGenericHeaderModel<>(
                TranslationManager.Companion.getDisplayNameForFormField(genericFormField, context),
                CustomGenericHeaderModel.HeaderStyle.Header);
        customGenericHeaderModel.setAssociatedDataModel(genericFormField);
        return customGenericHeaderModel;
    }

    /**
     * One format map fills both URLs: the field's value as object id, the media type from `init`,
     * and the small cache size. The image URI and the thumbnail URI come from two different
     * request paths.
     */
    private CustomGenericIconValueModel<GenericFormField> getShowIconValueModel
            (GenericFormField genericFormField) {
        HashMap<UrlHandler.FormatTypes, String> formatMap = new HashMap<>();
        formatMap.put(UrlHandler.FormatTypes.ObjectId, genericFormField.getDefaultValue());
        formatMap.put(UrlHandler.FormatTypes.NemBornMediaType, mediaType.name());
        formatMap.put(UrlHandler.FormatTypes.MaxResolution, CacheImageSize.SMALL.name());
        String filePath = UrlHandler.RequestPath.MEDIA_IMAGE_URL.getFormattedUrl(formatMap);
        String maxResolutionPath = UrlHandler.RequestPath.MEDIA_IMAGE_URL_MAX_REZ.getFormattedUrl(formatMap);
        CustomGenericIconValueModel<GenericFormField> customGenericIconValueModel = new CustomGenericIconValueModel<>(
                TranslationManager.Companion.getDisplayNameForFormField(genericFormField, context));
        customGenericIconValueModel.setImageUri(Uri.parse(filePath));
        customGenericIconValueModel.setThumbnailUri(Uri.parse(maxResolutionPath));
        customGenericIconValueModel.setAssociatedDataModel(genericFormField);
        customGenericIconValueModel.setReadOnly(genericFormField.isReadOnly());
        return customGenericIconValueModel;
    }

    private List<CustomGenericIconValueModel<GenericFormField>> getShowIconValueModelList
            (GenericFormField genericFormField) {
        return new ArrayList<>();
    }

    /**
     * Same as the header model but with the sub-header style and no divider.
     */
    private CustomGenericHeaderModel<GenericFormField> getShowSubHeaderModel
            (GenericFormField genericFormField) {
        CustomGenericHeaderModel<GenericFormField> customGenericHeaderModel = new CustomGenericHeaderModel<>(
                TranslationManager.Companion.getDisplayNameForFormField(genericFormField, context),
                CustomGenericHeaderModel.HeaderStyle.Subheader);
        customGenericHeaderModel.setAssociatedDataModel(genericFormField);
        customGenericHeaderModel.setShowDivider(false);
        return customGenericHeaderModel;
    }

    /**
     * The translated display name is the body text itself, so this field shows text and collects
     * no input.
     */
    private CustomGenericTextBodyModel<GenericFormField> getShowTextBodyModel
            (GenericFormField genericFormField) {
        CustomGenericTextBodyModel<GenericFormField> customGenericTextBodyModel = new CustomGenericTextBodyModel<>(
                TranslationManager.Companion.getDisplayNameForFormField(genericFormField, context));
        customGenericTextBodyModel.setAssociatedDataModel(genericFormField);
        return customGenericTextBodyModel;
    }

    /**
     * Turns the field's dropdown values into picker choices. A choice starts selected when its key
     * appears in the comma-separated default value, and each choice takes its media id and source
     * from its own metadata.
     */
    private FormViewMultiplePickerModel<GenericFormField> getStringPickerModel(GenericFormField genericFormField, Boolean isMultipleChoise, FragmentManager fragmentManager) {
        List<FormPickerStringDialog.Choice> choicesValues = new ArrayList<>();
        if (genericFormField.getDropDownValues() != null) {
            for (GenericFormPickerValue value : genericFormField.getDropDownValues()) {
                String title = TranslationManager.Companion.getDisplayNameForDropdownItem(value, context);
                Boolean isSelected = false;
                if (genericFormField.getDefaultValue() != null) {
                    String serverDropdownValueString = genericFormField.getDefaultValue();
                    // The split does not trim. With keys a, b and c, "a,c" selects a and c, but
                    // "a, c" selects only a, because " c" does not equal "c".
                    String[] serverDropdownValueArray = serverDropdownValueString.split(",");
                    List<String> valuesList = Arrays.asList(serverDropdownValueArray);
                    if (valuesList.contains(value.getKey())) {
                        isSelected = true;
                    }
                }
                MediaSource mediaSource = null;
                String mediaId = null;
                // Values without metadata get null media id and source, so the choice carries no
                // picture.
                if (value.getMetadata() != null) {
                    FormFieldInputDropdownValues dropdownValues = FormFieldInputDropdownValues.Companion.instance(value.getMetadata());
                    mediaId = dropdownValues.getMediaId();
                    mediaSource = dropdownValues.getMediaSource();
                }
                choicesValues.add(
                        new FormPickerStringDialog.Choice
                                (title,
                                        isSelected,
                                        mediaId,
                                        mediaSource,
                                        value));
            }
        }
        FormViewPresentationStyle formPresentationStyle = FormViewPresentationStyle.multipleLines;
        if (genericFormField.getMetadata() != null) {
            FormFieldInputDropdown formFieldInputDropdown = FormFieldInputDropdown.Companion.instance(genericFormField.getMetadata());
            if (formFieldInputDropdown != null && formFieldInputDropdown.getPresentationStyle() != null) {
                formPresentationStyle = formFieldInputDropdown.getPresentationStyle();
            }
        }
        // `isMultipleChoise` decides whether the picker keeps one selection or several.
        FormViewMultiplePickerModel<GenericFormField> formViewMultiplePickerModel = new FormViewMultiplePickerModel<>(genericFormField, context,
                choicesValues,
                isMultipleChoise,
                fragmentManager,
                TranslationManager.Companion.getDisplayNameForFormField(genericFormField, context),
                formPresentationStyle);
        formViewMultiplePickerModel.setAssociatedDataModel(genericFormField);
        formViewMultiplePickerModel.setReadOnly(genericFormField.isReadOnly());
        return formViewMultiplePickerModel;
    }

    /**
     * Builds a read-only date label for stored dates. A non-empty value is parsed with the fixed
     * pattern in `Config.locale` and shown as a medium date in the app locale, while the raw
     * string is kept as the value.
     */
    private CustomFormSelectableTextHintModel<GenericFormField> getTextHintDateModel(GenericFormField genericFormField, boolean isNotSender) {
        // The metadata may be absent, so the parsed result is null-checked before its style is
        // used.
        FormFieldInputDropdown formFieldInputDropdown = FormFieldInputDropdown.Companion.instance(genericFormField.getMetadata());
        FormViewPresentationStyle formPresentationStyle = FormViewPresentationStyle.multipleLines;
        if (formFieldInputDropdown != null && formFieldInputDropdown.getPresentationStyle() != null) {
            formPresentationStyle = formFieldInputDropdown.getPresentationStyle();
        }
        CustomFormSelectableTextHintModel<GenericFormField> customFormSelectableTextHintModel = new CustomFormSelectableTextHintModel<>(
                TranslationManager.Companion.getDisplayNameForFormField(genericFormField, context),
                formPresentationStyle);

        customFormSelectableTextHintModel.setAssociatedDataModel(genericFormField);
        try {
            if (!TextUtils.isEmpty(genericFormField.getDefaultValue())) {

                // `DateFormat.parse(String)` reads from the start and may ignore text after the
                // pattern, so trailing seconds fractions or a zone suffix still parse. A value
                // that does not match throws and ends up in the catch, and then no hint or value
                // is set.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Config.locale);
                customFormSelectableTextHintModel.setButtonHint(DateFormat.getDateInstance(DateFormat.MEDIUM, LocaleUtils.getAppLocale()).format(sdf.parse(genericFormField.getDefaultValue())));
                customFormSelectableTextHintModel.setValueData(genericFormField.getDefaultValue());
            } else {
                // The placeholder is used only when the value is empty and `isNotSender` is false.
                // The one call here passes `true`.
                if (!isNotSender) {
                    Calendar selectedCalendar = Calendar.getInstance();
                    DateUtil.getFormattedDateStringFromCalendar("yyyy-MM-dd'T'HH:mm:ss", Config.locale, selectedCalendar);
                    DateUtil.getDeviceLocaleFormattedDateString(DateFormat.MEDIUM, LocaleUtils.getAppLocale(), selectedCalendar);

                    String placeholderText = context.getString(R.string.generic_form_date_picker_selcted_value_placeholder_text);
                    customFormSelectableTextHintModel.setPlaceholderText(placeholderText);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // Read-only follows isNotSender, not the field's own flag. Both post methods skip
        // read-only hint models, so a ShowDate field built here is never sent.
        customFormSelectableTextHintModel.setReadOnly(isNotSender);
        return customFormSelectableTextHintModel;
    }

    /**
     * Copies the list and removes the first element equal to the model, then republishes the copy.
     */
    private void removeFromGenericModelFieldMap(BaseViewContainerModel baseViewContainerModel) {
        List<BaseViewContainerModel> newFieldData = new ArrayList<>(genericModelFieldListLiveData.getValue());
        newFieldData.remove(baseViewContainerModel);
        genericModelFieldListLiveData.setValue(newFieldData);
    }

    /**
     * Creates the holder only once, so a repeated `init` overwrites the value in the same holder.
     */
    private void setGetUrlLiveData(String getUrlLiveData) {
        if (this.getUrlLiveData == null) {
            this.getUrlLiveData = new SingleLiveEvent<>();
        }
        this.getUrlLiveData.setValue(getUrlLiveData);
    }

    private void setMediaType(MediaSource mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Same lazy creation as the get URL holder.
     */
    private void setPostUpdateUrlLiveData(String postUpdateUrlLiveData) {
        if (this.postUpdateUrlLiveData == null) {
            this.postUpdateUrlLiveData = new SingleLiveEvent<>();
        }
        this.postUpdateUrlLiveData.setValue(postUpdateUrlLiveData);
    }

    /**
     * Same lazy creation, but a plain `MutableLiveData` is used here.
     */
    private void setPostUrlLiveData(String postUrlLiveData) {
        if (this.postUrlLiveData == null) {
            this.postUrlLiveData = new MutableLiveData<>();
        }
        this.postUrlLiveData.setValue(postUrlLiveData);
    }

    /**
     * Adds another picture for the selected button field, leaving the button in place so more can
     * be added. The new model shares the button's field and multipart key. Its title is replaced
     * by today's date in medium format, and it is appended at the end of the list.
     */
    public void addPictureModel(Uri uri) {
        CustomSimpleTextButtonModel<GenericFormField> customSimpleTextButtonModel = (CustomSimpleTextButtonModel<GenericFormField>) getCurrentContainerModel();
        String selectedDate = DateUtil.getDeviceLocaleFormattedDateString(DateFormat.MEDIUM, LocaleUtils.getAppLocale(), Calendar.getInstance());
        CustomGenericIconValueModel<GenericFormField> customGenericIconValueModel = new CustomGenericIconValueModel<>(customSimpleTextButtonModel.getTitle());
        customGenericIconValueModel.setAssociatedDataModel(customSimpleTextButtonModel.getAssociatedDataModel());
        customGenericIconValueModel.setImageUri(uri);
        customGenericIconValueModel.setTitle(selectedDate);
        appendGenericModelFiledMap(customGenericIconValueModel);
    }

    /**
     * Reads the whole file into memory now and queues it under the given key and MIME type.
     * `postGenericForm` suffixes the keys when more than one file is queued.
     */
    public void addSignatureFile (String key, String filePath, String mimeType) {
        if (additionalMultipartFiles == null) {
            additionalMultipartFiles = new ArrayList<>();
        }
        byte[] fileValue = GeneralUtils.ConvertFileToByteArray(new File(filePath));
        MultiPartFile multiPartFile = new MultiPartFile(key,fileValue,mimeType);
        additionalMultipartFiles.add(multiPartFile);
    }

    /**
     * Turns a picture back into its field's button. For single image and signature fields the
     * button replaces every model with that multipart key. For all other types only this picture
     * is removed, so other pictures with the same key stay.
     */
    public void deletePictureModel(BaseViewContainerModel viewContainerModel) {
        CustomGenericIconValueModel<GenericFormField> customGenericIconValueModel = (CustomGenericIconValueModel<GenericFormField>) viewContainerModel;
        CustomSimpleTextButtonModel<GenericFormField> customSimpleTextButtonModel = new CustomSimpleTextButtonModel<>(customGenericIconValueModel.getTitle());
        GenericFormField genericFormField = customGenericIconValueModel.getAssociatedDataModel();
        customSimpleTextButtonModel.setAssociatedDataModel(genericFormField);
        // The constructor got the picture's title, which is a date, so the translated field name
        // is set over it.
        customSimpleTextButtonModel.setTitle(TranslationManager.Companion.getDisplayNameForFormField(genericFormField, context));
        if (genericFormField.getFieldType().equals(GenericFormFieldType.InputImage)) {
            updateGenericModelFieldMap(customSimpleTextButtonModel);
        } else if (genericFormField.getFieldType().equals(GenericFormFieldType.InputSignature)) {
            updateGenericModelFieldMap(customSimpleTextButtonModel);
        } else {
            // other picture models are simply removed from the list
            removeFromGenericModelFieldMap(customGenericIconValueModel);
        }
    }

    /**
     * Both post methods check this for null before using it.
     */
    public List<MultipartSection> getAdditionalMultipartSections() {
        // Null until the form has set its sections, e.g. when its load failed.
        return additionalMultipartSectionLiveData == null ? null : additionalMultipartSectionLiveData.getValue();
    }

    /**
     * Null until `init` or `setCurrentContainerModel` has created the holder. The value is null
     * again after `updateGenericModelFieldList`.
     */
    public BaseViewContainerModel getCurrentContainerModel() {
        return currentSelectedGenericModel.getValue();
    }

    /**
     * Gives an empty list before `setupGenericModelFieldList`, and after that the published list
     * itself rather than a copy.
     */
    public List<BaseViewContainerModel> getForms() {
        if (genericModelFieldListLiveData == null) {
            return new ArrayList<>();
        }
        return genericModelFieldListLiveData.getValue();
    }

    /**
     * Null until one of the two list builders has run.
     */
    public LiveData<List<BaseViewContainerModel>> getFormsLiveData() {
        return this.genericModelFieldListLiveData;
    }

    /**
     * Fetches the form from the get URL set by `init`.
     */
    public LiveData<RequestResponseResource<GenericForm>> getGenericForm() {
        return genericFormRepository.getGenericForm(getUrlLiveData.getValue());
    }

    /**
     * Collects every model whose field's multipart key equals the given key, so a button plus its
     * appended pictures all come back. A null key, or fields without a key, give no matches.
     */
    public List<BaseViewContainerModel> getModels(String multiPartKey) {
        List<BaseViewContainerModel> baseViewContainerModels = getForms();
        List<BaseViewContainerModel> foundModels = new ArrayList<>();
        for (BaseViewContainerModel baseViewContainerModel : baseViewContainerModels) {
            if (baseViewContainerModel.getAssociatedDataModel() instanceof GenericFormField) {
                GenericFormField genericFormField = (GenericFormField) baseViewContainerModel.getAssociatedDataModel();
                if (genericFormField.getMultiPartKey() != null) {
                    boolean keyIsNull = multiPartKey == null;
                    boolean keyExists = genericFormField.getMultiPartKey().equals(multiPartKey);
                    if (keyExists & !keyIsNull) {
                        foundModels.add(baseViewContainerModel);
                    }
                }
            }
        }
        return foundModels;
    }

    /**
     * Must run before fetching, posting or mapping image fields. The selection holder is created
     * only if missing, so calling `init` again keeps the current selection.
     */
    public void init(String urlLiveData, String postLiveData, String postUpdateLiveData, MediaSource mediaType, FragmentManager fragmentManager) {
        genericFormRepository = GenericFormRepository.getInstance();
        setGetUrlLiveData(urlLiveData);
        setPostUrlLiveData(postLiveData);
        setPostUpdateUrlLiveData(postUpdateLiveData);
        setMediaType(mediaType);
        this.fragmentManager = fragmentManager;
        if (currentSelectedGenericModel == null) {
            currentSelectedGenericModel = new MutableLiveData<>();
        }
    }

    /**
     * Checks every field marked required, and treats null as not required. Image, image-list and
     * contract fields pass once some picture model shares their multipart key, and they are never
     * flagged when the key is null. Every other field asks its own model. One failure makes the
     * whole result false, for example a required image field still showing its button.
     */
    public Boolean isAllRequiredFieldsCompleted() {
        Boolean isAllRequiredFieldsCompletedValue = true;
        List<BaseViewContainerModel> baseViewContainerModels = getForms();
        for (BaseViewContainerModel base : baseViewContainerModels) {
            GenericFormField field = (GenericFormField) base.getAssociatedDataModel();
            if (Boolean.TRUE.equals(field.isRequired())) {
                if (field.getFieldType() == GenericFormFieldType.InputImages || field.getFieldType() == GenericFormFieldType.InputImage || field.getFieldType() == GenericFormFieldType.InputContract) {
                    if (field.getMultiPartKey() != null) {
                        if (!doesMultipartKeyHasImage(field.getMultiPartKey())) {
                            isAllRequiredFieldsCompletedValue = false;
                        }
                    }
                } else {
                    if (!base.isRequiredfulfilled()) {
                        isAllRequiredFieldsCompletedValue = false;
                    }
                }
            }
        }
        return isAllRequiredFieldsCompletedValue;
    }

    /**
     * Builds the submission in three steps: the additional sections first, then one section per
     * model chosen by its class, then the queued signature files. The list goes to the post URL
     * from `init`.
     */
    public LiveData<RequestResponseResource<String>> postGenericForm() {
        List<MultipartSection> multipartSections = new ArrayList<>();
        int count = 0;
        int inputImagesCount = 0;
        if (getAdditionalMultipartSections() != null) {
            multipartSections.addAll(getAdditionalMultipartSections());
        }
        List<BaseViewContainerModel> baseViewContainerModels = getForms();
        for (BaseViewContainerModel baseViewContainerModel : baseViewContainerModels) {
            if (baseViewContainerModel.getAssociatedDataModel() instanceof GenericFormField) {
                GenericFormField genericFormField = (GenericFormField) baseViewContainerModel.getAssociatedDataModel();
                // Text fields are always sent, including when empty.
                if (baseViewContainerModel instanceof CustomGenericTextInputModel) {
                    multipartSections.add(new MultipartSection(genericFormField.getMultiPartKey(), baseViewContainerModel.getInputValue(), genericFormField.getMimeType()));
                }
                // Spinners are sent even when empty here, unlike in `postGenericFormUpdate`.
                if (baseViewContainerModel instanceof CustomGenericFormSpinnerModel) {
                    multipartSections.add(new MultipartSection(genericFormField.getMultiPartKey(), baseViewContainerModel.getInputValue(), genericFormField.getMimeType()));
                }
                // Pickers with nothing selected are left out.
                if (baseViewContainerModel instanceof FormViewMultiplePickerModel) {
                    if (baseViewContainerModel.getInputValue().length() > 0) {
                        multipartSections.add(new MultipartSection(genericFormField.getMultiPartKey(), baseViewContainerModel.getInputValue(), genericFormField.getMimeType()));
                    }
                }
                // Only date labels that are not read-only are sent.
                if (baseViewContainerModel instanceof CustomFormSelectableTextHintModel) {
                    if (!baseViewContainerModel.isReadOnly()) {
                        multipartSections.add(new MultipartSection(genericFormField.getMultiPartKey(), baseViewContainerModel.getInputValue(), genericFormField.getMimeType()));
                    }
                }
                if (baseViewContainerModel instanceof CustomGenericIconValueModel) {
                    // Only icon models not marked read-only are uploaded, and only pictures from a
                    // local file. File models are always read-only, and previews built from a
                    // server value have a remote uri with no file here, so neither is sent and
                    // the server keeps what it has.
                    Uri imageUri = ((CustomGenericIconValueModel<GenericFormField>) baseViewContainerModel).getImageUri();
                    if (!baseViewContainerModel.isReadOnly() && !imageUri.toString().startsWith("http")) {
                        CustomGenericIconValueModel<GenericFormField> customGenericIconValueModel = (CustomGenericIconValueModel<GenericFormField>) baseViewContainerModel;
                        GenericFormField picDataModel = customGenericIconValueModel.getAssociatedDataModel();
                        String key = genericFormField.getMultiPartKey();
                        // The counter is shared by every image-list field in the form. Two such
                        // fields a and b with two pictures each are sent as a0, a1, b2 and b3. A
                        // single image field keeps its bare key.
                        if (picDataModel.getFieldType().equals(GenericFormFieldType.InputImages)) {
                            key += inputImagesCount;
                            inputImagesCount++;
                        }
                        // The bytes are read from the URI's path at post time, so the file must
                        // still exist then.
                        byte[] fileValue = GeneralUtils.ConvertFileToByteArray(new File(customGenericIconValueModel.getImageUri().getPath()));
                        MultiPartFile multiPartFile = new MultiPartFile(key, fileValue, genericFormField.getMimeType());
                        multipartSections.add(multiPartFile);
                    }
                }
                // Each multi-picture model numbers its files from zero. Key k with three pictures
                // gives k0, k1 and k2. These models are not checked for read-only or remote URIs.
                if (baseViewContainerModel instanceof CustomMultipleIconValueModel) {
                    CustomMultipleIconValueModel<GenericFormField> customMultipleIconValueModel = (CustomMultipleIconValueModel<GenericFormField>) baseViewContainerModel;
                    List<CustomGenericIconValueModel<GenericFormField>> iconValueModels = customMultipleIconValueModel.getIconValueModels();
                    int iconCount = 0;
                    for (CustomGenericIconValueModel<GenericFormField> customMediaModelInfo : iconValueModels) {
                        byte[] fileValue = GeneralUtils.ConvertFileToByteArray(new File(customMediaModelInfo.getImageUri().getPath()));
                        String key = genericFormField.getMultiPartKey();
                        key += iconCount;
                        iconCount++;
                        MultiPartFile multiPartFile = new MultiPartFile(key, fileValue, genericFormField.getMimeType());
                        multipartSections.add(multiPartFile);
                    }
                }
                if (baseViewContainerModel instanceof FormViewDatePickerModel) {
                    multipartSections.add(new MultipartSection(genericFormField.getMultiPartKey(), baseViewContainerModel.getInputValue(), genericFormField.getMimeType()));
                }
                if (baseViewContainerModel instanceof FormViewToggleModel) {
                    multipartSections.add(new MultipartSection(genericFormField.getMultiPartKey(), baseViewContainerModel.getInputValue(), genericFormField.getMimeType()));
                }
            }
        }
        // One queued file keeps its own key. Two or more are numbered in queue order, so two files
        // with key s become s0 and s1.
        if(additionalMultipartFiles != null && additionalMultipartFiles.size() > 0){
            if(additionalMultipartFiles.size() == 1){
                multipartSections.add(additionalMultipartFiles.get(0));
            }else{
                for (MultiPartFile fileInfo : additionalMultipartFiles){
                    MultiPartFile multiPartFile = new MultiPartFile(fileInfo.getKey() + count, fileInfo.getFileData(), fileInfo.getMimeType());
                    multipartSections.add(multiPartFile);
                    count ++;
                }
            }
        }
        return genericFormRepository.postGenericForm(postUrlLiveData.getValue(), multipartSections);
    }

    /**
     * Builds the same kind of list as `postGenericForm`, except that picture models, multi-picture
     * models and queued signature files are not sent, and empty spinners are skipped. The response
     * is parsed as a form rather than a string.
     */
    public LiveData<RequestResponseResource<GenericForm>> postGenericFormUpdate() {
        List<MultipartSection> multipartSections = new ArrayList<>();
        if (getAdditionalMultipartSections() != null) {
            multipartSections.addAll(getAdditionalMultipartSections());
        }
        List<BaseViewContainerModel> baseViewContainerModels = getForms();
        for (BaseViewContainerModel baseViewContainerModel : baseViewContainerModels) {
            if (baseViewContainerModel.getAssociatedDataModel() instanceof GenericFormField) {
                GenericFormField genericFormField = (GenericFormField) baseViewContainerModel.getAssociatedDataModel();
                if (baseViewContainerModel instanceof CustomGenericTextInputModel) {
                    multipartSections.add(new MultipartSection(genericFormField.getMultiPartKey(), baseViewContainerModel.getInputValue(), genericFormField.getMimeType()));
                }
                if (baseViewContainerModel instanceof CustomGenericFormSpinnerModel) {
                    if (baseViewContainerModel.getInputValue().length() > 0) {
                        multipartSections.add(new MultipartSection(genericFormField.getMultiPartKey(), baseViewContainerModel.getInputValue(), genericFormField.getMimeType()));
                    }
                }
                if (baseViewContainerModel instanceof FormViewMultiplePickerModel) {
                    if (baseViewContainerModel.getInputValue().length() > 0) {
                        multipartSections.add(new MultipartSection(genericFormField.getMultiPartKey(), baseViewContainerModel.getInputValue(), genericFormField.getMimeType()));
                    }
                }
                if (baseViewContainerModel instanceof CustomFormSelectableTextHintModel) {
                    if (!baseViewContainerModel.isReadOnly()) {
                        multipartSections.add(new MultipartSection(genericFormField.getMultiPartKey(), baseViewContainerModel.getInputValue(), genericFormField.getMimeType()));
                    }
                }

                if (baseViewContainerModel instanceof FormViewDatePickerModel) {
                    multipartSections.add(new MultipartSection(genericFormField.getMultiPartKey(), baseViewContainerModel.getInputValue(), genericFormField.getMimeType()));
                }
                if (baseViewContainerModel instanceof FormViewToggleModel) {
                    multipartSections.add(new MultipartSection(genericFormField.getMultiPartKey(), baseViewContainerModel.getInputValue(), genericFormField.getMimeType()));
                }
            }
        }
        return genericFormRepository.postGenericFormUpdate(postUpdateUrlLiveData.getValue(), multipartSections);
    }

    /**
     * Creates the holder on first use. Passing null makes both posts skip the additional sections.
     */
    public void setAdditionalMultipartSections(List<MultipartSection> additionalMultipartSections) {
        if (this.additionalMultipartSectionLiveData == null) {
            this.additionalMultipartSectionLiveData = new MutableLiveData<>();
        }
        this.additionalMultipartSectionLiveData.setValue(additionalMultipartSections);
    }

    /**
     * Creates the holder on first use. Null is accepted and clears the selection.
     */
    public void setCurrentContainerModel(BaseViewContainerModel baseViewContainerModel) {
        if (currentSelectedGenericModel == null) {
            currentSelectedGenericModel = new MutableLiveData<>();
        }
        currentSelectedGenericModel.setValue(baseViewContainerModel);
    }

    /**
     * Maps each field in order and skips fields that map to no model. The same event holder is
     * reused, so observers attached earlier receive the new list.
     */
    public LiveData<List<BaseViewContainerModel>> setupGenericModelFieldList(List<GenericFormField> genericFormFieldsPassed) {
        if (this.genericModelFieldListLiveData == null) {
            this.genericModelFieldListLiveData = new SingleLiveEvent<>();
        }
        List<BaseViewContainerModel> baseViewContainerModels = new ArrayList<>();
        for (GenericFormField localFormField : genericFormFieldsPassed) {
            BaseViewContainerModel model = getModelForField(localFormField);
            if (model != null) {
                baseViewContainerModels.add(model);
            }
        }
        this.genericModelFieldListLiveData.setValue(baseViewContainerModels);
        return this.genericModelFieldListLiveData;
    }

    public void switchPictureModel(Uri uri) {
        // Replaces the currently selected button model with a picture model
        CustomSimpleTextButtonModel<GenericFormField> customSimpleTextButtonModel = (CustomSimpleTextButtonModel<GenericFormField>) getCurrentContainerModel();
        // The new picture model is titled with today's medium-format date, and the field's title
        // goes only into the constructor.
        String selectedDate = DateUtil.getDeviceLocaleFormattedDateString(DateFormat.MEDIUM, LocaleUtils.getAppLocale(), Calendar.getInstance());
        CustomGenericIconValueModel<GenericFormField> customGenericIconValueModel = new CustomGenericIconValueModel<>(customSimpleTextButtonModel.getTitle());
        customGenericIconValueModel.setAssociatedDataModel(customSimpleTextButtonModel.getAssociatedDataModel());
        customGenericIconValueModel.setImageUri(uri);
        customGenericIconValueModel.setTitle(selectedDate);
        // Replaces every model with the field's multipart key instead of appending, which is what
        // sets it apart from `addPictureModel`.
        updateGenericModelFieldMap(customGenericIconValueModel);
    }

    /**
     * `postGenericForm` later reads this URI's path as a file, unless the URI starts with "http".
     */
    public void switchSignatureModel(Uri uri) {
        // Replaces the currently selected button model with a signature picture model
        CustomSimpleTextButtonModel<GenericFormField> customSimpleTextButtonModel = (CustomSimpleTextButtonModel<GenericFormField>) getCurrentContainerModel();
        String selectedDate = DateUtil.getDeviceLocaleFormattedDateString(DateFormat.MEDIUM, LocaleUtils.getAppLocale(), Calendar.getInstance());

        CustomGenericIconValueModel<GenericFormField> customGenericIconValueModel = new CustomGenericIconValueModel<>(customSimpleTextButtonModel.getTitle());
        customGenericIconValueModel.setAssociatedDataModel(customSimpleTextButtonModel.getAssociatedDataModel());
        customGenericIconValueModel.setImageUri(uri);
        customGenericIconValueModel.setTitle(selectedDate);
        updateGenericModelFieldMap(customGenericIconValueModel);
    }

    /**
     * Rebuilds the list after the form is reloaded. For field types in the keep list, the current
     * models with the same multipart key are reused, together with their old field data, so
     * pictures picked locally survive the reload. All other fields are mapped again, and a
     * kept-type field with a null key contributes nothing.
     */
    public LiveData<List<BaseViewContainerModel>> updateGenericModelFieldList(List<GenericFormField> genericFormFieldsPassed) {
        setCurrentContainerModel(null); // setting the current model selection to null
        if (this.genericModelFieldListLiveData == null) {
            this.genericModelFieldListLiveData = new SingleLiveEvent<>();
        }
        List<BaseViewContainerModel> baseViewContainerModels = new ArrayList<>();
        List<GenericFormFieldType> keepItemsTypes = Arrays.asList(GenericFormFieldType.Companion.typesToKeepWhenFormRefresh());
        for (GenericFormField formField : genericFormFieldsPassed) {
            if (keepItemsTypes.contains(formField.getFieldType())) {
                List<BaseViewContainerModel> passedModels = getModels(formField.getMultiPartKey());
                baseViewContainerModels.addAll(passedModels);
            } else {
                BaseViewContainerModel model = getModelForField(formField);
                if (model != null) {
                    baseViewContainerModels.add(model);
                }
            }
        }
        this.genericModelFieldListLiveData.setValue(baseViewContainerModels);
        return this.genericModelFieldListLiveData;
    }

    /**
     * Rebuilds the list in order and puts the given model at every position whose field key
     * matches, so a single button is swapped in place. Models whose data is not a form field are
     * left out of the new list. A null key matches nothing.
     */
    public void updateGenericModelFieldMap(BaseViewContainerModel baseViewContainerModel) {
        List<BaseViewContainerModel> newFieldData = new ArrayList<>();
        GenericFormField baseGenericFormField = (GenericFormField) baseViewContainerModel.getAssociatedDataModel();
        // replaces the models that share the multipart key of the given model
        String fieldKey = baseGenericFormField.getMultiPartKey();
        List<BaseViewContainerModel> baseViewContainerModels = genericModelFieldListLiveData.getValue();
        for (BaseViewContainerModel base : baseViewContainerModels) {
            if (base.getAssociatedDataModel() instanceof GenericFormField) {
                GenericFormField genericFormField = (GenericFormField) base.getAssociatedDataModel();
                if (genericFormField.getMultiPartKey() != null && genericFormField.getMultiPartKey().equals(fieldKey)) {
                    newFieldData.add(baseViewContainerModel);
                } else {
                    newFieldData.add(base);
                }
            }
        }
        genericModelFieldListLiveData.setValue(newFieldData);
    }
}

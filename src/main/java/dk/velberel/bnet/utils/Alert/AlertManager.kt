package dk.velberel.bnet.utils.Alert

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.TextView
import dk.velberel.bnet.Interfaces.OnBackgroundLocationProminentDisclaimerUserAction
import dk.velberel.bnet.R
import dk.velberel.bnet.area.genericform.models.GenericModal
import dk.velberel.bnet.utils.style.NBStyle
import dk.velberel.bnet.utils.translation.TranslationManager

/**
 * Utility class for displaying various types of alert dialogs and managing user interactions.
 *
 * This class provides methods to show different types of alerts such as error notifications,
 * permission requests, form validation messages, and file support information.
 */
class AlertManager {

    /**
     * Enum class representing standardized error codes with their associated integer values.
     *
     * @property code The numeric code associated with each error type
     *
     * # Error codes defined:
     * - NO_FORM_RETURNED_ON_UPDATE: Error when form is not returned during update (505)
     * - SURVEY_SUBMIT_FAILED: Error when survey submission fails (510)
     * - MEDICAL_RESULT_LIST_FAILED: Error when medical result list fails to load (515)
     * - MEDICAL_RESULT_TYPES_FAILED: Error when medical result types fail to load (520)
     * - CREATE_USER_TYPES_FAILED: Error when user creation types fail to load (525)
     */
    enum class ErrorCode(val code: Int) {
        /**
         * These numbers are what the user sees in the error dialog, for example "510" for a failed
         * survey submit. Changing a value changes what users can report.
         */
        NO_FORM_RETURNED_ON_UPDATE(505),
        SURVEY_SUBMIT_FAILED(510),
        MEDICAL_RESULT_LIST_FAILED(515),
        MEDICAL_RESULT_TYPES_FAILED(520),
        CREATE_USER_TYPES_FAILED(525);
    }

    /**
     * onChoice takes Any? so one interface can carry any selection type. showGenericModalPicker
     * passes a GenericModal.ModalAnswer.
     */
    interface OnAlertSelectedChoice {
        fun onChoice(any: Any?)
    }

    companion object {

        /**
         * Shows an alert dialog for employee check-in related information.
         *
         * @param titleKey The localization key for the alert title
         * @param descriotionKey The localization key for the alert description
         * @param context The context in which to show the dialog
         */
        @JvmStatic
        fun showCheckinRepportContactEmployees(titleKey: String, descriotionKey: String, context: Context) {

            // The title and description are resolved through TranslationManager from keys. The
            // button text comes from Android string resources.
            val title = TranslationManager.getLokalisedString(titleKey, context)
            val description = TranslationManager.getLokalisedString(descriotionKey, context)

            val builder = AlertDialog.Builder(context)
            builder.setTitle(title)
            builder.setMessage(description)


            // The empty handler is enough because an AlertDialog button dismisses the dialog after
            // its listener runs.
            builder.setNeutralButton(context.getString(R.string.checkin_failed_report_on_child_alert_ok)) { dialogInterface: DialogInterface?, i: Int -> }

            val dialog = builder.create()
            dialog.show()
        }

        /**
         * Shows an alert dialog for API errors.
         *
         * @param context The context in which to show the dialog
         * @param codeType The error code to display to the user
         */
        @JvmStatic
        fun showErrorCode(context: Context, codeType: String) {

            val messageTemplate =
                context.getString(R.string.fail_with_errorcode); // Hent strengen fra res

            // The code is inserted as given, so the user sees any String the caller passes,
            // including an empty one.
            val message = String.format(messageTemplate, codeType);


            val builder = AlertDialog.Builder(context)
            builder.setTitle(context.getString(R.string.Fejl_i_API))
            builder.setMessage(message)

            builder.setNeutralButton(context.getString(R.string.generic_button_text_ok)) { dialogInterface: DialogInterface?, i: Int -> }

            val dialog = builder.create()
            dialog.show()
        }

        /**
         * Shows an alert explaining that all required fields in a generic form must be completed.
         *
         * @param context The context in which to show the dialog
         */
        @JvmStatic
        fun showGenericFormPleaseCompleteAllRequiredFields(context: Context) {

            val builder = AlertDialog.Builder(context)
            builder.setTitle(context.getString(R.string.generic_form_submit_alert_missing_required_fields_title))
            builder.setMessage(context.getString(R.string.generic_form_submit_alert_missing_required_fields_message))
            builder.setNeutralButton(context.getString(R.string.generic_form_submit_alert_missing_required_fields_action_ok)) { dialogInterface: DialogInterface?, i: Int -> }
            val dialog = builder.create()
            dialog.show()
        }

        /**
         * Shows an alert dialog with selectable choices from a generic modal.
         *
         * @param ctx The context in which to show the dialog
         * @param modal The generic modal containing choices to be displayed
         * @param onAlertSelectedChoice Callback interface for receiving the user's selection
         */
        @JvmStatic
        fun showGenericModalPicker(ctx : Context, modal : GenericModal, onAlertSelectedChoice: OnAlertSelectedChoice) {

            // A null message gives an empty custom title rather than failing.
            val msg = modal.message?.getText(ctx) ?: ""
            var answersDisplaybale = ArrayList<String>()
            var answersOriginal = ArrayList<GenericModal.ModalAnswer>()

            // A null answers list is treated as empty, which shows a dialog with only the custom
            // title and no rows to pick.
            for(answer in modal.answers ?: ArrayList()) {
                // A missing title still adds an empty row rather than skipping it, so the two
                // lists stay aligned by index.
                val answerDisplayable = answer.title?.getText(ctx) ?: ""

                answersDisplaybale.add(answerDisplayable)
                answersOriginal.add(answer)
            }


            val builder = AlertDialog.Builder(ctx)
            // Back or an outside tap closes the picker without calling onChoice, so callers must
            // not rely on always getting a choice.
            builder.setCancelable(true)

            val tv = TextView(ctx)
            tv.text = msg
            // setPadding takes raw pixels, so the spacing shrinks visually on denser screens.
            tv.setPadding(20, 10, 20, 10)
            tv.typeface = NBStyle.Weight.bold.typeface()
            // The textSize property setter interprets the value in sp.
            tv.textSize = NBStyle.Size.text_title_medium.value()
            tv.setTextColor(NBStyle.Color.text_on_light_background.intValue())

            builder.setCustomTitle(tv)

            val onClickDialogItem = DialogInterface.OnClickListener { dialogInterface, which ->
                val selectedAnswer = answersOriginal.get(which)
                dialogInterface?.dismiss()

                // The callback receives the original ModalAnswer object, not the displayed text,
                // so callers can cast onChoice's Any? to GenericModal.ModalAnswer.
                onAlertSelectedChoice.onChoice(selectedAnswer)
            }
            builder.setItems(answersDisplaybale.toTypedArray<CharSequence>(), onClickDialogItem)


            val dialog = builder.create()
            dialog.show()
        }

        /**
         * Shows an alert dialog informing the user they don't have permission to access a feature.
         *
         * @param context The context in which to show the dialog
         */
        @JvmStatic
        fun showNoAccessToThisFeature(context: Context) {

            val builder = AlertDialog.Builder(context)
            builder.setTitle(context.getString(R.string.child_permissions_view_alert_no_access_title))
            builder.setMessage(context.getString(R.string.child_permissions_view_alert_no_access_message))


            builder.setNeutralButton(context.getString(R.string.generic_button_text_ok)) { dialogInterface: DialogInterface?, i: Int -> }

            val dialog = builder.create()
            dialog.show()
        }

        /**
         * Shows an alert dialog informing the user that the file type is not supported.
         *
         * @param context The context in which to show the dialog
         */
        @JvmStatic
        fun showNoSupportForFile(context: Context) {

            val builder = AlertDialog.Builder(context)
            builder.setTitle(context.getString(R.string.portfolio_pdf_no_support_alert_title))
            builder.setMessage(context.getString(R.string.portfolio_pdf_no_support_alert_message))


            builder.setNeutralButton(context.getString(R.string.portfolio_pdf_no_support_alert_button)) { dialogInterface: DialogInterface?, i: Int -> }

            val dialog = builder.create()
            dialog.show()
        }

        /**
         * Shows an alert dialog explaining that background location permission is needed.
         *
         * Includes a button to navigate to app settings where users can grant the permission.
         *
         * @param context The context in which to show the dialog
         */
        @JvmStatic
        fun showPermissionAdviceBackgroundLocation(context : Context) {
            val title = context.getString(R.string.permission_disabled_alert_title)
            val message = context.getString(R.string.android_region_monitoring_background_permission_missing)
            val positiveText = context.getString(R.string.permission_disabled_alert_confirm)
            val negativeText = context.getString(R.string.permission_disabled_alert_cancel)

            // This uses the androidx AppCompat builder, while the other dialogs here use the
            // platform android.app.AlertDialog.
            val builder = androidx.appcompat.app.AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)

            // The negative button just dismisses the dialog. Only the positive button leaves the
            // app for settings.
            builder.setPositiveButton(positiveText) { _, _ ->
                val intent = Intent().apply {
                    action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    // The "package" scheme URI with this app's package name opens the system
                    // settings page for this app. From there the user can grant the permission
                    // manually.
                    data = Uri.fromParts("package", context.packageName, null)
                }
                context.startActivity(intent)
            }
                .setNegativeButton(negativeText) { dialog, _ -> dialog.dismiss()}
                .show()
        }

        /**
         * Shows an alert dialog explaining that files and media permission is needed.
         *
         * Includes a button to navigate to app settings where users can grant the permission.
         *
         * @param context The context in which to show the dialog
         */
        @JvmStatic
        fun showPermissionAdviceMediaAndFiles(context: Context) {
            val title = context.getString(R.string.image_picker_permission_files_and_media_not_allowed_title)
            val message = context.getString(R.string.image_picker_permission_files_and_media_not_allowed_message)
            val positiveText = context.getString(R.string.permission_disabled_alert_confirm)
            val negativeText = context.getString(R.string.permission_disabled_alert_cancel)

            val builder = androidx.appcompat.app.AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)

            builder.setPositiveButton(positiveText) { _, _ ->
                val intent = Intent().apply {
                    action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    data = Uri.fromParts("package", context.packageName, null)
                }
                context.startActivity(intent)
            }
                .setNegativeButton(negativeText) { dialog, _ -> dialog.dismiss() }
                .show()
        }

        /**
         * Shows a prominent disclaimer about background location tracking.
         *
         * @param context The context in which to show the dialog
         * @param onUserAction Callback interface for receiving the user's acceptance of the disclaimer
         */
        @JvmStatic
        fun showProminentDisclaimerForBackgroundLocation(context: Context, onUserAction: OnBackgroundLocationProminentDisclaimerUserAction) {

            val builder = AlertDialog.Builder(context)
            builder.setTitle(context.getString(R.string.android_background_location_prominent_disclaimer_title))
            builder.setMessage(context.getString(R.string.android_background_location_prominent_disclaimer_message))


            // Only the accept button calls disclaimerAccepted. The dialog keeps the default
            // cancelable behaviour, so back or an outside tap closes it with no callback at all.
            builder.setNeutralButton(context.getString(R.string.android_background_location_prominent_disclaimer_btn_accept)) { dialogInterface: DialogInterface?, i: Int ->
               onUserAction.disclaimerAccepted()
            }

            val dialog = builder.create()
            dialog.show()
        }


        /**
         * Shows an alert dialog for API errors using the ErrorCode enum.
         *
         * @param context The context in which to show the dialog
         * @param codeType The error type from ErrorCode enum to display to the user
         */
        @JvmStatic
        fun showErrorCode(context: Context, codeType: ErrorCode) {

            val messageTemplate =
                context.getString(R.string.fail_with_errorcode); // Hent strengen fra res

            // The same template is formatted here with an Int and in the String overload with a
            // String. Its placeholder must accept both, as %s does, or String.format throws
            // IllegalFormatConversionException.
            val message = String.format(messageTemplate, codeType.code);


            val builder = AlertDialog.Builder(context)
            builder.setTitle(context.getString(R.string.Fejl_i_API))
            builder.setMessage(message)

            builder.setNeutralButton(context.getString(R.string.generic_button_text_ok)) { dialogInterface: DialogInterface?, i: Int -> }

            val dialog = builder.create()
            dialog.show()
        }
    }
}

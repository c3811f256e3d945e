package dk.velberel.bnet.views.dialogbuilders

import android.content.Context
import androidx.appcompat.app.AlertDialog
import dk.velberel.bnet.R
import dk.velberel.bnet.area.genericform.models.customviewcontainers.CredentialsModel
import dk.velberel.bnet.views.dialogs.CustomInputDialogBuilder

/**
 * Builds and shows the login screen's dialogs; their answers go to the callback. Nothing is shown
 * before [setContext] has been called.
 */
class LoginDialogBuilderManager {

    private var callback: ILoginDialogCallback? = null
    private var context: Context? = null

    fun setDialogInterfaceCallback(callback: ILoginDialogCallback) {
        this.callback = callback
    }

    fun setContext(context: Context) {
        this.context = context
    }

    /**
     * Asks for the second-factor code sent as twoFactorType ("sms" or "email"). The code goes to
     * sendChallengeAnswer; "send by e-mail" asks for a new code by e-mail and keeps the dialog open.
     */
    fun buildChallengeDialog(twoFactorType: String?): CustomInputDialogBuilder? {
        val ctx = context ?: return null
        val message = ctx.getString(if (twoFactorType == "email") R.string.login_twofactor_code_sent_email else R.string.login_twofactor_code_sent_sms)
        return CustomInputDialogBuilder(ctx, ctx.getString(R.string.login_twofactor_title), message, ctx.getString(R.string.login_twofactor_code_hint))
            .setPositiveButton(ctx.getString(R.string.generic_button_text_ok)) { callback?.sendChallengeAnswer(it.firstInput.text.toString().trim()) }
            .setNegativeButton(ctx.getString(R.string.login_dialog_cancel))
            .setNeutralButtonKeepOpen(ctx.getString(R.string.login_twofactor_send_email)) { callback?.sendEmailChallengeRequest() }
            .show()
    }

    /** After a first login: store the login for fingerprint login? The answer goes to hasUserAllowedFingerprint. */
    fun buildSaveFingerPrintDataToLoginDialog(username: String) {
        val ctx = context ?: return
        AlertDialog.Builder(ctx)
            .setMessage(ctx.getString(R.string.login_biometrics_save_message, username))
            .setCancelable(false)
            .setPositiveButton(R.string.login_dialog_yes) { _, _ -> callback?.hasUserAllowedFingerprint(true) }
            .setNegativeButton(R.string.login_dialog_no) { _, _ -> callback?.hasUserAllowedFingerprint(false) }
            .show()
    }

    fun buildConfirmRemoveFingerprintLoginDialog() {
        val ctx = context ?: return
        AlertDialog.Builder(ctx)
            .setMessage(R.string.login_biometrics_remove_message)
            .setPositiveButton(R.string.login_dialog_yes) { _, _ -> callback?.removeFingerprintLogin() }
            .setNegativeButton(R.string.login_dialog_no, null)
            .show()
    }

    fun buildSecuritySettingsDialog() {
        val ctx = context ?: return
        AlertDialog.Builder(ctx)
            .setMessage(R.string.login_biometrics_security_settings_message)
            .setPositiveButton(R.string.login_dialog_yes) { _, _ -> callback?.startSecuritySettingsIntent() }
            .setNegativeButton(R.string.login_dialog_no, null)
            .show()
    }

    /** Tells that fingerprint login is turned on at the next login. */
    fun buildFingerprintActivateDialog() {
        val ctx = context ?: return
        AlertDialog.Builder(ctx)
            .setMessage(R.string.login_biometrics_activate_message)
            .setPositiveButton(R.string.generic_button_text_ok, null)
            .show()
    }

    /** After a NemID login: fingerprint login needs credentials; OK goes on to handleNemIdUserCredentials. */
    fun buildNemIdFingerprintInfoDialog() {
        val ctx = context ?: return
        AlertDialog.Builder(ctx)
            .setMessage(R.string.login_nemid_fingerprint_info_message)
            .setCancelable(false)
            .setPositiveButton(R.string.generic_button_text_ok) { _, _ -> callback?.handleNemIdUserCredentials() }
            .show()
    }

    /**
     * The NemID user already has a username: continue as that user, or create new credentials.
     * An empty message gives the standard text.
     */
    fun buildUserChoiceDialog(username: String, message: String) {
        val ctx = context ?: return
        AlertDialog.Builder(ctx)
            .setMessage(if (message.isEmpty()) ctx.getString(R.string.login_user_choice_message, username) else message)
            .setCancelable(false)
            .setPositiveButton(R.string.login_user_choice_continue) { _, _ -> callback?.switchToMainActivity(username) }
            .setNegativeButton(R.string.Opret_bruger) { _, _ -> buildInputCredentialsDialog(ctx.getString(R.string.Opret_bruger)) }
            .show()
    }

    /** Asks for a username and password; they go to createUserCredentials. */
    fun buildInputCredentialsDialog(title: String) {
        val ctx = context ?: return
        CustomInputDialogBuilder(ctx, title, null, ctx.getString(R.string.login_hint_username), ctx.getString(R.string.login_hint_password))
            .setPositiveButton(ctx.getString(R.string.Opret_bruger)) {
                callback?.createUserCredentials(CredentialsModel(it.firstInput.text.toString().trim(), it.secondInput.text.toString()))
            }
            .setNegativeButton(ctx.getString(R.string.login_dialog_cancel))
            .show()
    }

    /** Asks for the username (prefilled) to reset the password for; a non-empty one goes to getPasswordReset. */
    fun buildForgotPasswordDialog(username: String?) {
        val ctx = context ?: return
        val dialog = CustomInputDialogBuilder(ctx, ctx.getString(R.string.login_forgot_password), ctx.getString(R.string.login_forgot_password_message),
            ctx.getString(R.string.login_hint_username))
        dialog.firstInput.setText(username)
        dialog.setPositiveButton(ctx.getString(R.string.login_forgot_password_send)) {
            val name = it.firstInput.text.toString().trim()
            if (name.isNotEmpty()) {
                callback?.getPasswordReset(name)
            }
        }
            .setNegativeButton(ctx.getString(R.string.login_dialog_cancel))
            .show()
    }
}

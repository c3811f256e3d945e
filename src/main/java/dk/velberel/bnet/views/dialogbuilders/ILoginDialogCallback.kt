/*
 * Declares what LoginDialogBuilderManager invokes from its dialog buttons. The manager calls it
 * through a nullable reference, so with no callback set, a button press is dropped.
 */
package dk.velberel.bnet.views.dialogbuilders

import dk.velberel.bnet.area.genericform.models.customviewcontainers.CredentialsModel

/** What the login dialogs of [LoginDialogBuilderManager] ask the login screen to do. */
interface ILoginDialogCallback {
    fun createUserCredentials(credentialsModel: CredentialsModel)
    fun getPasswordReset(username: String)
    fun handleNemIdUserCredentials()
    /**
     * Gets true from the yes button and false from no; the dialog cannot be cancelled, so one
     * answer arrives.
     */
    fun hasUserAllowedFingerprint(hasUserAllowedFingerprint: Boolean)
    fun removeFingerprintLogin()
    fun showFingerprintPrompt()
    fun sendChallengeAnswer(answer: String)
    fun sendEmailChallengeRequest()
    fun startSecuritySettingsIntent()
    fun switchToMainActivity(username: String?)
}

package dk.velberel.bnet.biometrics

import android.content.SharedPreferences
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import dk.velberel.bnet.R
import dk.velberel.bnet.utils.Security

/**
 * Fingerprint login: stores the username and the encrypted password (preferences
 * "username_storage_new" and "encrypted_password", Security alias "password_key") and, through the
 * biometric prompt, hands them back to [listener].
 */
class BiometricsLoginController(
    private var state: BiometricsState,
    private val prefs: SharedPreferences,
    private val activity: FragmentActivity,
    private val listener: IBiometricCallbackListener
) {

    /** BiometricManager.BIOMETRIC_SUCCESS when a strong biometric can be used, else the reason it cannot. */
    fun getBiometricManagerAuth(): Int =
        BiometricManager.from(activity).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)

    /**
     * Shows the fingerprint prompt when fingerprint login is on and a login is stored; otherwise
     * reports handleBiometricError.
     */
    fun showFingerprintPromptDialog() {
        if (state != BiometricsState.On || prefs.getString(USERNAME_KEY, null) == null) {
            listener.handleBiometricError()
            return
        }
        val prompt = BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                val username = prefs.getString(USERNAME_KEY, null)
                val password = Security.getInstance(activity).decryptString(PASSWORD_ALIAS, prefs.getString(PASSWORD_KEY, null))
                if (username == null || password == null) {
                    listener.handleBiometricError()
                } else {
                    listener.handleBiometricSuccess(username, password)
                }
            }

            override fun onAuthenticationFailed() {
                listener.handleBiometricFail()
            }

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                when (errorCode) {
                    BiometricPrompt.ERROR_USER_CANCELED, BiometricPrompt.ERROR_NEGATIVE_BUTTON -> listener.handleBiometricsCancelled()
                    BiometricPrompt.ERROR_LOCKOUT -> listener.handleBiometricsUserLockout()
                    BiometricPrompt.ERROR_LOCKOUT_PERMANENT -> listener.handleBiometricsUserLockoutPermanent()
                    else -> listener.handleBiometricError()
                }
            }
        })
        prompt.authenticate(BiometricPrompt.PromptInfo.Builder()
            .setTitle(activity.getString(R.string.login_biometrics_prompt_title))
            .setNegativeButtonText(activity.getString(R.string.login_biometrics_prompt_cancel))
            .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
            .build())
    }

    /** Stores the login for the prompt; fingerprint login is on from then. */
    fun storeUserDetails(username: String?, password: String?) {
        prefs.edit()
            .putString(USERNAME_KEY, username)
            .putString(PASSWORD_KEY, Security.getInstance(activity).encryptString(PASSWORD_ALIAS, password))
            .putString(STATE_KEY, BiometricsState.On.name)
            .apply()
        state = BiometricsState.On
    }

    /** Forgets the stored login. */
    fun clearLoginData() {
        prefs.edit().remove(USERNAME_KEY).remove(PASSWORD_KEY).apply()
    }

    private companion object {
        const val USERNAME_KEY = "username_storage_new"
        const val PASSWORD_KEY = "encrypted_password"
        const val PASSWORD_ALIAS = "password_key"
        const val STATE_KEY = "biometrics_state_status"
    }
}

package dk.velberel.bnet.utils.compatibility

import android.content.SharedPreferences
import dk.velberel.bnet.biometrics.BiometricsState

/**
 * Moves the fingerprint setting of the older login screen, the boolean "fingerprint_enabled", to
 * "biometrics_state_status". The old screen's stored login is not readable by the current one, so
 * an enabled fingerprint becomes ActivateOnLogin (the next login stores it anew), a disabled one Off.
 */
class LoginCompatibilityConverter {

    fun convertBiometricsStatusFromOldFingerprint(prefs: SharedPreferences) {
        if (!prefs.contains(OLD_ENABLED_KEY)) {
            return
        }
        val editor = prefs.edit()
        if (!prefs.contains(STATE_KEY)) {
            val enabled = prefs.getBoolean(OLD_ENABLED_KEY, false)
            editor.putString(STATE_KEY, (if (enabled) BiometricsState.ActivateOnLogin else BiometricsState.Off).name)
        }
        editor.remove(OLD_ENABLED_KEY).apply()
    }

    private companion object {
        const val OLD_ENABLED_KEY = "fingerprint_enabled"
        const val STATE_KEY = "biometrics_state_status"
    }
}

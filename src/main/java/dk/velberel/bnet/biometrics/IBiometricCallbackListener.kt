package dk.velberel.bnet.biometrics

/** The outcomes of the fingerprint prompt of [BiometricsLoginController]. */
interface IBiometricCallbackListener {
    /** An error the prompt reports that has no handler of its own, or no stored login to use. */
    fun handleBiometricError()

    /** A finger was not recognised; the prompt stays open. */
    fun handleBiometricFail()

    /** Recognised: the stored username and (decrypted) password. */
    fun handleBiometricSuccess(username: String, password: String)

    /** The user closed the prompt. */
    fun handleBiometricsCancelled()

    /** Too many attempts: locked for a while. */
    fun handleBiometricsUserLockout()

    /** Too many attempts: locked until the device is unlocked another way. */
    fun handleBiometricsUserLockoutPermanent()
}

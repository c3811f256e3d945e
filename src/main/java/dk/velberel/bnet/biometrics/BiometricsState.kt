package dk.velberel.bnet.biometrics

/**
 * Fingerprint login on this device. Stored by name in the preference "biometrics_state_status".
 * FirstTime: never chosen; On: credentials stored for the prompt; Off: turned off;
 * ActivateOnLogin: the next successful login stores the credentials.
 */
enum class BiometricsState {
    FirstTime,
    On,
    Off,
    ActivateOnLogin
}

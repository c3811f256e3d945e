package dk.velberel.bnet.viewmodels.login

/** How the current login attempt was started. */
enum class LoginTypeEnum {
    CredentialsLogin,
    NemIdLogin,
    FingerprintLogin
}

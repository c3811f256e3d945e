package dk.velberel.bnet.models.login

/**
 * The reply to a second-factor code request: {"data": {"twoFactorType": "sms" | "email"}}.
 * [wasEmail] is not sent by the server; the app sets it to tell an e-mail request from an SMS one.
 */
class ChallengeRequestResponseDtm(
    var wasEmail: Boolean = false,
    var data: Data? = null
) {
    /** How the code was sent: "sms" or "email". */
    class Data(var twoFactorType: String? = null)
}

package dk.velberel.bnet.viewmodels.login

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import dk.velberel.bnet.api.NetworkListener
import dk.velberel.bnet.api.VolleyFeedHandles
import dk.velberel.bnet.api.VolleySingleton
import dk.velberel.bnet.area.genericform.models.customviewcontainers.CredentialsModel
import dk.velberel.bnet.biometrics.BiometricsState
import dk.velberel.bnet.models.login.ChallengeRequestResponseDtm
import dk.velberel.bnet.models.profile.Profile
import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.utils.SingleLiveEvent

/**
 * State and requests of the login screen. Every request emits LOADING, then SUCCESS with the reply
 * or ERROR with the HTTP status, on its own event.
 */
class LoginViewModel : ViewModel() {

    private val feed = VolleyFeedHandles()

    private val postLogin = SingleLiveEvent<RequestResponseResource<String>>()
    private val passwordReset = SingleLiveEvent<RequestResponseResource<String>>()
    private val retrieveInstanceGuid = SingleLiveEvent<RequestResponseResource<String>>()
    private val sendInstanceGuid = SingleLiveEvent<RequestResponseResource<String>>()
    private val me = SingleLiveEvent<RequestResponseResource<Profile>>()
    private val challengeRequest = SingleLiveEvent<RequestResponseResource<ChallengeRequestResponseDtm>>()
    private val challengeAnswer = SingleLiveEvent<RequestResponseResource<String>>()
    private val userCredential = SingleLiveEvent<RequestResponseResource<String>>()

    val getPostLoginLiveEvent: LiveData<RequestResponseResource<String>> get() = postLogin
    val getPasswordResetLiveEvent: LiveData<RequestResponseResource<String>> get() = passwordReset
    val getRetrieveInstanceGuidLiveEvent: LiveData<RequestResponseResource<String>> get() = retrieveInstanceGuid
    val getSendInstanceGuidLiveEvent: LiveData<RequestResponseResource<String>> get() = sendInstanceGuid
    val getMeLiveEvent: LiveData<RequestResponseResource<Profile>> get() = me

    fun getChallengeRequestLiveEvent(): LiveData<RequestResponseResource<ChallengeRequestResponseDtm>> = challengeRequest
    fun getChallengeAnswerLiveEvent(): LiveData<RequestResponseResource<String>> = challengeAnswer
    fun getUserCredentialLiveEvent(): LiveData<RequestResponseResource<String>> = userCredential

    private var loginType = LoginTypeEnum.CredentialsLogin
    private var usernameInput: String? = null
    private var passwordInput: String? = null
    private var usernames: HashSet<String>? = null
    private var credentialsDialogInput = CredentialsModel(null, null)
    private var userAfterCredentialsCreated = false
    private var biometricState = BiometricsState.FirstTime
    private var savedInstanceGuid: String? = null

    /** The username and password of the last login request, which a second-factor step repeats. */
    private var challengeUsername: String? = null
    private var challengePassword: String? = null

    /** Logs in with username and password; on success the token is used for every later request. */
    fun loginWithoutChallenge(username: String, password: String, instanceGuid: String?) {
        challengeUsername = username
        challengePassword = password
        send(postLogin, keepToken = true) { feed.login(username, password, instanceGuid ?: "", it) }
    }

    /**
     * Asks for a second-factor code for the last login, by SMS or (isEmail) by e-mail. The device's
     * stored instance guid goes along, so a right code also verifies this device.
     */
    fun sendChallengeRequest(isEmail: Boolean, prefs: SharedPreferences) {
        val instanceGuid = prefs.getString("instanceguid", "") ?: ""
        challengeRequest.value = RequestResponseResource.loading(null)
        feed.loginChallengeRequest(challengeUsername, challengePassword, isEmail, instanceGuid,
            object : NetworkListener<ChallengeRequestResponseDtm>() {
                override fun acceptResponse(data: ChallengeRequestResponseDtm?) {
                    val dtm = data ?: ChallengeRequestResponseDtm()
                    dtm.wasEmail = isEmail
                    challengeRequest.value = RequestResponseResource.success(dtm)
                }

                override fun onError(error: String?, statusCode: Int) {
                    challengeRequest.value = RequestResponseResource.error(error, null, statusCode)
                }
            })
    }

    /** Answers the second factor with the code; on success the token is used from then on. */
    fun sendChallengeAnswer(answer: String) {
        send(challengeAnswer, keepToken = true) { feed.loginChallengeAnswer(challengeUsername, challengePassword, answer, it) }
    }

    fun getMe() {
        me.value = RequestResponseResource.loading(null)
        feed.getMe(object : NetworkListener<Profile>() {
            override fun acceptResponse(data: Profile?) {
                me.value = RequestResponseResource.success(data)
            }

            override fun onError(error: String?, statusCode: Int) {
                me.value = RequestResponseResource.error(error, null, statusCode)
            }
        })
    }

    /** Gives the logged-in NemID user a username and password. */
    fun createUserCredentials(username: String?, password: String?) {
        send(userCredential) { feed.createUserCredentials(username, password, it) }
    }

    fun getPasswordReset(username: String) {
        send(passwordReset) { feed.passwordReset(username, it) }
    }

    /** Fetches a new instance guid for this device. */
    fun getInstanceGuid() {
        send(retrieveInstanceGuid) { feed.getInstanceGuid(it) }
    }

    /** Registers the instance guid for the user; [getSavedInstanceGuid] gives it afterwards. */
    fun postInstanceGuid(instanceGuid: String?) {
        savedInstanceGuid = instanceGuid
        send(sendInstanceGuid) { feed.postInstanceGuid(instanceGuid, it) }
    }

    fun getSavedInstanceGuid(): String? = savedInstanceGuid

    fun getLoginTypeType(): LoginTypeEnum = loginType

    fun setLoginTypeType(type: LoginTypeEnum) {
        loginType = type
    }

    fun getUsernameInputValue(): String? = usernameInput

    fun setUserNameInputValue(username: String?) {
        usernameInput = username
    }

    fun getPasswordInputValue(): String? = passwordInput

    fun setPasswordInputValue(password: String?) {
        passwordInput = password
    }

    /** The usernames that have logged in on this device; null until the screen sets them. */
    fun getUsernames(): Collection<String>? = usernames

    fun setLoggedInUsers(users: HashSet<String>) {
        usernames = users
    }

    fun appendLoggedInUser(username: String) {
        (usernames ?: HashSet<String>().also { usernames = it }).add(username)
    }

    fun getCredentialsDialogInputValue(): CredentialsModel = credentialsDialogInput

    fun setCredentialsDialogInputValue(model: CredentialsModel) {
        credentialsDialogInput = model
    }

    fun setUserAfterCredntialsCreated(created: Boolean) {
        userAfterCredentialsCreated = created
    }

    fun isUserAfterCredntialsCreated(): Boolean = userAfterCredentialsCreated

    fun getBiometricState(): BiometricsState = biometricState

    /** Sets the state for this screen only. */
    fun setBiometricState(state: BiometricsState) {
        biometricState = state
    }

    /** Sets the state and stores it for the next start. */
    fun setBiometricsState(prefs: SharedPreferences, state: BiometricsState) {
        biometricState = state
        prefs.edit().putString("biometrics_state_status", state.name).apply()
    }

    /** The login flow of this app shows no terms screen over the login screen. */
    fun isTermsOnScreen(): Boolean = false

    /**
     * Emits LOADING, runs request with a listener that emits the outcome; with keepToken a
     * successful reply is the login token.
     */
    private fun send(event: SingleLiveEvent<RequestResponseResource<String>>, keepToken: Boolean = false,
                     request: (NetworkListener<String>) -> Unit) {
        event.value = RequestResponseResource.loading(null)
        request(object : NetworkListener<String>() {
            override fun acceptResponse(data: String?) {
                if (keepToken) {
                    VolleySingleton.getInstance().setToken(data)
                }
                event.value = RequestResponseResource.success(data)
            }

            override fun onError(error: String?, statusCode: Int) {
                event.value = RequestResponseResource.error(error, null, statusCode)
            }
        })
    }
}

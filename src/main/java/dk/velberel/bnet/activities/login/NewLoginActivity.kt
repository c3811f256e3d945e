/*
 * Runs the login screen for credentials, NemID and biometric login, then the optional two-factor
 * challenge, the profile fetch, instance guid registration, the cached data load and the switch to
 * the main activity. User actions arrive through onClick and the dialog callbacks, which set the
 * login type on LoginViewModel and start a request. Each result comes back as a
 * RequestResponseResource to one of the Observer fields, which branch on LOADING, SUCCESS or ERROR
 * and on the status code. The stored login type decides how later observers branch, so it is set
 * before each request. A successful login calls getMe, then either registers an instance guid or
 * goes straight to AppCacheUtils.loadLoginData, whose doneLoading callback ends in the biometrics
 * offer or switchToMainActivity.
 */
package dk.velberel.bnet.activities.login

import android.Manifest
import android.annotation.TargetApi
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.biometric.BiometricManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import dk.velberel.bnet.R
import dk.velberel.bnet.activities.BNetActivity
import dk.velberel.bnet.api.ApplicationContext
import dk.velberel.bnet.api.Config
import dk.velberel.bnet.api.NetworkListener
import dk.velberel.bnet.api.StatusCodeType
import dk.velberel.bnet.api.VolleyFeedHandles
import dk.velberel.bnet.api.VolleySingleton
import dk.velberel.bnet.area.genericform.models.customviewcontainers.CredentialsModel
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel
import dk.velberel.bnet.biometrics.BiometricsLoginController
import dk.velberel.bnet.biometrics.BiometricsState
import dk.velberel.bnet.biometrics.IBiometricCallbackListener
import dk.velberel.bnet.models.login.ChallengeRequestResponseDtm
import dk.velberel.bnet.models.profile.Profile
import dk.velberel.bnet.repositories.helpers.RepoRequestStatusType
import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.utils.AppCacheUtils
import dk.velberel.bnet.utils.ConfigUtils
import dk.velberel.bnet.utils.ConnectionUtils
import dk.velberel.bnet.utils.MyContextWrapper
import dk.velberel.bnet.utils.PrefUtils
import dk.velberel.bnet.utils.Security
import dk.velberel.bnet.utils.ViewUtils
import dk.velberel.bnet.utils.compatibility.LoginCompatibilityConverter
import dk.velberel.bnet.utils.style.Branding
import dk.velberel.bnet.utils.style.NBStyle
import dk.velberel.bnet.viewmodels.login.LoginTypeEnum
import dk.velberel.bnet.viewmodels.login.LoginViewModel
import dk.velberel.bnet.viewmodels.login.LoginViewModelFactory
import dk.velberel.bnet.views.dialogbuilders.ILoginDialogCallback
import dk.velberel.bnet.views.dialogbuilders.LoginDialogBuilderManager
import dk.velberel.bnet.views.dialogs.CustomInputDialogBuilder
import dk.velberel.bnet.views.login.CustomCredentialsComponentView

/**
 * Implements the listener interfaces so that one activity instance is the callback target for its
 * views, the credentials component, cache loading, the login dialogs and the biometrics
 * controller.
 */
class NewLoginActivity : LoginFlatBase(), View.OnClickListener, OnGetContainerModelListener, AppCacheUtils.OnLoadListener, ILoginDialogCallback, IBiometricCallbackListener {

    /**
     * Request code passed to startActivityForResult for NemIdActivity and matched again in
     * onActivityResult.
     */
    private val NEM_ID_LOGIN_RESULT_CODE = 1
    /**
     * Preference key of the stored instance guid; when the stored value is empty,
     * userMeProfileObserver fetches a new one from the server.
     */
    private val INSTANCE_GUID_KEY = "instanceguid"

    private lateinit var mIvBackground: ImageView
    private lateinit var mTvLoginButton: TextView
    private lateinit var mTvBiometricIdLogin: TextView
    private lateinit var mTvNemIdLogin: TextView
    private lateinit var mProgressBar: ProgressBar
    private lateinit var mCredentialsComponentView: CustomCredentialsComponentView
    private lateinit var mIvFingerprintShower: ImageView

    /**
     * Preference key of the serialized ArrayList of usernames that have logged in on this device;
     * it is read before each credential or fingerprint login and rewritten by
     * switchToMainActivity.
     */
    private val LOGGED_IN_USER_NAMES = "loggedinUsernames"

    private val TAG = "login_activity"
    /**
     * Set when the SMS challenge dialog is built; switchRequestDialogLoading does nothing while it
     * is null.
     */
    private var mChallengeDialog: CustomInputDialogBuilder? = null
    private val dialogBuilder: LoginDialogBuilderManager = LoginDialogBuilderManager()

    private lateinit var viewModel: LoginViewModel
    private lateinit var sharedPrefs: SharedPreferences

    /**
     * Created in onResume, only on API 23 and above and only while the terms are not on screen;
     * every method that uses it assumes onResume has already done so.
     */
    private lateinit var biometricsController: BiometricsLoginController

    /**
     * Receives the result of loginWithoutChallenge. Success moves on to getMe, and errors are
     * mapped from the status code to a toast or dialog. A null resource is reported as a generic
     * error.
     */
    private val postLoginObserver = Observer<RequestResponseResource<String>> {
        it?.let {
            when (it.status) {
                RepoRequestStatusType.SUCCESS -> {
                    switchProgressLoading(false)
                    viewModel.getMe()
                }
                RepoRequestStatusType.ERROR -> {
                    val loginType = viewModel.getLoginTypeType()
                    // For a failed fingerprint login the prompt is shown again right away, so the
                    // user can retry before the error toast is read.
                    if (loginType.equals(LoginTypeEnum.FingerprintLogin) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        showFingerprintPrompt()
                    }
                    switchProgressLoading(false)
                    when (it.statusCode) {
                        401 -> {
                            resetFormWithError(getString(R.string.login_error_wrong_credentials))
                        }
                        403 -> {
                            val errormsg = String.format(getString(R.string.login_error_closed_app_access), getString(R.string.solution_name))
                            ViewUtils.showMessageOKCancel(this, errormsg, DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
                        }
                        // A 409 on a credentials login is not shown as an error: it starts the
                        // two-factor challenge with false as the first argument, the non-email
                        // path that sendEmailChallengeRequest does not use. On a fingerprint login
                        // the stored fingerprint data is removed instead.
                        409 -> {
                            if (viewModel.getLoginTypeType() === LoginTypeEnum.CredentialsLogin) {
                                viewModel.sendChallengeRequest(false, sharedPrefs)
                            } else if (viewModel.getLoginTypeType().equals(LoginTypeEnum.FingerprintLogin) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                resetFormWithError(getString(R.string.login_error_invalid_fingerprint))
                                removeFingerprintLogin()
                            } else {
                                resetFormWithError(getString(R.string.login_error_generic))
                            }
                        }
                        else -> {
                            resetFormWithError(getString(R.string.login_error_generic))
                        }
                    }
                }
                RepoRequestStatusType.LOADING -> {
                    switchProgressLoading(true)
                }
            }
        } ?: resetFormWithError(getString(R.string.login_error_generic))
    }

    /**
     * Receives the result of sendChallengeRequest and hides the main progress bar for every
     * emission first, including LOADING, which then shows it again.
     */
    private val challengeRequestObserver = Observer<RequestResponseResource<ChallengeRequestResponseDtm>> {
        switchProgressLoading(false)
        if (it != null) {
            when (it.status) {
                RepoRequestStatusType.SUCCESS -> {
                    // The inner it is the ChallengeRequestResponseDtm. When wasEmail is true only
                    // a toast is shown; otherwise the challenge dialog is built from twoFactorType
                    // and kept in mChallengeDialog, so its own progress bar can be toggled later.
                    it.data?.let {
                        if (it.wasEmail) {
                            //Its a mail request
                            switchRequestDialogLoading(false)
                            Toast.makeText(this, getString(R.string.login_twofactor_smsvalidation_email_sent), Toast.LENGTH_SHORT).show()
                        } else {
                            //Its and sms request
                            mChallengeDialog = dialogBuilder.buildChallengeDialog(it.data?.twoFactorType)

                        }
                    }
                }
                RepoRequestStatusType.ERROR -> {
                    switchProgressLoading(false)
                    switchRequestDialogLoading(false)
                    when (it.statusCode) {
                        401 -> {
                            resetFormWithError(getString(R.string.login_error_wrong_credentials))
                        }
                        402 -> {
                            val errormsg = String.format(getString(R.string.login_sms_not_available), getString(R.string.solution_name))
                            resetFormWithError(errormsg)
                        }
                        406 -> {
                            val errormsg = String.format(getString(R.string.login_error_no_phone_attached), getString(R.string.solution_name))
                            resetFormWithError(errormsg)
                        }
                        else -> {
                            resetFormWithError(getString(R.string.login_error_generic))
                        }
                    }
                }
                RepoRequestStatusType.LOADING -> {
                    switchProgressLoading(true)
                }
            }
        } else {
            resetFormWithError(getString(R.string.login_error_generic))
        }
    }

    /**
     * Receives the answer to the challenge; success joins the same getMe path as a direct login.
     * 403 means a wrong code and 410 an expired one.
     */
    private val challengeAnswerObserver = Observer<RequestResponseResource<String>> {
        it?.let {
            when (it.status) {
                RepoRequestStatusType.SUCCESS -> {
                    viewModel.getMe()
                }
                RepoRequestStatusType.ERROR -> {
                    switchProgressLoading(false)
                    when (it.statusCode) {
                        401 -> {
                            resetFormWithError(getString(R.string.login_error_wrong_credentials))
                        }
                        403 -> {
                            resetFormWithError(getString(R.string.login_error_sms_code_incorrect))
                        }
                        406 -> {
                            val errormsg = String.format(getString(R.string.login_error_no_phone_attached), getString(R.string.solution_name))
                            resetFormWithError(errormsg)
                        }
                        410 -> {
                            resetFormWithError(getString(R.string.login_error_sms_code_expired))
                        }
                        else -> resetFormWithError(getString(R.string.login_error_generic))
                    }
                }
                RepoRequestStatusType.LOADING -> {
                    switchProgressLoading(true)
                }
            }
        } ?: resetFormWithError(getString(R.string.login_error_generic))
    }

    /**
     * Receives the result of createUserCredentials from the NemID flow. On success the
     * created-user flag is set before getMe, so userMeProfileObserver switches straight to the
     * main activity with the newly chosen username.
     */
    private val userCredentialsObserver = Observer<RequestResponseResource<String>> {
        it?.let {
            when (it.status) {
                RepoRequestStatusType.SUCCESS -> {
                    switchProgressLoading(false)
                    viewModel.setUserAfterCredntialsCreated(true)
                    viewModel.getMe()
                }
                RepoRequestStatusType.ERROR -> {
                    switchProgressLoading(false)
                    when (it.statusCode) {
                        400 -> {
                            resetFormWithError(getString(R.string.login_nemid_create_user_username_password_validation_error_message))
                        }
                        409 -> {
                            resetFormWithError(getString(R.string.login_error_username_exists))
                        }
                        401 -> {
                            resetFormWithError(getString(R.string.create_user_fail_error))
                        }
                        else -> {
                            resetFormWithError(getString(R.string.general_error))
                        }
                    }
                }
                RepoRequestStatusType.LOADING -> {
                    switchProgressLoading(true)
                }
            }
        } ?: resetFormWithError(getString(R.string.general_error))
    }

    /**
     * Progress is hidden before the branch, and the LOADING case shows it again, so the bar tracks
     * only the latest status.
     */
    private val forgotPasswordObserver = Observer<RequestResponseResource<String>> {
        switchProgressLoading(false)
        it?.let {
            when (it.status) {
                RepoRequestStatusType.SUCCESS -> Toast.makeText(this, getString(R.string.RecoverPasswordEmailSentSucces), Toast.LENGTH_LONG).show()
                RepoRequestStatusType.ERROR -> resetFormWithError(getString(R.string.RecoverPasswordEmailSentFailed))
                RepoRequestStatusType.LOADING -> switchProgressLoading(true)
            }
        } ?: resetFormWithError(getString(R.string.login_error_generic))
    }

    /**
     * Common step after every successful authentication: the fetched profile becomes the current
     * Profile, and the next step is chosen from the stored guid and the login type.
     */
    private val userMeProfileObserver = Observer<RequestResponseResource<Profile>> {
        it?.let {
            when (it.status) {
                RepoRequestStatusType.SUCCESS -> {
                    switchProgressLoading(false)
                    Profile.setSelf(it.data)


                    val instanceGuid = PrefUtils.getFromPrefs(this, INSTANCE_GUID_KEY, "")
                    // With no stored guid, the chain goes retrieveInstanceGuidObserver, then
                    // sendInstanceGuidObserver, which saves the guid and loads the cached data.
                    if (instanceGuid == null || instanceGuid.length == 0) {
                        viewModel.getInstanceGuid()
                    } else {
                        when (viewModel.getLoginTypeType()) {
                            LoginTypeEnum.CredentialsLogin -> {
                                // getUsernames was filled from preferences in
                                // startCredentialsLoginProcess. For a username already in that
                                // set, the data is loaded at once; for any other username the
                                // stored guid is posted first, and sendInstanceGuidObserver does
                                // the load after the server accepts it.
                                if (viewModel.getUsernames()!!.contains(viewModel.getUsernameInputValue())) {
                                    AppCacheUtils.getInstance(this).loadLoginData(this, false)
                                } else {
                                    viewModel.postInstanceGuid(instanceGuid)
                                }
                            }
                            LoginTypeEnum.NemIdLogin -> {
                                // Right after NemID credentials were created, the cache load and
                                // its NemID info dialog are skipped, and the username typed into
                                // the creation dialog is used.
                                if (viewModel.isUserAfterCredntialsCreated()) {
                                    switchToMainActivity(viewModel.getCredentialsDialogInputValue().username)
                                } else {
                                    AppCacheUtils.getInstance(this).loadLoginData(this, false)
                                }
                            }
                            LoginTypeEnum.FingerprintLogin -> {
                                AppCacheUtils.getInstance(this).loadLoginData(this, false)
                            }
                        }
                    }
                }
                RepoRequestStatusType.ERROR -> {
                    switchProgressLoading(false)
                    // Compared with the code kept on StatusCodeType, so a user of the wrong type
                    // gets a distinct message instead of the generic one.
                    if (it.statusCode == StatusCodeType.UserTypeNotValidForApp.statusCode) {
                        resetFormWithError(getString(R.string.login_alert_message_wrong_user_type))
                    } else {
                        resetFormWithError(getString(R.string.login_error_generic))
                    }
                }
                RepoRequestStatusType.LOADING -> {
                    switchProgressLoading(true)
                }
            }
        } ?: resetFormWithError(getString(R.string.login_error_generic))
    }

    /**
     * Passes the fetched guid straight on to postInstanceGuid; LOADING is ignored because the bar
     * is already shown by the earlier request.
     */
    private val retrieveInstanceGuidObserver = Observer<RequestResponseResource<String>> {
        it?.let {
            when (it.status) {
                RepoRequestStatusType.SUCCESS -> {
                    viewModel.postInstanceGuid(it.data)
                }
                RepoRequestStatusType.ERROR -> {
                    switchProgressLoading(false)
                    resetFormWithError(getString(R.string.login_error_generic))
                }
                RepoRequestStatusType.LOADING -> {
                }
            }
        } ?: resetFormWithError(getString(R.string.login_error_generic))
    }

    /**
     * The guid is written to preferences only after the server accepts it, so a failed post leaves
     * the stored value unchanged for the next login.
     */
    private val sendInstanceGuidObserver = Observer<RequestResponseResource<String>> {
        it?.let {
            when (it.status) {
                RepoRequestStatusType.SUCCESS -> {
                    switchProgressLoading(false)
                    PrefUtils.saveToPrefs(this, INSTANCE_GUID_KEY, viewModel.getSavedInstanceGuid())
                    AppCacheUtils.getInstance(this).loadLoginData(this, false)
                }
                RepoRequestStatusType.ERROR -> {
                    switchProgressLoading(false)
                    resetFormWithError(getString(R.string.login_error_generic))
                }
                RepoRequestStatusType.LOADING -> {
                    switchProgressLoading(true)
                }
            }
        } ?: resetFormWithError(getString(R.string.login_error_generic))
    }

    /**
     * Called from doneLoading for every non-NemID login. The save-fingerprint dialog is offered
     * only in the FirstTime state, on API 23 and above, when the biometric manager reports
     * BIOMETRIC_SUCCESS. The user's answer returns through hasUserAllowedFingerprint, which does
     * the switch. If the username is null in that branch, no dialog is shown and no switch
     * happens.
     */
    private fun handleFinishLoginProcess() {
        if (viewModel.getBiometricState() === BiometricsState.FirstTime && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (biometricsController.getBiometricManagerAuth().equals(BiometricManager.BIOMETRIC_SUCCESS)) {
                viewModel.getUsernameInputValue()?.let {
                    dialogBuilder.buildSaveFingerPrintDataToLoginDialog(it)
                }
            } else {
                switchToMainActivity(viewModel.getUsernameInputValue())
            }
        } else {
            switchToMainActivity(viewModel.getUsernameInputValue())
        }
    }

    /**
     * On, FirstTime and ActivateOnLogin lead to the removal confirmation. From Off with no
     * biometrics enrolled, the user is sent to security settings and the state is left unchanged.
     * Otherwise the state becomes ActivateOnLogin, and the credentials are stored by doneLoading
     * after the next successful login.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun handleToggleFingerprintActivation() {
        val savedBiometricState = viewModel.getBiometricState()

        when (savedBiometricState) {
            BiometricsState.On -> {
                dialogBuilder.buildConfirmRemoveFingerprintLoginDialog()
            }
            BiometricsState.Off -> {
                // Returning here keeps the Off state, so the toggle keeps its activate label.
                if (biometricsController.getBiometricManagerAuth().equals(BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED)) {
                    dialogBuilder.buildSecuritySettingsDialog()
                    return
                } else {
                    dialogBuilder.buildFingerprintActivateDialog()
                    // The label shows the remove text at once, the same text setupFingerprintView
                    // gives ActivateOnLogin on the next resume.
                    viewModel.setBiometricsState(sharedPrefs, BiometricsState.ActivateOnLogin)
                    mTvBiometricIdLogin.text = getString(R.string.login_biometrics_fingerprint_remove)
                }
            }
            BiometricsState.FirstTime, BiometricsState.ActivateOnLogin -> {
                dialogBuilder.buildConfirmRemoveFingerprintLoginDialog()
            }
            else -> {
            }
        }
    }

    /**
     * Binds the lateinit views, so it runs before setupViewListeners and the first styleUI call.
     * The NemID button is hidden when Config.hasNemId is false.
     */
    private fun initViews() {
        mIvBackground = findViewById(R.id.login_background)
        mTvLoginButton = findViewById(R.id.textview_login_login_button)
        mTvNemIdLogin = findViewById(R.id.textview_login_nemid)
        if (Config.hasNemId) {
            mTvNemIdLogin.visibility = View.VISIBLE
        } else {
            mTvNemIdLogin.visibility = View.GONE
        }
        mTvBiometricIdLogin = findViewById(R.id.textview_login_fingerprint_toggle)
        mProgressBar = findViewById(R.id.progressbar_login)
        mCredentialsComponentView = findViewById(R.id.linearLayout_container_login_credentials)
        mIvFingerprintShower = findViewById(R.id.imageview_login_fingerprint_shower)

        val imageViewLogo: ImageView = findViewById(R.id.imageview_login_logo)
        imageViewLogo.visibility = View.VISIBLE;
        styleUI()
    }

    /**
     * The token comes back in onActivityResult under NEM_ID_LOGIN_RESULT_CODE.
     */
    private fun loginWithNemId() {
        val intent = Intent(this, NemIdActivity::class.java)
        startActivityForResult(intent, NEM_ID_LOGIN_RESULT_CODE)
    }

    /**
     * Every observer is bound to this activity's lifecycle, so LiveData delivers events only while
     * it is at least started and removes the observers when it is destroyed.
     */
    private fun observeViewModels() {
        viewModel.getPostLoginLiveEvent.observe(this, postLoginObserver)
        viewModel.getChallengeRequestLiveEvent().observe(this, challengeRequestObserver)
        viewModel.getChallengeAnswerLiveEvent().observe(this, challengeAnswerObserver)
        viewModel.getUserCredentialLiveEvent().observe(this, userCredentialsObserver)
        viewModel.getPasswordResetLiveEvent.observe(this, forgotPasswordObserver)
        viewModel.getRetrieveInstanceGuidLiveEvent.observe(this, retrieveInstanceGuidObserver)
        viewModel.getSendInstanceGuidLiveEvent.observe(this, sendInstanceGuidObserver)
        viewModel.getMeLiveEvent.observe(this, userMeProfileObserver)
    }

    /**
     * Hides the background cover; requestStyleGuide calls it on both success and error, so the
     * form is revealed even when branding fails to load.
     */
    private fun readyToShowView() {
        mIvBackground.visibility = View.GONE
    }

    /**
     * Reloads texts after onResume has set the activity language, so a language change shows
     * without recreating the views.
     */
    private fun refreshViewValues() {
        mTvLoginButton.text = getString(R.string.login_button_login)
        mTvNemIdLogin.text = getString(R.string.Login_med_NemID)
        mCredentialsComponentView.refreshText()
    }

    /**
     * Fetches Branding on every create and resume; on success the brand is reloaded and the views
     * are restyled before the cover is removed, so the old colors are not seen.
     */
    private fun requestStyleGuide() {
        val volleyHandle = VolleyFeedHandles()
        volleyHandle.styleGuide(object : NetworkListener<Branding>() {
            override fun onError(error: String?, statusCode: Int) {
                readyToShowView()
            }

            override fun acceptResponse(data: Branding) {
                NBStyle.reLoadBrand(data, this@NewLoginActivity)
                styleUI()
                readyToShowView()
            }
        })
    }

    /**
     * Hides progress and shows a toast; the typed username and password are kept, so the user can
     * correct and retry.
     */
    private fun resetFormWithError(errorText: String) {
        switchProgressLoading(false)
        Toast.makeText(this, errorText, Toast.LENGTH_LONG).show()
    }

    /**
     * A null username skips the append, but the list is still written back. getUsernames must
     * already be set by setLoggedInUsers, from startCredentialsLoginProcess or
     * handleBiometricSuccess.
     */
    private fun saveUsernameToLoggedInUserList(username: String?) {
        username?.let {
            viewModel.appendLoggedInUser(it)
        }
        val usernameList: ArrayList<String> = ArrayList(viewModel.getUsernames()!!)
        PrefUtils.saveSerializeable(this, LOGGED_IN_USER_NAMES, usernameList)
    }

    /**
     * Only Off shows the activate label; On, ActivateOnLogin and every other state show the remove
     * label. onResume calls this only when the state is not FirstTime.
     */
    private fun setupFingerprintView() {
        val savedBiometricState = viewModel.getBiometricState()
        when (savedBiometricState) {
            BiometricsState.On -> {
                mTvBiometricIdLogin.text = getString(R.string.login_biometrics_fingerprint_remove)
            }
            BiometricsState.Off -> {
                mTvBiometricIdLogin.text = getString(R.string.login_biometrics_fingerprint_activate)
            }
            BiometricsState.ActivateOnLogin -> {
                mTvBiometricIdLogin.text = getString(R.string.login_biometrics_fingerprint_remove)
            }
            else -> {
                mTvBiometricIdLogin.text = getString(R.string.login_biometrics_fingerprint_remove)
            }
        }
    }

    /**
     * The credentials component reports its CredentialsModel to onContainerModelGet, which keeps
     * the view model's inputs current; clicks inside the component also reach onClick.
     */
    private fun setupViewListeners() {
        mTvLoginButton.setOnClickListener(this)
        mTvNemIdLogin.setOnClickListener(this)
        mTvBiometricIdLogin.setOnClickListener(this)
        mIvFingerprintShower.setOnClickListener(this)

        mCredentialsComponentView.setOnContainerGetListener(this)
        mCredentialsComponentView.setContainerOnClickListener(this)
    }

    /**
     * The login type is set before anything else, so postLoginObserver and userMeProfileObserver
     * branch as credentials login. Without a connection only a toast is shown and no request is
     * made. The stored guid may be empty; the server call still goes ahead with it.
     */
    private fun startCredentialsLoginProcess() {
        viewModel.setLoginTypeType(LoginTypeEnum.CredentialsLogin)

        if (ConnectionUtils.hasInternetConnection(this)) {
            var instanceGuid: String?
            val usernameInputLowerCase: String? = viewModel.getUsernameInputValue()?.lowercase()
            // One username, compared in lower case, with one matching password uses a fixed
            // instanceGuid; any other password for it falls back to the stored value.
            if (usernameInputLowerCase == "sampleaccount") {
                //Hardcoded instanceGuid
                instanceGuid = if (viewModel.getPasswordInputValue() == "DEMO_PASSWORD_PLACEHOLDER") {
                    "DEMO_INSTANCE_GUID_PLACEHOLDER"
                } else {
                    //Use usual instanceguid
                    PrefUtils.getFromPrefs(this, INSTANCE_GUID_KEY, "")
                }
            } else {
                instanceGuid = PrefUtils.getFromPrefs(this, INSTANCE_GUID_KEY, "")
            }
            // Null when the list was never saved, which gives an empty set; the HashSet also drops
            // repeated names.
            val loggedinUsers: ArrayList<String>? = PrefUtils.getSerializeable(this, LOGGED_IN_USER_NAMES) as ArrayList<String>?
            val usernames: HashSet<String> = HashSet()
            if (loggedinUsers != null) {
                usernames.addAll(loggedinUsers)
            }
            viewModel.setLoggedInUsers(usernames)
            // The non-null assertions rely on onClick calling this only after both inputs were
            // checked as non-empty.
            viewModel.loginWithoutChallenge(viewModel.getUsernameInputValue()!!, viewModel.getPasswordInputValue()!!, instanceGuid)
        } else {
            Toast.makeText(this, resources.getString(R.string.login_error_no_internet), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Called from initViews and again after NBStyle.reLoadBrand, so brand colors apply to views
     * that already exist.
     */
    private fun styleUI() {
        NBStyle.textView(mTvLoginButton, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.text_on_colored_backgroound)
        NBStyle.backgroundColor(mTvLoginButton, NBStyle.Color.login_button)


        NBStyle.textView(mTvBiometricIdLogin, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.text_on_colored_backgroound)
        NBStyle.textView(mTvNemIdLogin, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.text_on_colored_backgroound)
        mCredentialsComponentView.styleUI()
    }

    private fun switchProgressLoading(isLoading: Boolean) {
        if (isLoading) {
            mProgressBar.visibility = View.VISIBLE
        } else {
            mProgressBar.visibility = View.GONE
        }
    }

    /**
     * Toggles only the challenge dialog's own progress bar, and only once the SMS dialog has been
     * built.
     */
    private fun switchRequestDialogLoading(isLoading: Boolean) {
        if (mChallengeDialog != null) {
            if (isLoading) {
                mChallengeDialog!!.progressBar.visibility = View.VISIBLE
            } else {
                mChallengeDialog!!.progressBar.visibility = View.GONE
            }
        }
    }

    /**
     * Wraps the base context with the app's chosen locale, so resources resolve strings in that
     * language and not the device default.
     */
    public override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, ApplicationContext.getInstance().getLocale()))
    }

    /**
     * The model is kept on the view model so the NemID branch of userMeProfileObserver can pass
     * its username to switchToMainActivity.
     */
    override fun createUserCredentials(credentialsModel: CredentialsModel) {
        viewModel.setCredentialsDialogInputValue(credentialsModel)
        viewModel.createUserCredentials(credentialsModel.username, credentialsModel.password)
    }

    /**
     * Called by AppCacheUtils when loadLoginData finishes. NemID logins get the info dialog.
     * Otherwise, in the ActivateOnLogin state, the just-used credentials are stored and the state
     * becomes On before handleFinishLoginProcess. Since it is no longer FirstTime, that leads
     * straight to switchToMainActivity.
     */
    override fun doneLoading(isFromNemId: Boolean) {
        switchProgressLoading(false)
        if (viewModel.getLoginTypeType() == LoginTypeEnum.NemIdLogin) {
            dialogBuilder.buildNemIdFingerprintInfoDialog()
        } else {
            if (viewModel.getBiometricState() === BiometricsState.ActivateOnLogin && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val username = viewModel.getUsernameInputValue()
                biometricsController.storeUserDetails(username, viewModel.getPasswordInputValue())
                viewModel.setBiometricState(BiometricsState.On)
            }
            handleFinishLoginProcess()

        }
    }

    override fun getPasswordReset(username: String) {
        viewModel.getPasswordReset(username)
    }

    override fun handleBiometricError() {
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun handleBiometricFail() {
        Toast.makeText(this, getString(R.string.login_biometrics_error_failed_to_login_with_fingerprint), Toast.LENGTH_SHORT).show()
    }

    /**
     * The login type is set before the request, so postLoginObserver treats errors as fingerprint
     * errors. The logged-in username list is loaded too: switchToMainActivity writes it back.
     */
    override fun handleBiometricSuccess(username: String, password: String) {
        val instanceGuid = PrefUtils.getFromPrefs(getApplicationContext(), INSTANCE_GUID_KEY, "")
        viewModel.setLoggedInUsers(HashSet((PrefUtils.getSerializeable(this, LOGGED_IN_USER_NAMES) as ArrayList<String>?).orEmpty()))
        viewModel.setLoginTypeType(LoginTypeEnum.FingerprintLogin)
        viewModel.loginWithoutChallenge(username, password, instanceGuid)
    }

    /**
     * Cancelling the biometric prompt asks whether to remove fingerprint login, not just closing
     * the prompt.
     */
    override fun handleBiometricsCancelled() {
        dialogBuilder.buildConfirmRemoveFingerprintLoginDialog()
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun handleBiometricsUserLockout() {
        Toast.makeText(this, getString(R.string.login_biometrics_error_user_lockout), Toast.LENGTH_LONG).show()
    }

    /**
     * Permanent lockout can only be cleared from the system, so the security settings dialog is
     * shown instead of a toast.
     */
    override fun handleBiometricsUserLockoutPermanent() {
        dialogBuilder.buildSecuritySettingsDialog()
    }

    /**
     * A NemID profile that already has a username gets the choice dialog; otherwise the
     * credentials creation dialog is shown, and its result returns through createUserCredentials.
     */
    override fun handleNemIdUserCredentials() {
        if (Profile.getInstance().Username != null && !Profile.getInstance().Username.isEmpty()) {
            val externalUsername = Profile.getInstance().Username
            val message = ""
            dialogBuilder.buildUserChoiceDialog(externalUsername, message)
        } else {
            val title = getString(R.string.Opret_bruger)
            dialogBuilder.buildInputCredentialsDialog(title)
        }
    }

    /**
     * Answer to the save-fingerprint dialog. On yes, the state becomes On and the encrypted
     * password and username are written under their own keys. apply writes them asynchronously.
     * Both answers end in switchToMainActivity.
     */
    override fun hasUserAllowedFingerprint(hasUserAllowedFingerprint: Boolean) {
        val editor = sharedPrefs.edit()
        if (hasUserAllowedFingerprint) {
            viewModel.setBiometricsState(sharedPrefs, BiometricsState.On)
            val security = Security.getInstance(this)
            val encryptedPassword = security.encryptString("password_key", viewModel.getPasswordInputValue())
            editor.putString("encrypted_password", encryptedPassword)
            editor.putString("username_storage_new", viewModel.getUsernameInputValue())
        } else {
            viewModel.setBiometricsState(sharedPrefs, BiometricsState.Off)

        }
        editor.apply()
        switchToMainActivity(viewModel.getUsernameInputValue())
    }

    /**
     * A RESULT_OK from NemIdActivity sets its token on VolleySingleton so getMe is sent with it.
     * Any other result, such as cancel, leaves the screen as it was.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == NEM_ID_LOGIN_RESULT_CODE) {
            if (resultCode == RESULT_OK) {
                //Nemid has returned
                val token: String? = data?.getStringExtra("token")
                VolleySingleton.getInstance().setToken(token)
                viewModel.setLoginTypeType(LoginTypeEnum.NemIdLogin)
                viewModel.getMe()
            }
        }
    }

    /**
     * The login button does nothing when either stored input is null or empty; those values come
     * from onContainerModelGet, not from the views directly.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.textview_login_login_button -> {
                if (viewModel.getUsernameInputValue() != null && viewModel.getUsernameInputValue()!!.isNotEmpty()) {
                    if (viewModel.getPasswordInputValue() != null && viewModel.getPasswordInputValue()!!.isNotEmpty()) {
                        startCredentialsLoginProcess()
                    }
                }
            }
            R.id.textview_login_nemid -> {
                loginWithNemId()
            }
            R.id.textview_login_fingerprint_toggle -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    handleToggleFingerprintActivation()
                }
            }
            R.id.textview_login_forgot_password -> {
                dialogBuilder.buildForgotPasswordDialog(viewModel.getUsernameInputValue())
            }
            R.id.imageview_login_fingerprint_shower -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    showFingerprintPrompt()
                }
            }
        }
    }

    /**
     * Only a CredentialsModel updates the inputs; other container types are ignored.
     */
    override fun onContainerModelGet(containerModel: BaseViewContainerModel<*>?) {
        if (containerModel is CredentialsModel) {
            val credentialsModel = containerModel
            viewModel.setPasswordInputValue(credentialsModel.password)
            viewModel.setUserNameInputValue(credentialsModel.username)

        }
    }

    /**
     * Order matters: preferences are converted before the view model reads biometric state, the
     * view model and dialog builder are set up before initViews, listeners and observers exist
     * before any request, and the style guide request comes last.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_login)
        window.statusBarColor = NBStyle.Color.navigationbar_buttons.intValue()
        Config.hasNewLogin = true
        ViewUtils.askForPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this)
        val converter = LoginCompatibilityConverter()
        // Runs on the default preferences before onResume reads the biometrics_state_status key.
        converter.convertBiometricsStatusFromOldFingerprint(sharedPrefs)
        viewModel = ViewModelProviders.of(this, LoginViewModelFactory()).get(LoginViewModel::class.java)
        // Credentials login is the default until a NemID result or biometric success changes it.
        viewModel.setLoginTypeType(LoginTypeEnum.CredentialsLogin)
        dialogBuilder.setDialogInterfaceCallback(this)
        dialogBuilder.setContext(this)
        initViews()

        setupViewListeners()

        observeViewModels()

        // Prefills the username saved by switchToMainActivity after the last credentials login.
        val lastUsedUsername = PrefUtils.getFromPrefs(this, "last_authenticated_username", "")

        mCredentialsComponentView.setUsername(lastUsedUsername);
        requestStyleGuide()
    }

    public override fun onResume() {
        super.onResume()
        ViewUtils.setActivityLanguage(this)
        // The cover is shown again on each resume and removed when requestStyleGuide returns.
        mIvBackground.visibility = View.VISIBLE;
        requestStyleGuide(); //doing this to refresh the style every time.

        refreshViewValues()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A missing key defaults to FirstTime; a stored name that matches no BiometricsState
            // makes Enum.valueOf throw IllegalArgumentException.
            val savedBiometricState: BiometricsState = BiometricsState.valueOf(sharedPrefs.getString("biometrics_state_status", BiometricsState.FirstTime.name)!!)
            // While the terms are on screen the controller is not recreated, so a previously
            // created instance stays in use.
            if (!viewModel.isTermsOnScreen()) {
                biometricsController = BiometricsLoginController(savedBiometricState, sharedPrefs, this, this)
                biometricsController.getBiometricManagerAuth()
            }

            viewModel.setBiometricState(savedBiometricState)
            // The toggle is hidden in FirstTime because the first offer comes after login, from
            // handleFinishLoginProcess.
            if (savedBiometricState === BiometricsState.FirstTime) {
                mTvBiometricIdLogin.visibility = View.GONE
            } else {
                mTvBiometricIdLogin.visibility = View.VISIBLE
                setupFingerprintView()
            }
        }
    }

    public override fun onStart() {
        super.onStart()
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun removeFingerprintLogin() {
        biometricsController.clearLoginData()
        viewModel.setBiometricsState(sharedPrefs, BiometricsState.Off)
        mTvBiometricIdLogin.text = getString(R.string.login_biometrics_fingerprint_activate)
    }

    override fun sendChallengeAnswer(answer: String) {
        viewModel.sendChallengeAnswer(answer)
    }

    override fun sendEmailChallengeRequest() {
        // The dialog's progress bar is shown here and hidden again by challengeRequestObserver
        // when the email result arrives.
        switchRequestDialogLoading(true)
        viewModel.sendChallengeRequest(true, sharedPrefs)
    }

    fun setAppConfigParameters(appConfigSettings: Map<String, String>?) {
        // The last profile's switches are reset; nothing more happens when the map is null or empty.
        ConfigUtils.resetConfigParameters()
        if (appConfigSettings != null && !appConfigSettings.isEmpty()) {
            ConfigUtils.handleConfigParametersFromDisctionary(Profile.getInstance().appConfigurationSettings, this)
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun showFingerprintPrompt() {
        biometricsController.showFingerprintPromptDialog()
    }

    override fun startSecuritySettingsIntent() {
        val settingsIntent = Intent(Settings.ACTION_SECURITY_SETTINGS)
        startActivity(settingsIntent)
    }


    /**
     * Applies the profile's config, clears the created-user flag so the next NemID login goes
     * through the cache load again, and saves the username list for every type except NemID. The
     * last username is stored only for credentials login. BNetActivity starts with
     * FLAG_ACTIVITY_NEW_TASK; this activity is not finished here.
     */
    override fun switchToMainActivity(username: String?) {
        setAppConfigParameters(Profile.getInstance().appConfigurationSettings)
        viewModel.setUserAfterCredntialsCreated(false)
        if (viewModel.getLoginTypeType() != LoginTypeEnum.NemIdLogin) {
            saveUsernameToLoggedInUserList(username)
        }
        mCredentialsComponentView.clearTextValues()
        if (viewModel.getLoginTypeType() == LoginTypeEnum.CredentialsLogin) {
            PrefUtils.saveToPrefs(this, "last_authenticated_username", viewModel.getUsernameInputValue())
        }
        val intent = Intent(this, BNetActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

} // end of class

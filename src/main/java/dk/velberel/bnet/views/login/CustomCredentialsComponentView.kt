package dk.velberel.bnet.views.login

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import dk.velberel.bnet.R
import dk.velberel.bnet.area.genericform.models.customviewcontainers.CredentialsModel
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener
import dk.velberel.bnet.utils.style.NBStyle

/**
 * The username and password fields of the login screen and its forgot-password link. Every change
 * of either field hands a [CredentialsModel] with both values to the container listener.
 */
class CustomCredentialsComponentView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val usernameInput: EditText
    private val passwordInput: EditText
    private val forgotPassword: TextView
    private var listener: OnGetContainerModelListener? = null

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_login_credentials, this, true)
        usernameInput = findViewById(R.id.edittext_login_username)
        passwordInput = findViewById(R.id.edittext_login_password)
        forgotPassword = findViewById(R.id.textview_login_forgot_password)
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                notifyListener()
            }
        }
        usernameInput.addTextChangedListener(watcher)
        passwordInput.addTextChangedListener(watcher)
        refreshText()
    }

    fun setOnContainerGetListener(listener: OnGetContainerModelListener) {
        this.listener = listener
    }

    /** Clicks on the forgot-password link go to clickListener. */
    fun setContainerOnClickListener(clickListener: View.OnClickListener) {
        forgotPassword.setOnClickListener(clickListener)
    }

    /** Sets the texts again (after a language change). */
    fun refreshText() {
        usernameInput.hint = context.getString(R.string.login_hint_username)
        passwordInput.hint = context.getString(R.string.login_hint_password)
        forgotPassword.text = context.getString(R.string.login_forgot_password)
    }

    fun styleUI() {
        NBStyle.textView(usernameInput, NBStyle.Weight.regular, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background)
        NBStyle.textView(passwordInput, NBStyle.Weight.regular, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background)
        NBStyle.textView(forgotPassword, NBStyle.Weight.light, NBStyle.Size.text_small, NBStyle.Color.login_forgot_button)
    }

    /** Fills the username field; the listener gets the new values. */
    fun setUsername(username: String?) {
        usernameInput.setText(username)
        notifyListener()
    }

    /**
     * Empties the password field after a login (the listener gets the new values). The username
     * stays, as the screen shows the last user's name anyway.
     */
    fun clearTextValues() {
        passwordInput.setText("")
    }

    private fun notifyListener() {
        listener?.onContainerModelGet(CredentialsModel(usernameInput.text.toString(), passwordInput.text.toString()))
    }
}

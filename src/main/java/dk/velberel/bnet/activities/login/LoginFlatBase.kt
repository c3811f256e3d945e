package dk.velberel.bnet.activities.login

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the login screens: an AppCompat activity (view models, biometric prompt and AppCompat
 * dialogs need one). Its lifecycle methods stay open for the login screen to override.
 */
open class LoginFlatBase : AppCompatActivity()

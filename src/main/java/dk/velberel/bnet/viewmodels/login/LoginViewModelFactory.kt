/*
 * Supplies LoginViewModel to a ViewModelProvider, and refuses any requested class that
 * LoginViewModel cannot be assigned to.
 */
package dk.velberel.bnet.viewmodels.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** Makes the login screen's [LoginViewModel]. */
class LoginViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A requested class of LoginViewModel, ViewModel or another supertype passes; any other
        // makes require throw IllegalArgumentException.
        require(modelClass.isAssignableFrom(LoginViewModel::class.java)) { "Unknown view model $modelClass" }
        return LoginViewModel() as T
    }
}

package dk.velberel.bnet.area.genericform.models.customviewcontainers

import android.view.View
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel

/**
 * The username and password the user has typed; handed to the login screen on every change.
 */
class CredentialsModel(
    var username: String?,
    var password: String?,
) : BaseViewContainerModel<CredentialsModel>() {

    override fun isRequiredfulfilled(): Boolean {
        return !username.isNullOrEmpty() && !password.isNullOrEmpty()
    }

    override fun getInputValue(): String {
        return username ?: ""
    }

    override fun getAssociatedView(): View? {
        return null
    }

    override fun getAssociatedDataModel(): CredentialsModel {
        return this
    }
}

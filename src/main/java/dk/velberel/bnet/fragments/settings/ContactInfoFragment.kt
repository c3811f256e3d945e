/*
 * Creates a generic form fragment for contact info. It loads the form from one path, submits it to
 * another, and scopes both to the current profile through a ProxyObjectId query parameter.
 */
package dk.velberel.bnet.fragments.settings

import dk.velberel.bnet.api.UrlHandler
import dk.velberel.bnet.api.image.MediaSource
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment
import dk.velberel.bnet.models.profile.Profile

import kotlin.jvm.JvmStatic

class ContactInfoFragment : GenericFormFragment() {
    companion object {
        @JvmStatic
        fun newInstance(successMessage: String): GenericFormFragment {
            // The profile id is read when newInstance is called, so a later profile change does
            // not affect this fragment.
            val formSuffixQueryParams = hashMapOf(UrlHandler.FormatTypes.ProxyObjectId to Profile.getInstance().id.toString())

            // Model is an inner class, so it needs an outer GenericFormFragment instance. That
            // instance is used only to build the model.
            val model = GenericFormFragment().Model(
                    UrlHandler.RequestPath.GET_CONTACT_INFO_FORM,
                    UrlHandler.RequestPath.SEND_CONTACT_INFO_FORM,
                    null,
                    formSuffixQueryParams,
                    MediaSource.None,
                    null,
                    false,
                    successMessage
            )

            return GenericFormFragment.newInstance(model)
        }
    }
}

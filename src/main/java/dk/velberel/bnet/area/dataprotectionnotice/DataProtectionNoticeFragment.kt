/*
 * Shows the data protection notice in a WebView. getRealView inflates the layout and binds the
 * WebView and topbar, and each normalResume then fetches the notice through VolleyFeedHandles. The
 * listener either loads the returned html into the WebView or shows an error alert. Because the
 * listener writes to webViewBody, the view must be created before a response arrives, or that
 * lateinit field is still unset.
 */
package dk.velberel.bnet.area.dataprotectionnotice

import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import dk.velberel.bnet.R
import dk.velberel.bnet.api.NetworkListener
import dk.velberel.bnet.api.UrlHandler
import dk.velberel.bnet.api.VolleyFeedHandles
import dk.velberel.bnet.area.dataprotectionnotice.models.DataProtectionNoticeModel
import dk.velberel.bnet.fragments.BaseFragment
import dk.velberel.bnet.utils.Alert.AlertManager

class DataProtectionNoticeFragment : BaseFragment() {

    /**
     * Set in getRealView; initViews reads it, so it must be assigned first.
     */
    private lateinit var mainView: View
    private lateinit var webViewBody: WebView

    // Initializers

    private fun initViews() {

        // Find webview

        webViewBody = mainView.findViewById(R.id.terms_of_agreement_content)

        // Find topbar

        topbar = mainView.findViewById(R.id.fragment_data_protection_notice_topbar)
        topbar.setTitle(context.getString(R.string.more_menu_data_protection_notice))
    }

    /**
     * Each call sends a new request, and a later response replaces whatever page was loaded
     * before.
     */
    private fun requestDataProtectionNotice() {

        val requestListener = object : NetworkListener<DataProtectionNoticeModel?>() {
            // The message and status code are not used, so every failure shows the same coded
            // alert.
            override fun onError(error: String?, statusCode: Int) {
                AlertManager.showErrorCode(context, "920")
            }

            override fun acceptResponse(data: DataProtectionNoticeModel?) {
                // A null model or null html loads an empty page instead of failing. The html is
                // base64-encoded, so characters such as # and % reach the page as they are.
                val formattedText = data?.html ?: ""
                // toByteArray encodes the text as UTF-8, which matches the charset declared in the
                // MIME type.
                webViewBody.loadData(Base64.encodeToString(formattedText.toByteArray(), Base64.NO_PADDING), "text/html; charset=utf-8", "base64")
            }
        }

        VolleyFeedHandles(context).dataProtectionNotice(UrlHandler.RequestPath.DATA_PROTECTION_NOTICE, requestListener)
    }

    // Abstract methods

    override fun getRealView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Create main view

        mainView = inflater!!.inflate(R.layout.data_protection_notice_fragment, container, false)

        // Init views

        initViews()

        return mainView
    }

    override fun normalResume() {

        requestDataProtectionNotice()
    }

    companion object {
        fun newInstance(): DataProtectionNoticeFragment {
            return DataProtectionNoticeFragment()
        }
    }
}

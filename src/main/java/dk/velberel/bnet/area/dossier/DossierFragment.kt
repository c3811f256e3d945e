/*
 * Shows a child's dossier as a list of grouped entries and reacts to taps on them. setChild stores
 * the child, and each view creation calls requestObjectList, which fetches the groups for that
 * child. makeListModels turns the groups into subheaders, empty-list notes and icon rows, then
 * reloads the form. defineOnInput reads each entry's JSON metadata and attaches a handler that
 * either downloads a PDF and opens it in another app, or opens a GenericFormFragment whose
 * successful submission re-requests the list.
 */
package dk.velberel.bnet.area.dossier

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import dk.velberel.bnet.Interfaces.ChildConsumer
import dk.velberel.bnet.api.NetworkListener
import dk.velberel.bnet.api.UrlHandler
import dk.velberel.bnet.api.VolleyFeedHandles
import dk.velberel.bnet.api.image.MediaSource
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment
import dk.velberel.bnet.area.genericform.models.IconDefinition
import dk.velberel.bnet.area.genericform.models.customviewcontainers.FormViewInputChangeType
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnFormViewInputChanged
import dk.velberel.bnet.area.genericform.views.base.FormFragment
import dk.velberel.bnet.area.genericform.views.models.CustomGenericTextBodyModel
import dk.velberel.bnet.area.genericform.views.models.FormViewIconTitleSubtitleModel
import dk.velberel.bnet.area.genericform.views.models.FormViewModelSubheader
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel
import dk.velberel.bnet.feed.model.FeedAttachment
import dk.velberel.bnet.models.profile.Child
import dk.velberel.bnet.reuseable.GenericListHeaderItem
import dk.velberel.bnet.reuseable.GenericListItem
import dk.velberel.bnet.utils.Alert.AlertManager
import dk.velberel.bnet.utils.DownloadTaskException
import dk.velberel.bnet.utils.FileAttachmentDownloadManager
import dk.velberel.bnet.utils.style.NBStyle
import java.io.File
import java.io.Serializable
import java.net.URLDecoder
import java.util.EnumMap

class DossierFragment : FormFragment(), ChildConsumer {

    /**
     * Only PDF and Form get a tap handler in defineOnInput; Unknown and a null type both fall into
     * the empty branch.
     */
    enum class ListItemType{
        PDF,Form,Unknown
    }

    /**
     * Gson builds this from GenericListItem.metadata, and any field is null when its key is
     * missing from the JSON; the three paths are URL-decoded only when a Form entry is tapped.
     */
    data class ListItemMetadata(
        @SerializedName("Type")
        val type:ListItemType?,//Behavior, PDF request = PDF, Form get = Form; null for a type the enum does not know
        @SerializedName("Form")
        val formPath:String?,//Path to GET form
        @SerializedName("FormSubmit")
        val formSubmitPath:String?,//Path to post submissions
        @SerializedName("FormRefresh")
        val formRefreshPath:String?,//Path to the search-page for a form

        @SerializedName("MediaSource")
        val mediaSource: MediaSource?//Media source used for the form and for file downloads
    ):Serializable

    /**
     * Set only through setChild; while it is null, requestObjectList sends nothing and the list
     * stays as it is.
     */
    private var currentChild:Child?=null
    /**
     * Returned as-is by defineForm; makeListModels swaps in a new list on each response and then
     * reloads the form.
     */
    private var formModels = ArrayList<BaseViewContainerModel<*>>()

    private fun makeListModels(models:List<GenericListHeaderItem>){
        // A new list is started, so rows from an earlier response never mix with the new ones.
        formModels = arrayListOf()
        models.forEach {
            //Setup and add header

            val headerTitle:String = it.title?.getText(context) ?:""
            val header = FormViewModelSubheader(context,headerTitle,it)
            header.showDivider  = false
            formModels.add(header)

            // Covers both a null and an empty item list; the group still gets its header, followed
            // by a centred note in the less important text colour.
            if(it.items.isNullOrEmpty()){
                val emptyListDescription = it.emptyListDescription?.getText(context)?:""
                val text = CustomGenericTextBodyModel<Any>(emptyListDescription)
                text.color = NBStyle.Color.text_less_important
                text.gravity = Gravity.CENTER
                formModels.add(text)
            }

            //Setup and add content
            it.items?.forEach {genericItem ->
                val displayTitle = genericItem.title?.getText(context)?:""
                val displaySubtitle = genericItem.subtitle?.getText(context)

                // The icon is loaded from the server; an item without an icon falls back to
                // MediaSource.Unknown with an empty media id.
                val iconDefinition = IconDefinition(
                    IconDefinition.Type.SERVER,
                    0,
                    null,
                    genericItem.icon?.mediaSource?: MediaSource.Unknown,
                    genericItem.icon?.mediaId?:""
                )
                if (displaySubtitle != null) {
                    val model = FormViewIconTitleSubtitleModel(
                        iconDefinition,
                        displayTitle,
                        displaySubtitle,
                        genericItem,
                        context
                    )

                    formModels.add(model)
                }


            }
        }

        // Called once after every group is added, so the form is reloaded with the complete list
        // rather than once per group.
        reloadForm()
    }

    //Make a get request, if child is set
    internal fun requestObjectList(){
        currentChild?.also {
            activityCallback.setProgressVisibility(true)
            val networkHandle = VolleyFeedHandles(context)
            // Fetches the groups for the stored child's id; both callbacks hide the progress
            // indicator again.
            networkHandle.getDossiers(it.id,object : NetworkListener<Array<GenericListHeaderItem>>(){
                override fun onError(error: String?, statusCode: Int) {
                    activityCallback.setProgressVisibility(false)
                    // On error the rows already shown stay in place, and only the fixed error code
                    // is shown.
                    AlertManager.showErrorCode(context, "905")
                }

                override fun acceptResponse(data: Array<GenericListHeaderItem>?) {
                    // A null response counts as an empty list, which leaves the form with no
                    // headers and no rows at all.
                    val list = data?.toList()?: listOf<GenericListHeaderItem>()
                    makeListModels(list)
                    activityCallback.setProgressVisibility(false)
                }
            })
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of DossierFragment
         */
        @JvmStatic
        fun newInstance() =
            DossierFragment().apply {  }
    }

    override fun defineForm(): List<BaseViewContainerModel<*>> {
        return formModels
    }

    override fun defineNavigationBar() {
        print("")
    }

    override fun defineOnInput(model: BaseViewContainerModel<*>) {
        //Decide by metaData
        if(model.associatedDataModel is GenericListItem){
            val listItem = (model.associatedDataModel as GenericListItem)
            // The behaviour is read from the item's JSON metadata on each input definition. Items
            // without metadata and types other than PDF and Form get no handler, so tapping them
            // does nothing.
            val metadata = Gson().fromJson(listItem.metadata,ListItemMetadata::class.java)
            when(metadata?.type){
                ListItemType.PDF -> model.onInputChanged = object : OnFormViewInputChanged{
                    override fun onUserInputChanged(
                        containerModel: BaseViewContainerModel<*>?,
                        changedInput: Any?,
                        changeType: FormViewInputChangeType?
                    ) {
                        activityCallback.setProgressVisibility(true)
                        // Missing values fall back to empty strings; a title of "Report" is saved
                        // by requestPDF as "Report.pdf".
                        val objectId = listItem.objectID?:""
                        val fileName = listItem.title?.getText(context)?:""
                        // The progress indicator shown above is hidden by whichever download
                        // callback runs.
                        requestPDF(objectId,fileName,metadata.mediaSource)
                    }
                }
                ListItemType.Form -> model.onInputChanged = object : OnFormViewInputChanged{
                    override fun onUserInputChanged(
                        containerModel: BaseViewContainerModel<*>?,
                        changedInput: Any?,
                        changeType: FormViewInputChangeType?
                    ) {

                        val getPath = metadata.formPath
                        val submitPath = metadata.formSubmitPath
                        val searchPath = metadata.formRefreshPath

                        // Null paths become empty strings before decoding, so a missing refresh
                        // path reaches the form as "" rather than null; an encoded "%2Fapi%2Fform"
                        // becomes "/api/form".
                        val formModel = GenericFormFragment().Model(
                            URLDecoder.decode(getPath?:""),
                            URLDecoder.decode(submitPath?:""),
                            URLDecoder.decode(searchPath?:""),
                            metadata.mediaSource,
                            null,
                            true,
                            "")

                        //Reload the list once the form has been submitted
                        val formSuccess = dk.velberel.bnet.area.genericform.interfaces.OnFormSuccess {
                            // The list is fetched again for the child stored at the time of
                            // submission, so a submitted form shows up in the dossier without a
                            // manual refresh.
                            requestObjectList()
                        }
                        formModel.onFormSuccess = formSuccess

                        // This hands control to the form screen; this fragment gets nothing back
                        // except the success callback set above.
                        activityCallback.switchFragment(GenericFormFragment.newInstance(formModel))

                    }
                }
                else -> {

                }
            }
        }
    }

    override fun getRealView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The list is re-requested on every view creation, so setChild must be called before the
        // view is built. Otherwise no request is sent and no progress is shown.
        requestObjectList()
        // The request starts before the view exists, and its callbacks later call reloadForm on
        // the form that this view builds.
        return super.getRealView(inflater, container, savedInstanceState)
    }

    override fun onContainerModelGet(containerModel: BaseViewContainerModel<*>?) {
        print("")
    }

    /**
     * Builds the file URL from the object id and media source, downloads it under the entry's
     * title, and opens it through a chooser; each exit path hides the progress indicator that the
     * tap handler showed.
     */
    private fun requestPDF(fileID: String, fileName: String, mediaSource: MediaSource?) {
        // The formatter fills the GET_FILE_URL template from this map, keyed by format type, so
        // both keys must be set before getFormattedUrl is called.
        val map = EnumMap<UrlHandler.FormatTypes, String>(UrlHandler.FormatTypes::class.java)
        map[UrlHandler.FormatTypes.ObjectId] = fileID
        map[UrlHandler.FormatTypes.NemBornMediaType] = mediaSource.toString()
        val urlPath = UrlHandler.RequestPath.GET_FILE_URL.getFormattedUrl(map)
        val feedAtt = FeedAttachment()
        // Only the attachment name is set; it gives the downloaded file its name and .pdf
        // extension.
        feedAtt.FileName = "$fileName.pdf"
        FileAttachmentDownloadManager(context).downloadFile(
            urlPath, feedAtt,
            object : FileAttachmentDownloadManager.OnAttachmentDownloaded {
                override fun onAttachmentDownloaded(absPath: String?) {
                    if (absPath != null) {
                        val file = File(absPath)
                        if (file.exists()) {

                            val intent = Intent(Intent.ACTION_VIEW)
                            // The authority must match a FileProvider declared for the app, or
                            // getUriForFile throws instead of returning a content URI.
                            val uri = FileProvider.getUriForFile(
                                context,
                                "dk.velberel.bnet.essence.provider",
                                file
                            );
                            intent.setDataAndType(uri, "application/pdf")
                            // NO_HISTORY keeps the viewer out of the back stack, and the read
                            // grant lets the chosen app open the content URI, which it could not
                            // read without it.
                            intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY;
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            val i = Intent.createChooser(intent, "Open File")

                            try {
                                // The indicator is hidden before startActivity because the chooser
                                // takes over the screen.
                                activityCallback.setProgressVisibility(false)
                                startActivity(i)
                            } catch (e: ActivityNotFoundException) {
                                activityCallback.setProgressVisibility(false)
                                AlertManager.showNoSupportForFile(context)
                            }
                        } else {
                            activityCallback.setProgressVisibility(false)
                            AlertManager.showErrorCode(context, "300") //File does not exist
                        }
                    } else {
                        activityCallback.setProgressVisibility(false)
                        AlertManager.showErrorCode(context, "101") //Unspecified download error
                    }
                }

                // Any download failure ends here with a fixed error code and no retry.
                override fun onAttachmentDownloadedError(ex: DownloadTaskException?) {
                    activityCallback.setProgressVisibility(false)
                    AlertManager.showErrorCode(context, "301") //Unspecified download error
                }
            })
    }

    /**
     * Must be called before the view is created, because getRealView sends the list request only
     * when a child is set.
     */
    override fun setChild(child: Child) {
        this.currentChild = child
    }

}

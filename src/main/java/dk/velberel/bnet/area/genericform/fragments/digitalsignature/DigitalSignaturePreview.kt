/*
 * Downloads the contract file named by the model, renders it as a vertical column of page images
 * and offers the two ways to sign. Loading starts as soon as the view is built, and the download
 * callbacks check isAdded before touching the view, since the fragment may already be gone by
 * then. A digital signature goes through DigitalSignatureFragment and FileManager, which saves the
 * bitmap in the cache; a photo comes back from the image picker through onActivityResult.
 * newInstance must set the model before the view is created, because getRealView reads it.
 */
package dk.velberel.bnet.area.genericform.fragments.digitalsignature

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.github.dhaval2404.imagepicker.ImagePicker
import dk.velberel.bnet.R
import dk.velberel.bnet.api.UrlHandler
import dk.velberel.bnet.api.image.MediaSource
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment
import dk.velberel.bnet.area.genericform.helpers.FileManager
import dk.velberel.bnet.area.genericform.models.GenericFormFile
import dk.velberel.bnet.feed.model.FeedAttachment
import dk.velberel.bnet.fragments.BaseFragment
import dk.velberel.bnet.utils.DownloadTaskException
import dk.velberel.bnet.utils.FileAttachmentDownloadManager
import dk.velberel.bnet.utils.MediaUtils.MediaUtil
import java.io.File

/**
 * Shows a contract fetched from the server and lets the user either sign it on the screen
 * (SignType.digitally: one PNG) or photograph the signed paper (SignType.photo_of_contract). The
 * result goes to the model's listener as plain file paths. With a feedback form in the model the
 * user may decline instead, which opens that form.
 */
class DigitalSignaturePreview : BaseFragment() {

    enum class SignType { photo_of_contract, digitally }

    interface OnContractSigningComplete {
        fun onSignatureAccepted(signType: SignType, list: List<String>, associatedDataField: Any)
    }

    class Model(
        val file: GenericFormFile,
        val listener: OnContractSigningComplete,
        val associatedDataField: Any,
        val mediaSource: MediaSource?,
        val contractFeedbackModel: GenericFormFragment.Model?
    )

    private lateinit var model: Model
    private lateinit var pages: LinearLayout

    override fun getRealView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_digital_signature_preview, container, false)!!
        pages = view.findViewById(R.id.digital_signature_preview_pages)
        view.findViewById<View>(R.id.digital_signature_preview_sign)!!.setOnClickListener { signDigitally() }
        view.findViewById<View>(R.id.digital_signature_preview_photo)!!.setOnClickListener {
            // The picker's result returns to onActivityResult under this request code.
            ImagePicker.with(this).start(REQUEST_PHOTO_OF_CONTRACT)
        }
        val decline = view.findViewById<View>(R.id.digital_signature_preview_decline)!!
        // Without a feedback model the decline button keeps its layout visibility and gets no
        // click handler.
        model.contractFeedbackModel?.let { feedback ->
            decline.visibility = View.VISIBLE
            decline.setOnClickListener { activityCallback.switchFragment(GenericFormFragment.newInstance(feedback)) }
        }
        loadContract()
        return view
    }

    private fun loadContract() {
        val params = UrlHandler.getPlaceholderMap()
        params[UrlHandler.FormatTypes.ObjectId] = model.file.id
        // A missing media source is sent as Unknown; the file id and the source's name fill the
        // file URL template.
        params[UrlHandler.FormatTypes.NemBornMediaType] = (model.mediaSource ?: MediaSource.Unknown).name
        val url = UrlHandler.RequestPath.GET_FILE_URL.getFormattedUrl(params)
        val attachment = FeedAttachment()
        // The name joins the file name and its dotted extension, so "agreement" and ".pdf" give
        // "agreement.pdf"; a missing name becomes "contract" and a missing extension is left off.
        attachment.FileName = (model.file.fileName ?: "contract") + (model.file.extension ?: "")
        FileAttachmentDownloadManager(requireContext()).downloadFile(url, attachment,
            object : FileAttachmentDownloadManager.OnAttachmentDownloaded {
                override fun onAttachmentDownloaded(absPath: String) {
                    if (isAdded) showContract(File(absPath))
                }

                override fun onAttachmentDownloadedError(ex: DownloadTaskException) {
                    if (isAdded) showCannotShow()
                }
            })
    }

    /** Renders the pages of a PDF, or decodes an image file. */
    private fun showContract(file: File) {
        val bitmaps = ArrayList<Bitmap>()
        try {
            // Only a file whose name ends in .pdf, in any letter case, is rendered page by page;
            // any other file is decoded as a single image.
            if (file.name.endsWith(".pdf", ignoreCase = true)) {
                PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)).use { renderer ->
                    val width = resources.displayMetrics.widthPixels
                    for (i in 0 until renderer.pageCount) {
                        renderer.openPage(i).use { page ->
                            val bitmap = Bitmap.createBitmap(width, width * page.height / page.width.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
                            // Filling the bitmap white first means areas the page does not paint
                            // show as white.
                            bitmap.eraseColor(Color.WHITE)
                            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                            bitmaps.add(bitmap)
                        }
                    }
                }
            } else {
                // decodeFile returns null for a file it cannot decode, which leaves the list
                // empty.
                BitmapFactory.decodeFile(file.absolutePath)?.let { bitmaps.add(it) }
            }
        } catch (e: Exception) {
            // Any failure drops the pages already rendered, so the user sees either the whole
            // contract or the cannot-show message.
            bitmaps.clear()
        }
        if (bitmaps.isEmpty()) {
            showCannotShow()
            return
        }
        for (bitmap in bitmaps) {
            val image = ImageView(requireContext())
            image.adjustViewBounds = true
            image.setImageBitmap(bitmap)
            pages.addView(image)
        }
    }

    private fun showCannotShow() {
        val text = TextView(requireContext())
        text.text = getString(R.string.digital_signature_preview_cannot_show)
        pages.addView(text)
    }

    private fun signDigitally() {
        activityCallback.switchFragment(DigitalSignatureFragment.newInstance(object : DigitalSignatureFragment.OnSignatureDone {
            override fun onSignatureAccepted(signature: Bitmap?) {
                // The signature is saved as a PNG in the cache, and its Uri's path is what the
                // listener receives.
                val uri = FileManager.writeBitmapToDisc(signature, requireContext())
                // Closes the signature pad; the listener then closes this preview.
                activityCallback.removeLastFragment()
                model.listener.onSignatureAccepted(SignType.digitally, listOf(uri.path!!), model.associatedDataField)
            }
        }))
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful pick that returned a Uri is reported; a cancelled picker leaves the
        // preview open and sends nothing.
        if (requestCode == REQUEST_PHOTO_OF_CONTRACT && resultCode == Activity.RESULT_OK && data?.data != null) {
            // The picker's Uri is turned into a file path, since the listener expects plain paths.
            val path = MediaUtil.getPathFromImagePIcker(requireContext(), data.data)
            model.listener.onSignatureAccepted(SignType.photo_of_contract, listOf(path), model.associatedDataField)
        }
    }

    override fun normalResume() {
    }

    companion object {
        private const val REQUEST_PHOTO_OF_CONTRACT = 31

        fun newInstance(model: Model): DigitalSignaturePreview {
            val fragment = DigitalSignaturePreview()
            fragment.model = model
            return fragment
        }
    }
}

/*
 * Shows the model's choices as a checkable list inside a dialog that spans most of the screen
 * width. The adapter reads model.choices directly on every bind, so the Choice objects are the
 * only state: a tap edits them, notifyDataSetChanged redraws the list, and the listener receives
 * the same model it supplied. The three-argument constructor must be used before the dialog is
 * shown, because onCreateView needs the model, listener and context it sets.
 */
package dk.velberel.bnet.area.genericform.dialogs.stringpicker

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.android.volley.toolbox.NetworkImageView
import dk.velberel.bnet.R
import dk.velberel.bnet.api.UrlHandler
import dk.velberel.bnet.api.VolleySingleton
import dk.velberel.bnet.api.image.MediaSource
import dk.velberel.bnet.utils.style.NBStyle

/**
 * Lets the user pick one or more strings. Taps change the Choice objects of the model in place;
 * with single selection a tap clears the other choices. Done and Cancel go to the listener,
 * which dismisses the dialog.
 */
class FormPickerStringDialog() : DialogFragment() {

    // The system recreates the dialog through the no-argument constructor, without these.
    constructor(ctx: Context, model: Model, listener: OnStringPickerEvent) : this() { this.ctx = ctx; this.model = model; this.listener = listener }

    // region properties
    lateinit var ctx: Context
    /**
     * Shared with the caller: the listener gets this same instance back, so it reads the result
     * from the Choice flags.
     */
    lateinit var model: Model
    lateinit var listener: OnStringPickerEvent
    private lateinit var btnDone: TextView
    private lateinit var btnCancel: TextView
    private lateinit var listView: ListView
    // endregion

    // region model
    class Model(var singleSelection: Boolean, var choices: List<Choice>, var additionalObject: Any) {

    }

    /**
     * A choice shows an icon only when mediaId is non-empty and mediaSource is set;
     * additionalObject is carried for the caller and never read in this dialog.
     */
    class Choice(var title: String, var selected: Boolean, var mediaId: String?, var mediaSource: MediaSource?, var additionalObject: Any?) {

    }

    interface OnStringPickerEvent {
        fun onChange(model: Model, dialog: DialogFragment)
        fun OnDone(model: Model, dialog: DialogFragment)
        fun OnCancel(model: Model, dialog: DialogFragment)
    }
    // endregion

    // region events handlers
    private fun choiceClicked(position: Int) {
        val choice = model.choices[position]
        // Single selection keeps exactly one choice selected, and tapping the selected choice
        // leaves it selected. With A selected and B not, a tap on B clears A, sets B and reports
        // onChange.
        if (model.singleSelection) {
            for (other in model.choices) {
                other.selected = false
            }
            choice.selected = true
            listener.onChange(model, this)
        } else {
            // Multiple selection only toggles the tapped choice and raises no onChange, so the
            // caller sees these toggles only when Done or Cancel hands back the model.
            choice.selected = !choice.selected
        }
        (listView.adapter as BaseAdapter).notifyDataSetChanged()
    }

    /**
     * Cancel does not undo the taps: the model it passes on already holds every change made in the
     * dialog.
     */
    private fun cancelClicked() {
        listener.OnCancel(model, this)
    }

    private fun doneClicked() {
        listener.OnDone(model, this)
    }
    // endregion

    // region list
    private inner class ChoiceAdapter : BaseAdapter() {
        override fun getCount(): Int = model.choices.size

        override fun getItem(position: Int): Any = model.choices[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // A recycled row is reused when the ListView offers one, so every field below must be
            // set on each bind, including the icon's visibility.
            val view = convertView ?: LayoutInflater.from(ctx).inflate(R.layout.form_picker_string_item, parent, false)
            val choice = model.choices[position]
            val title = view.findViewById<TextView>(R.id.form_picker_string_item_title)
            val check = view.findViewById<CheckBox>(R.id.form_picker_string_item_check)
            val icon = view.findViewById<NetworkImageView>(R.id.form_picker_string_item_icon)
            NBStyle.textView(title, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background)
            title.text = choice.title
            check.isChecked = choice.selected
            val mediaId = choice.mediaId
            val mediaSource = choice.mediaSource
            // Without both a media id and a source the icon is hidden, so a recycled row never
            // keeps an earlier choice's image.
            if (!mediaId.isNullOrEmpty() && mediaSource != null) {
                // The image URL is built by filling the object id and the media source's enum name
                // into the media template; the shared Volley image loader fetches it.
                val formatMap = HashMap<UrlHandler.FormatTypes, String>()
                formatMap[UrlHandler.FormatTypes.ObjectId] = mediaId
                formatMap[UrlHandler.FormatTypes.NemBornMediaType] = mediaSource.name
                icon.visibility = View.VISIBLE
                icon.setImageUrl(UrlHandler.RequestPath.MEDIA_IMAGE_URL.getFormattedUrl(formatMap), VolleySingleton.getInstance().imageLoader)
            } else {
                icon.visibility = View.GONE
            }
            return view
        }
    }
    // endregion

    // region start
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Recreated by the system (rotation, restored app) without its model and listener, so
        // there is nothing to pick from.
        if (!this::model.isInitialized) {
            dismiss()
            // Returning null gives the dialog no content view while the dismissal takes effect.
            return null
        }
        val view = inflater.inflate(R.layout.form_picker_string_dialog, container, false)
        // The transparent window background lets the layout's own background show.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        btnCancel = view.findViewById(R.id.form_picker_string_button_cancel)
        btnDone = view.findViewById(R.id.form_picker_string_button_done)
        listView = view.findViewById(R.id.form_picker_string_list)

        NBStyle.textView(btnCancel, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.navigationbar_buttons)
        NBStyle.textView(btnDone, NBStyle.Weight.regular, NBStyle.Size.button_text_normal, NBStyle.Color.navigationbar_buttons)

        // The adapter and click handlers are attached only after the views are found, since the
        // handlers use listView and the buttons.
        listView.adapter = ChoiceAdapter()
        listView.setOnItemClickListener { _, _, position, _ -> choiceClicked(position) }
        btnDone.setOnClickListener { doneClicked() }
        btnCancel.setOnClickListener { cancelClicked() }

        return view
    }

    override fun onStart() {
        super.onStart()
        val displayWidth = resources.displayMetrics.widthPixels
        // The dialog is 85 percent of the screen width and as tall as its content; a
        // 1080-pixel-wide screen gives 918 pixels.
        val width: Int = (displayWidth * 0.85).toInt()
        dialog?.window?.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
    }
    // endregion
}

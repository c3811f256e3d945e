package dk.velberel.bnet.views.dialogs

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import dk.velberel.bnet.R

/**
 * A dialog with a message, one or two text fields (the second one for a password) and a progress
 * bar for work the dialog waits on. Buttons are added before [show].
 */
class CustomInputDialogBuilder(context: Context, title: String, message: String?, firstHint: String, secondHint: String? = null) {

    private val view: View = LayoutInflater.from(context).inflate(R.layout.dialog_custom_input, null)
    private val builder = AlertDialog.Builder(context).setTitle(title).setView(view)
    private var keepOpenAction: (() -> Unit)? = null

    val firstInput: EditText = view.findViewById(R.id.dialog_input_first)
    val secondInput: EditText = view.findViewById(R.id.dialog_input_second)
    val progressBar: ProgressBar = view.findViewById(R.id.dialog_input_progress)
    var dialog: AlertDialog? = null
        private set

    init {
        val messageView: TextView = view.findViewById(R.id.dialog_input_message)
        messageView.text = message
        messageView.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
        firstInput.hint = firstHint
        if (secondHint != null) {
            secondInput.hint = secondHint
            secondInput.visibility = View.VISIBLE
        }
    }

    /** A button that closes the dialog, then runs action with this builder (null: only closes). */
    fun setPositiveButton(text: String, action: ((CustomInputDialogBuilder) -> Unit)?): CustomInputDialogBuilder {
        builder.setPositiveButton(text) { _, _ -> action?.invoke(this) }
        return this
    }

    fun setNegativeButton(text: String): CustomInputDialogBuilder {
        builder.setNegativeButton(text) { d, _ -> d.dismiss() }
        return this
    }

    /** A button that runs action and leaves the dialog open. */
    fun setNeutralButtonKeepOpen(text: String, action: () -> Unit): CustomInputDialogBuilder {
        builder.setNeutralButton(text, null)
        keepOpenAction = action
        return this
    }

    fun show(): CustomInputDialogBuilder {
        val shown = builder.show()
        keepOpenAction?.let { action ->
            shown.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener { action() }
        }
        dialog = shown
        return this
    }
}

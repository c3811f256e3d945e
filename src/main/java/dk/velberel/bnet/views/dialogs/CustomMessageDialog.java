package dk.velberel.bnet.views.dialogs;

import android.app.AlertDialog;
import android.content.Context;

/**
 * An AlertDialog builder preset with a title and a message; callers add the buttons.
 */
public class CustomMessageDialog extends AlertDialog.Builder {

    public CustomMessageDialog(Context context, String title, String message) {
        super(context);
        setTitle(title);
        setMessage(message);
    }
}

package dk.velberel.bnet.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Locale;

/**
 * View, dialog, permission and language helpers used by activities and fragments.
 */
public final class ViewUtils {

    /** Request code used by {@link #askForPermission(Activity, String)}. */
    public static final int PERMISSION_REQUEST_CODE = 100;

    private ViewUtils() {
    }

    /**
     * Answer of {@link #createAndShowStringDialog}.
     */
    public interface StringDialogResponds {
        void onItemSelected(int which);
    }

    /**
     * Shows a dialog with the message, an OK button that calls the listener and a Cancel button that
     * only closes the dialog.
     */
    public static void showMessageOKCancel(Context context, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * Shows a titled list of strings; a tap closes the dialog and reports the tapped position.
     */
    public static void createAndShowStringDialog(Context context, String title, List<String> items,
                                                 final StringDialogResponds responds) {
        CharSequence[] entries = items.toArray(new CharSequence[0]);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(entries, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (responds != null) {
                            responds.onItemSelected(which);
                        }
                    }
                })
                .create()
                .show();
    }

    /**
     * Whether the permission is granted to the app.
     */
    public static boolean hasPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks the user for the permission unless it is granted already.
     */
    public static void askForPermission(Activity activity, String permission) {
        if (!hasPermission(activity, permission)) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Puts the app's language into the activity's resources, so resources loaded from now on use it.
     */
    @SuppressWarnings("deprecation")
    public static void setActivityLanguage(Activity activity) {
        Locale locale = LocaleUtils.getAppLocale();
        if (locale == null) {
            return;
        }
        Resources resources = activity.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Density-independent pixels to pixels for the context's display, rounded.
     */
    public static int dpToPx(int dp, Context context) {
        return Converter.dpToPx(context, dp);
    }
}

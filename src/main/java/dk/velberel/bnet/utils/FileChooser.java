/*
 * Lets the user walk folders in a list dialog that starts at the external storage root. Picking a
 * folder or ".." stores it in currentPath and calls showDialog again to list it, while picking a
 * file only dismisses the dialog.
 */
package dk.velberel.bnet.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A dialog that browses the device's files: a folder opens, ".." goes up, a file closes the dialog.
 */
public class FileChooser {

    private static final String PARENT_DIR = "..";

    private final Activity activity;
    private File currentPath;

    public FileChooser(Activity activity) {
        this.activity = activity;
        this.currentPath = Environment.getExternalStorageDirectory();
    }

    /** Shows the content of the current folder. */
    public void showDialog() {
        final List<String> names = new ArrayList<>();
        // ".." is offered only when a parent exists, so the parent lookup in the click handler
        // never yields null.
        if (currentPath.getParentFile() != null) {
            names.add(PARENT_DIR);
        }
        // listFiles gives null for a folder that cannot be listed; the dialog then shows at most
        // "..".
        File[] files = currentPath.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.canRead()) {
                    names.add(file.getName());
                }
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle(currentPath.getPath())
                .setItems(names.toArray(new String[0]), (dialog, which) -> {
                    // which indexes the items array built from names, so the same list maps it
                    // back to the name.
                    String name = names.get(which);
                    File chosen = PARENT_DIR.equals(name) ? currentPath.getParentFile() : new File(currentPath, name);
                    dialog.dismiss();
                    if (chosen.isDirectory()) {
                        currentPath = chosen;
                        showDialog();
                    }
                })
                .show();
    }
}

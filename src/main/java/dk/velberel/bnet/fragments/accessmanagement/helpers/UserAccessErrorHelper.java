package dk.velberel.bnet.fragments.accessmanagement.helpers;

import android.content.Context;

import dk.velberel.bnet.utils.Alert.AlertManager;

/** Tells the user why a user-access request failed. */
public class UserAccessErrorHelper {

    /** 401/403: no access to the feature; anything else: an error with the status as its code. */
    public static void handleErrorMessages(int statusCode, Context context) {
        if (statusCode == 401 || statusCode == 403) {
            AlertManager.showNoAccessToThisFeature(context);
        } else {
            AlertManager.showErrorCode(context, String.valueOf(statusCode));
        }
    }
}

package dk.velberel.bnet.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.api.Config;

/**
 * Applies the app configuration the server sends with the profile.
 */
public class ConfigUtils {

    /** The features a customer or a child can have access to. */
    public enum CustomerFeatureType {
        GALLERY,
        VACATION,
        ILLNESS,
        CHECKIN_OUT,
        CHECKIN_MESSAGE,
        HOLIDAY_PERIODS,
        VACATION_PERIODS_SHARED,
        MESSENGER,
        BULLITIN,
        CHILD_REPPORT,
        PLAYDATE,
        NEMPOST,
        INDEXCARD,
        CHILD_CONTACT,
        PERMISSION,
        CALENDAR,
        TIME_MANAGEMENT,
        NEMPLADS,
        SEPA,
        CHILD_ACCESS_MANAGEMENT,
        VOUCHER,
        VACCINATION_DOCUMENTATION,
        contract_signing,
        USER_FEEDBACK,
        USER_MANAGEMENT,
        PORTFOLIO,
        TERMINATION_CONTRACT,
        MEDICAL_RESULT,
        AUTO_TROANSLATION,
        CREATE_USER_INVITATION,
        DATA_PROTECTION_NOTICE,
        DOSSIER_REPORT,
        ROLLING_WEEK
    }

    /** Sets the per-user Config switches back to off, for a login of another profile or a logout. */
    public static void resetConfigParameters() {
        Config.role_has_nemplads_availability_notification = false;
        Config.has_nav_contact_info_generic = false;
        Config.additionItemIds = new int[0];
    }

    /**
     * Sets the Config switches named by the keys: "role_has_nemplads_availability_notification"
     * and "has_nav_contact_info_generic", each "true" or "false", and the addition modules of the drawer
     * ("addition_module_<item>"). Other keys are left alone.
     */
    public static void handleConfigParametersFromDisctionary(Map<String, String> settings, Context context) {
        if (settings == null) {
            return;
        }
        for (Map.Entry<String, String> entry : settings.entrySet()) {
            String key = entry.getKey();
            if (key == null) {
                continue;
            }
            boolean on = Boolean.parseBoolean(entry.getValue() != null ? entry.getValue().trim() : null);
            switch (key) {
                case "role_has_nemplads_availability_notification":
                    Config.role_has_nemplads_availability_notification = on;
                    break;
                case "has_nav_contact_info_generic":
                    Config.has_nav_contact_info_generic = on;
                    break;
                default:
                    // "addition_module_<item>": drawer item nav_<item> is an addition module, shown when "true".
                    int id = key.startsWith("addition_module_") && context != null ? context.getResources()
                            .getIdentifier("nav_" + key.substring(16), "id", context.getPackageName()) : 0;
                    if (id != 0) {
                        List<Integer> modules = ApplicationContext.getInstance().addtionModules;
                        if (!modules.contains(id)) {
                            modules.add(id);
                        }
                        List<Integer> enabled = new ArrayList<>();
                        for (int item : Config.additionItemIds) {
                            if (item != id) {
                                enabled.add(item);
                            }
                        }
                        if (on) {
                            enabled.add(id);
                        }
                        Config.additionItemIds = GeneralUtils.convertIntegers(enabled);
                    }
                    break;
            }
        }
    }
}

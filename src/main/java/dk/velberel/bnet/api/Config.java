package dk.velberel.bnet.api;

import java.util.Locale;

/**
 * App-wide settings. Some are fixed for the build, some are set at run time (login, the server's
 * app configuration, the menu).
 */
public class Config {

    /**
     * Base address of the backend to use instead of the hosts coded in the app
     * (https://api.backend.example, https://api.daycare.example). Null keeps the coded hosts.
     */
    public static String serverUrl = System.getProperty("bnet.server");

    /** Whether the login screen offers NemID. */
    public static boolean hasNemId = true;

    /** Set when the new login screen is in use. */
    public static boolean hasNewLogin = false;

    /** Locale of the dates the server sends and expects. */
    public static Locale locale = new Locale("da", "DK");

    /** Menu ids the logged-in profile may use; built by MoreMenuManager.prepareNavigationLists. */
    public static int[] itemIds = new int[0];

    /** Enabled ids among ApplicationContext.addtionModules. */
    public static int[] additionItemIds = new int[0];

    /** Server app configuration: show the nemplads availability notification item. */
    public static boolean role_has_nemplads_availability_notification = false;

    /** Server app configuration: show the contact info item. */
    public static boolean has_nav_contact_info_generic = false;
}

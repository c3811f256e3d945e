package dk.velberel.bnet.utils;

import java.util.Locale;

import dk.velberel.bnet.api.ApplicationContext;

/**
 * The locale the app shows dates and texts in.
 */
public class LocaleUtils {

    public static Locale getAppLocale() {
        ApplicationContext app = ApplicationContext.getInstance();
        return app != null ? app.getLocale() : Locale.getDefault();
    }
}

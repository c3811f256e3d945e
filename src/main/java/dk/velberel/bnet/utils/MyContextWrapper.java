package dk.velberel.bnet.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * A context whose resources use a given locale.
 */
public class MyContextWrapper extends ContextWrapper {

    public MyContextWrapper(Context base) {
        super(base);
    }

    /** context with its configuration set to locale (context itself when null or already so). */
    public static ContextWrapper wrap(Context context, Locale locale) {
        if (context == null || locale == null) {
            return new MyContextWrapper(context);
        }
        Configuration current = context.getResources().getConfiguration();
        if (locale.equals(current.getLocales().get(0))) {
            return new MyContextWrapper(context);
        }
        Configuration config = new Configuration(current);
        config.setLocale(locale);
        return new MyContextWrapper(context.createConfigurationContext(config));
    }
}

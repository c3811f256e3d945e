package dk.velberel.bnet.api;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import dk.velberel.bnet.utils.LocaleUtils;

/**
 * The application. Holds the process-wide instance used where no Context is passed in.
 */
public class ApplicationContext extends Application {

    private static ApplicationContext instance;

    /**
     * Menu ids of addition modules: these are shown only when listed in Config.additionItemIds.
     * This build has none.
     */
    public final List<Integer> addtionModules = new ArrayList<>();

    private Locale locale;

    public static ApplicationContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        locale = Locale.getDefault();
    }

    /**
     * The locale the app shows its texts in. Ready once the application is created, so an
     * activity's attachBaseContext can use it.
     */
    public Locale getLocale() {
        return locale != null ? locale : Locale.getDefault();
    }
}

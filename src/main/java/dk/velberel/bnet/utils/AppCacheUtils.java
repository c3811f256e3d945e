package dk.velberel.bnet.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.InstitutionOpeningHours;
import dk.velberel.bnet.models.profile.Profile;

/**
 * Data the app loads once after login and keeps for the other screens.
 */
public class AppCacheUtils {

    /** Told when the data loaded after login is in place. */
    public interface OnLoadListener {
        void doneLoading(boolean isFromNemId);
    }

    private static AppCacheUtils instance;

    private final Context context;

    /** Opening hours by institution id. */
    private final Map<Integer, InstitutionOpeningHours> openingHours = new HashMap<>();

    private AppCacheUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppCacheUtils getInstance(Context context) {
        if (instance == null) {
            instance = new AppCacheUtils(context);
        }
        return instance;
    }

    /** The cached opening hours of the institution, or null when none are cached. */
    public InstitutionOpeningHours getOpeningHours(int institutionId) {
        return openingHours.get(institutionId);
    }

    /**
     * Loads what the app keeps after login (the opening hours), then tells listener, passing
     * isFromNemId on. A failed load still ends in doneLoading, with an empty cache.
     */
    public void loadLoginData(final OnLoadListener listener, final boolean isFromNemId) {
        loadOpeningHours(() -> listener.doneLoading(isFromNemId));
    }

    /**
     * Loads the opening hours of the logged-in profile's institutions into the cache, replacing
     * what it held, then runs done (also when the request fails; the cache then stays empty).
     */
    public void loadOpeningHours(final Runnable done) {
        new VolleyFeedHandles(context).getOpeningHours(Profile.getInstance().id,
                new NetworkListener<InstitutionOpeningHours[]>() {
                    @Override
                    public void acceptResponse(InstitutionOpeningHours[] response) {
                        openingHours.clear();
                        for (InstitutionOpeningHours hours : response) {
                            openingHours.put(hours.InstitutionId, hours);
                        }
                        done.run();
                    }

                    @Override
                    public void onError(String message, int errorCode) {
                        openingHours.clear();
                        done.run();
                    }
                });
    }
}

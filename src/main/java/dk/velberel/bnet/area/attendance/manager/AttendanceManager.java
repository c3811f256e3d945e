package dk.velberel.bnet.area.attendance.manager;

import android.content.Context;

import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.area.attendance_v2.models.AttendanceOverviewWeek;
import dk.velberel.bnet.models.profile.Child;

/**
 * Keeps the child whose rolling week is shown, with that child's attendance schedule (its weeks)
 * fetched from the server.
 */
public class AttendanceManager {

    private static AttendanceManager instance;

    private Child selectedChild;
    private AttendanceOverviewWeek[] schedule;

    public static synchronized AttendanceManager getInstance() {
        if (instance == null) {
            instance = new AttendanceManager();
        }
        return instance;
    }

    /**
     * Selects the child and fetches its schedule into the cache; then tells the listener whether
     * that worked. A failed fetch leaves no schedule cached.
     */
    public void setSelectedChild(Context context, final Child child, final OnFinishCaching listener) {
        selectedChild = child;
        schedule = null;
        new VolleyFeedHandles(context).getAttendanceOverviewWeeks(child.id, child.InstitutionId,
                new NetworkListener<AttendanceOverviewWeek[]>() {
                    @Override
                    public void acceptResponse(AttendanceOverviewWeek[] data) {
                        if (data == null) {
                            listener.cachingFailed();
                            return;
                        }
                        schedule = data;
                        listener.cachingSuccessful();
                    }

                    @Override
                    public void onError(String error, int statusCode) {
                        listener.cachingFailed();
                    }
                });
    }

    public Child getSelectedChild() {
        return selectedChild;
    }

    /** The selected child's weeks, or null while none are cached. */
    public AttendanceOverviewWeek[] getSchedule() {
        return schedule;
    }
}

package dk.velberel.bnet.area.attendance.manager;

/**
 * Hears whether AttendanceManager could cache a child's schedule.
 */
public interface OnFinishCaching {

    void cachingFailed();

    void cachingSuccessful();
}

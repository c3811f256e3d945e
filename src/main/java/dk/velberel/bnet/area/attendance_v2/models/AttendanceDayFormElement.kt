package dk.velberel.bnet.area.attendance_v2.models

import dk.velberel.bnet.area.attendance.old.models.IPickupItem

/**
 * The row of one day in the attendance list: its name, its date as shown and the day itself.
 */
class AttendanceDayFormElement(val title: String, val dateString: String, val day: AttendanceOverviewDay) : IPickupItem {

    override fun getType(): IPickupItem.type {
        return IPickupItem.type.DAY
    }
}

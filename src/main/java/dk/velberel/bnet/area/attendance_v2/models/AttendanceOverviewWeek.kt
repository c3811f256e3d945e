package dk.velberel.bnet.area.attendance_v2.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One week of a child's attendance: its number, an optional title and its days.
 */
data class AttendanceOverviewWeek(
    @SerializedName("Number")
    val number: Int,
    @SerializedName("Title")
    val title: String?,
    @SerializedName("Dates")
    val dates: List<AttendanceOverviewDay>
) : Serializable

package dk.velberel.bnet.area.attendance_v2.models

import android.content.Context
import com.google.gson.annotations.SerializedName
import dk.velberel.bnet.utils.translation.TranslationManager
import java.io.Serializable
import java.util.Date

/**
 * One day of a child's attendance week: what can be registered for it and what can be withdrawn.
 * A day may have a name of its own (a closing day, a holiday), sent as a translation key.
 */
data class AttendanceOverviewDay(
    @SerializedName("Date")
    val date: Date,
    @SerializedName("NameKey")
    val nameKey: String?,
    @SerializedName("CreateActions")
    val createActions: List<Action>,
    @SerializedName("CancelActions")
    val cancelActions: List<Action>
) : Serializable {

    /** The day's own name, translated; null when it has none. */
    fun getDayName(context: Context): String? {
        return nameKey?.let { TranslationManager.getStringResourceByName(it, context) }
    }
}

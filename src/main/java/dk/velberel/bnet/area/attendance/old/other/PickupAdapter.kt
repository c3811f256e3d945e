/*
 * Backs the attendance list with week header rows and day rows. Each item's type picks its row
 * layout, and binding styles and fills that row. Swiping a day that has a cancel action removes it
 * from the list and holds it in a queue. An undo on the snackbar puts it back. executeQueueNow
 * later sends one cancel request per queued day and empties the queue. Rows that cannot be
 * cancelled spring back when swiped.
 */
package dk.velberel.bnet.area.attendance.old.other

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import dk.velberel.bnet.R
import dk.velberel.bnet.api.NetworkListener
import dk.velberel.bnet.api.VolleyFeedHandles
import dk.velberel.bnet.area.attendance.old.PickupFragment
import dk.velberel.bnet.area.attendance.old.models.IPickupItem
import dk.velberel.bnet.area.attendance.old.models.PickupWeekHeader
import dk.velberel.bnet.area.attendance_v2.models.AttendanceDayFormElement
import dk.velberel.bnet.models.profile.Child
import dk.velberel.bnet.postutils.ItemTouchHelperAdapter
import dk.velberel.bnet.utils.style.NBStyle
import org.json.JSONObject

/**
 * The attendance list: week header rows and day rows (the day's name and its date). A tap on a row
 * reports its position. A day with a cancel action that is swiped away is queued for cancelling
 * (undo is offered on root); executeQueueNow sends the queued cancels for the child.
 */
class PickupAdapter(
    private val items: ArrayList<IPickupItem>,
    private val context: Context?,
    private val onItemClick: PickupFragment.OnItemClick,
    private val root: RelativeLayout,
    private val child: Child?
) : RecyclerView.Adapter<PickupAdapter.RowHolder>(), ItemTouchHelperAdapter {

    class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.pickup_item_title)
        /**
         * Nullable because the header layout may lack a date view; only day rows dereference it.
         */
        val date: TextView? = view.findViewById(R.id.pickup_item_date)
    }

    /**
     * Days swiped away but not yet sent. They leave it on undo or in executeQueueNow.
     */
    private val cancelQueue = ArrayList<AttendanceDayFormElement>()

    /**
     * The enum ordinal serves as view type (HEADER 0, DAY 1), and onCreateViewHolder maps it back
     * to a layout.
     */
    override fun getItemViewType(position: Int): Int = items[position].getType().ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        val layout = if (viewType == IPickupItem.type.HEADER.ordinal) R.layout.pickup_week_header_item else R.layout.pickup_day_item
        // Falls back to the parent's context when none was given.
        return RowHolder(LayoutInflater.from(context ?: parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val item = items[position]
        if (item is PickupWeekHeader) {
            NBStyle.textView(holder.title, NBStyle.Weight.bold, NBStyle.Size.text_medium, NBStyle.Color.old_form_headers)
            holder.title.text = item.title
        } else if (item is AttendanceDayFormElement) {
            NBStyle.textView(holder.title, NBStyle.Weight.regular, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background)
            // The day layout must contain the date view, or this throws.
            NBStyle.textView(holder.date!!, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_less_important)
            holder.title.text = item.title
            // An empty day name hides the title, so only the date shows.
            holder.title.visibility = if (item.title.isEmpty()) View.GONE else View.VISIBLE
            holder.date.text = item.dateString
        }
        holder.itemView.setOnClickListener {
            // The position is read at tap time, not captured at bind time, because removals and
            // undo inserts shift rows. NO_POSITION, seen while the layout is changing, is ignored.
            val at = holder.bindingAdapterPosition
            if (at != RecyclerView.NO_POSITION) {
                onItemClick.itemClicked(at)
            }
        }
    }

    override fun getItemCount(): Int = items.size

    fun getItem(position: Int): IPickupItem = items[position]

    fun addItem(item: IPickupItem) {
        items.add(item)
        // For example, appending a third item notifies index 2.
        notifyItemInserted(items.size - 1)
    }

    fun removeAll() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun onItemDismiss(position: Int, direction: Int) {
        val item = items[position]
        // Headers and days without cancel actions stay. notifyItemChanged redraws the swiped row
        // so it returns into view.
        if (item !is AttendanceDayFormElement || item.day.cancelActions.isEmpty()) {
            notifyItemChanged(position)
            return
        }
        items.removeAt(position)
        notifyItemRemoved(position)
        // Nothing is sent yet; the request waits for executeQueueNow.
        cancelQueue.add(item)
        Snackbar.make(root, R.string.pickup_day_cancel_queued, Snackbar.LENGTH_LONG)
            .setAction(R.string.pickup_undo) {
                // remove returns false once executeQueueNow has emptied the queue, so an undo
                // after sending changes nothing.
                if (cancelQueue.remove(item)) {
                    // The index is clamped in case the list shrank. For example, position 5 with 3
                    // items left reinserts at 3, the end.
                    val at = minOf(position, items.size)
                    items.add(at, item)
                    notifyItemInserted(at)
                }
            }
            .show()
    }

    /** Sends the cancel (the day's first cancel action) of each queued day and empties the queue. */
    fun executeQueueNow() {
        // Copied to a local so the null check smart-casts.
        val current = child
        if (current != null) {
            for (element in cancelQueue) {
                // Each queued day gets one request using only its first cancel action. Requests
                // are not awaited before the queue is cleared.
                VolleyFeedHandles().cancelAttendance(element.day.date, element.day.cancelActions[0], current.id,
                    current.InstitutionId, object : NetworkListener<JSONObject>() {
                        override fun acceptResponse(data: JSONObject?) {
                        }

                        // A failure is only logged, and the day does not return to the list.
                        override fun onError(error: String?, statusCode: Int) {
                            Log.w("PickupAdapter", "Cancelling attendance failed ($statusCode): $error")
                        }
                    })
            }
        }
        // Cleared even with no child, so the queued days are then dropped unsent.
        cancelQueue.clear()
    }
}

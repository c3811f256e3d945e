/*
 * Shows the rolling weeks of one child, read-only. The child comes from the fragment arguments and
 * names the top bar. The weeks are read from AttendanceManager's cache once, while the view is
 * built, and handed to PickupFragment.addWeekRows, which fills a PickupAdapter whose row taps do
 * nothing. Rows appear only if AttendanceManager had weeks cached by then.
 */
package dk.velberel.bnet.area.attendance.old

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import dk.velberel.bnet.R
import dk.velberel.bnet.area.attendance.manager.AttendanceManager
import dk.velberel.bnet.area.attendance.old.other.PickupAdapter
import dk.velberel.bnet.fragments.BaseFragment
import dk.velberel.bnet.models.profile.Child
import dk.velberel.bnet.views.EmptyRecyclerView

/**
 * The rolling-week screen of a child: its top bar names the child and leads back; below it, the
 * weeks AttendanceManager cached for the child, as PickupFragment lists them, without actions.
 */
class PickupRollingFragment : BaseFragment() {

    companion object {
        private const val ARG_CHILD = "child"

        @JvmStatic
        fun newInstance(child: Child?): PickupRollingFragment {
            val fragment = PickupRollingFragment()
            // A null child may be stored; the top bar title is then empty.
            fragment.arguments = Bundle().apply { putSerializable(ARG_CHILD, child) }
            return fragment
        }
    }

    override fun getRealView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater!!.inflate(R.layout.fragment_pickup_rolling, container, false)
        // A missing argument gives null here.
        val child = arguments?.getSerializable(ARG_CHILD) as Child?
        topbar = view.findViewById(R.id.topbar_pickup_rolling)
        setupTopbar(child?.displayName ?: "", true, false)

        val list = view.findViewById<EmptyRecyclerView>(R.id.pickup_rolling_list)
        list.layoutManager = LinearLayoutManager(context)
        // The root view must be a RelativeLayout or this cast throws; the adapter shows its
        // snackbars on it.
        val adapter = PickupAdapter(ArrayList(), context, object : PickupFragment.OnItemClick {
            override fun itemClicked(position: Int) {
            }
        }, view as RelativeLayout, child)
        // A null schedule becomes an empty array, so the list stays empty.
        PickupFragment.addWeekRows(adapter, AttendanceManager.getInstance().schedule ?: emptyArray(), context)
        list.adapter = adapter
        return view
    }

    /**
     * Nothing is rebuilt on resume, so weeks cached after the view was built are not shown.
     */
    override fun normalResume() {
    }
}

package dk.velberel.bnet.area.attendance.old

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import dk.velberel.bnet.R
import dk.velberel.bnet.fragments.BaseFragment
import dk.velberel.bnet.models.profile.Child

/**
 * The rolling-week screen of a child: its top bar names the child and leads back.
 */
class PickupRollingFragment : BaseFragment() {

    companion object {
        private const val ARG_CHILD = "child"

        @JvmStatic
        fun newInstance(child: Child?): PickupRollingFragment {
            val fragment = PickupRollingFragment()
            fragment.arguments = Bundle().apply { putSerializable(ARG_CHILD, child) }
            return fragment
        }
    }

    override fun getRealView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater!!.inflate(R.layout.fragment_pickup_rolling, container, false)
        val child = arguments?.getSerializable(ARG_CHILD) as Child?
        topbar = view.findViewById(R.id.topbar_pickup_rolling)
        setupTopbar(child?.displayName ?: "", true, false)
        return view
    }

    override fun normalResume() {
    }
}

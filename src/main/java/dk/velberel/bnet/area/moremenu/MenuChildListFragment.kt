package dk.velberel.bnet.area.moremenu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import dk.velberel.bnet.Interfaces.ChildConsumer
import dk.velberel.bnet.fragments.ChildListFragment
import dk.velberel.bnet.models.UserObjectModel
import dk.velberel.bnet.models.profile.Profile

/**
 * The child list a drawer item opens when its screen shows one child's data and several children
 * can be picked: the picked child goes to a new screen from [screen], which then opens.
 */
class MenuChildListFragment : ChildListFragment() {

    var title: String? = null
    var screen: (() -> Fragment)? = null

    override fun getRealView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.getRealView(inflater, container, savedInstanceState)
        mTopBar.setTitle(title)
        return view
    }

    override fun onUserItemClick(item: UserObjectModel<*>) {
        val fragment = screen?.invoke() ?: return
        (fragment as ChildConsumer).setChild(Profile.getInstance().getChildById(item.userObjectId))
        activityCallback?.switchFragment(fragment)
    }
}

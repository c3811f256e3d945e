/*
 * Shows children as tappable rows in a list and passes the tapped row's model to the subclass
 * through onUserItemClick. getRealView inflates the layout, calls initViews and then initAdapter.
 * That order matters because initAdapter assigns to mRecycleView, which initViews sets. The rows
 * come from the list given to setChildrenToBePicked, or from the profile's full child list if none
 * was given, mapped through the overridable getChildList. A list set after the view is created
 * does not change the rows already shown.
 */
package dk.velberel.bnet.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import dk.velberel.bnet.R
import dk.velberel.bnet.adapters.GenericAdapter
import dk.velberel.bnet.adapters.UserItemHolder
import dk.velberel.bnet.fragments.settings.listeners.OnUserItemClickListener
import dk.velberel.bnet.models.UserObjectModel
import dk.velberel.bnet.models.profile.Child
import dk.velberel.bnet.models.profile.Profile
import dk.velberel.bnet.sharedmenu.MenuTopbar
import dk.velberel.bnet.utils.GeneralUtils

/**
 * Shows a list of [Child] objects in the parent's [Profile].
 */
abstract class ChildListFragment : BaseFragment(), OnUserItemClickListener {

    /**
     * Children to be presented. If null, presents everything in [Profile.childList].
     */
    private var childrenToPresent: List<Child>? = null
    lateinit var mTopBar: MenuTopbar
    lateinit var mRecycleView: RecyclerView
    private lateinit var mMainView: View

    private fun initAdapter() {
        // A null childrenToPresent falls back to every child in the profile. An empty list that
        // was set is kept as it is, so no rows are shown.
        val childList = (childrenToPresent ?: Profile.getInstance().childList).let {
            getChildList(it)
        }
        // getChildList is open and may return null, and that null is passed straight to
        // GenericAdapter.
        val adapter = object : GenericAdapter<UserObjectModel<*>>(context, childList) {
            override fun setViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
                val v = LayoutInflater.from(viewGroup.context)
                        .inflate(R.layout.user_selection_item, viewGroup, false)
                return UserItemHolder(v)
            }

            override fun onBindData(viewHolder: RecyclerView.ViewHolder, item: UserObjectModel<*>, position: Int) {
                val holder = viewHolder as UserItemHolder
                holder.displayName.text = item.name
                // Each bind gives the row a new listener bound to that row's item, so a recycled
                // holder always reports the model it now shows.
                val onClick = {
                    onUserItemClick(item)
                }
                holder.mainView.setOnClickListener { onClick() }
                // The initials are set before the image load, so the row still shows something if
                // the URL is missing or fails to load.
                holder.profilePicture.setInitials(GeneralUtils.getInitials(item.name))
                holder.profilePicture.loadImage(item.profileImageUrl)

            }
        }
        mRecycleView.adapter = adapter
    }

    private fun initViews() {
        mTopBar = mMainView.findViewById(R.id.topbar_fragment_child_list)
        mRecycleView = mMainView.findViewById(R.id.recycleview_fragment_child_list)
        mRecycleView.layoutManager = LinearLayoutManager(context)


    }

    /**
     * Derived class gets this object whenever an item in the view is chosen.
     */
    abstract override fun onUserItemClick(item: UserObjectModel<*>)

    private fun parseToUserObjectModel(children: List<Child>): List<UserObjectModel<*>> {
        val listToProvide = mutableListOf<UserObjectModel<*>>()
        for (child in children) {
            // Only the id, display name and image URL are copied into the model. The institution
            // id is added next, and it throws if child.institution is null.
            val model = UserObjectModel<Any>(child.id, child.displayName, child.profileImageUrl)
            model.setInstitutionObjectId(child.institution.InstitutionId)
            listToProvide += model
        }

        return listToProvide
    }

    /**
     * If this child list fragment will only interact with one child.
     * @return Single child, or null if there isn't exactly one.
     */
    open fun getChildIfOnlyOne(): Child? {
        // This gives a child only when a list of exactly one was set. For example, two children
        // give null, no list set gives null (null == 1 is false), and the profile's own list is
        // never consulted.
        if (childrenToPresent?.size == 1) {
            return childrenToPresent!![0]
        }
        return null
    }

    /**
     * Can be overridden if the child list needs to be configured further.
     */
    open fun getChildList(children: List<Child>): List<UserObjectModel<*>>? {
        return parseToUserObjectModel(children)
    }

    override fun getRealView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Throws if the inflater is null. mMainView must be set here before initViews reads it.
        mMainView = inflater!!.inflate(R.layout.fragment_child_list, container, false)
        initViews()
        initAdapter()

        return mMainView
    }

    /**
     * Only the reference is stored. It is read once, when initAdapter next runs.
     */
    fun setChildrenToBePicked(children: List<Child>) {
        childrenToPresent = children
    }

    override fun normalResume() {
    }
}

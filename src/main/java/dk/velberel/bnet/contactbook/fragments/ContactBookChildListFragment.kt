/*
 * Shows the child list with the contact book's title and turns a tap on a child into the message
 * screen for that child's id. It relies on the inherited top bar and activity callback.
 */
package dk.velberel.bnet.contactbook.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import dk.velberel.bnet.R
import dk.velberel.bnet.fragments.ChildListFragment
import dk.velberel.bnet.models.UserObjectModel

/**
 * The contact book's first screen: pick a child, then its thread with the institution opens.
 */
class ContactBookChildListFragment : ChildListFragment() {

    override fun getRealView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.getRealView(inflater, container, savedInstanceState)
        // Runs after the superclass has built the view, then sets the title on the inherited top
        // bar.
        mTopBar.setTitle(getString(R.string.contact_book_child_list_title))
        return view
    }

    override fun onUserItemClick(item: UserObjectModel<*>) {
        // When activityCallback is null, the tap does nothing.
        activityCallback?.switchFragment(ContactBookMessagesFragment.newInstance(item.userObjectId))
    }
}

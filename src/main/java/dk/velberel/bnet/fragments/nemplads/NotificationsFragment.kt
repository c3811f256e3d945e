package dk.velberel.bnet.fragments.nemplads

import androidx.fragment.app.Fragment

/** A menu item's screen that this app does not hold yet: the drawer names it, nothing opens it. */
class NotificationsFragment : Fragment()

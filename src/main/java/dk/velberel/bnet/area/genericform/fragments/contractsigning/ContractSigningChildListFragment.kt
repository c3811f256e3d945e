package dk.velberel.bnet.area.genericform.fragments.contractsigning

import androidx.fragment.app.Fragment

/** A menu item's screen that this app does not hold yet: the drawer names it, nothing opens it. */
class ContractSigningChildListFragment : Fragment()

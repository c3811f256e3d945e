package dk.velberel.bnet.fragments.mail

import androidx.fragment.app.Fragment

/** A mailbox screen that this app does not hold yet; mailboxId picks the mail menu item it belongs to. */
class PostBoxFragment : Fragment() {
    var mailboxId = 0
}

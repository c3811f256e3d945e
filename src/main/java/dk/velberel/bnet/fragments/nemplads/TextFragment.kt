package dk.velberel.bnet.fragments.nemplads

import androidx.fragment.app.Fragment
import dk.velberel.bnet.models.nemplads.TextTypes

/** A nemplads text screen that this app does not hold yet; textType picks the menu item it belongs to. */
class TextFragment : Fragment() {
    var textType = TextTypes.Rules
}

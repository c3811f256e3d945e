package dk.velberel.bnet.views;

import android.widget.RelativeLayout;

/**
 * A list row that can be swiped aside: the container that moves and the backgrounds it uncovers
 * (positive on one side, negative on the other). A row that cannot be swiped returns null.
 */
public interface IDualTouch {

    RelativeLayout getMainContainer();

    RelativeLayout getPositiveBackground();

    RelativeLayout getNegativeBackground();
}

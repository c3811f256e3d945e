package dk.velberel.bnet.Interfaces;

import dk.velberel.bnet.models.profile.Child;

/**
 * A screen that shows data of one child, handed to it before it is shown.
 */
public interface ChildConsumer {
    void setChild(Child child);
}

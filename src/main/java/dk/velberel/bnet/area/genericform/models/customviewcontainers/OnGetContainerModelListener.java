package dk.velberel.bnet.area.genericform.models.customviewcontainers;

import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

/**
 * Receives the model of a form view the user tapped or changed.
 */
public interface OnGetContainerModelListener {
    void onContainerModelGet(BaseViewContainerModel<?> containerModel);
}

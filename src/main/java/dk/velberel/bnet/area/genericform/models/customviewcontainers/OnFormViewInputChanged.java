package dk.velberel.bnet.area.genericform.models.customviewcontainers;

import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

/**
 * Told when the value of a form view changes, and whether the user or code changed it.
 */
public interface OnFormViewInputChanged {
    void onUserInputChanged(BaseViewContainerModel<?> containerModel, Object changedInput, FormViewInputChangeType changeType);
}

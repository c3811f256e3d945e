package dk.velberel.bnet.area.genericform.interfaces;

/**
 * Called by GenericFormFragment after a form was submitted successfully.
 */
public interface OnFormSuccess {
    void onFormSuccess();
}

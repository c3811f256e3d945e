package dk.velberel.bnet.Interfaces;

/**
 * Told when the user accepts the background location disclaimer.
 */
public interface OnBackgroundLocationProminentDisclaimerUserAction {
    void disclaimerAccepted();
}

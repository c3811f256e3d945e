package dk.velberel.bnet.utils;

/**
 * What a swipe on a list row does.
 */
public enum SlideType {
    RESTORE
}

package dk.velberel.bnet.api.image;

/**
 * Resolution asked of the server for a media image; name() fills ${MaxResolution}.
 */
public enum CacheImageSize {
    SMALL
}

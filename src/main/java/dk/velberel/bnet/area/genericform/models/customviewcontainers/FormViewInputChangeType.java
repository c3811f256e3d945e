package dk.velberel.bnet.area.genericform.models.customviewcontainers;

/** AUTO: the value was changed by code. USER: by the user. */
public enum FormViewInputChangeType {
    AUTO,
    USER
}

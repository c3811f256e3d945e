package dk.velberel.bnet.models.usermanagement;

/** The role of a user made by a parent; its name is the roleType text. */
public enum UserRoleType {
    Child
}

/*
 * The gender of a role user; Unknown is the only value.
 */
package dk.velberel.bnet.models.usermanagement;

public enum Gender {
    Unknown
}

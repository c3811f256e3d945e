package dk.velberel.bnet.models.usermanagement;

/** What a role access form manages. */
public enum RoleAccessManagementType {
    CHILD_ACCESS
}

package dk.velberel.bnet.models.usermanagement;

import java.io.Serializable;
import java.util.Date;

/**
 * A user a parent made with a role for one object (for a child's own login: the child's id), with
 * its person data and login. hasAccess is set by the app, not sent.
 */
public class RoleUserModel implements Serializable {

    private final int objectId;
    private final String firstName;
    private final String lastName;
    private final String email;
    private final String phoneNumber;
    private final String address;
    private final Date birthday;
    private final Gender gender;
    private final String roleType;
    private RoleUserLoginCredentialsModel loginCredentials;
    private boolean hasAccess;

    public RoleUserModel(int objectId, String firstName, String lastName, String email, String phoneNumber,
                         String address, Date birthday, Gender gender, String roleType,
                         RoleUserLoginCredentialsModel loginCredentials) {
        this.objectId = objectId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.address = address;
        this.birthday = birthday;
        this.gender = gender;
        this.roleType = roleType;
        this.loginCredentials = loginCredentials;
    }

    public int getObjectId() {
        return objectId;
    }

    public RoleUserLoginCredentialsModel getLoginCredentials() {
        return loginCredentials;
    }

    public void setLoginCredentials(RoleUserLoginCredentialsModel loginCredentials) {
        this.loginCredentials = loginCredentials;
    }

    public boolean hasAccess() {
        return hasAccess;
    }

    public void setHasAccess(boolean hasAccess) {
        this.hasAccess = hasAccess;
    }
}

/*
 * Username and password pair held by a RoleUserModel as its login. The fields are final, so a new
 * login means a new object through setLoginCredentials.
 */
package dk.velberel.bnet.models.usermanagement;

import java.io.Serializable;

/** The login of a role user. */
public class RoleUserLoginCredentialsModel implements Serializable {

    private final String username;
    private final String password;

    public RoleUserLoginCredentialsModel(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}

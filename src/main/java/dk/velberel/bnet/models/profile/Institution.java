/*
 * Holds only an institution id; Profile.setSelf builds one from a child's InstitutionId.
 */
package dk.velberel.bnet.models.profile;

import java.io.Serializable;

/**
 * The institution a child attends.
 */
public class Institution implements Serializable {

    public int InstitutionId;

    public Institution() {
    }

    public Institution(int institutionId) {
        this.InstitutionId = institutionId;
    }
}

package dk.velberel.bnet.models;

import dk.velberel.bnet.models.profile.Child;

/**
 * A user (child, parent, ...) as a pick list shows it: id, name, picture, an optional description
 * line and the institution the user belongs to. It may carry the object it was made from.
 */
public class UserObjectModel<T> {

    private final int userObjectId;
    private final String name;
    private String profileImageUrl;
    private UserDescriptionModel description;
    private int institutionObjectId;
    private T userObject;

    public UserObjectModel(int userObjectId, String name, String profileImageUrl) {
        this.userObjectId = userObjectId;
        this.name = name;
        this.profileImageUrl = profileImageUrl;
    }

    /** Made from userObject; a Child gives its id, display name, picture and institution. */
    public UserObjectModel(T userObject) {
        this.userObject = userObject;
        if (userObject instanceof Child) {
            Child child = (Child) userObject;
            userObjectId = child.id;
            name = child.displayName;
            profileImageUrl = child.profileImageUrl;
            institutionObjectId = child.institution != null ? child.institution.InstitutionId : child.InstitutionId;
        } else {
            userObjectId = 0;
            name = null;
        }
    }

    public int getUserObjectId() {
        return userObjectId;
    }

    public String getName() {
        return name;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public UserDescriptionModel getDescription() {
        return description;
    }

    public void setDescription(UserDescriptionModel description) {
        this.description = description;
    }

    public int getInstitutionObjectId() {
        return institutionObjectId;
    }

    public void setInstitutionObjectId(int institutionObjectId) {
        this.institutionObjectId = institutionObjectId;
    }

    /** The object this model was made from, or null. */
    public T getUserObject() {
        return userObject;
    }
}

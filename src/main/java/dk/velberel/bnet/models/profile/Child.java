package dk.velberel.bnet.models.profile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.GeneralUtils;

/**
 * A child of the logged-in profile, as the profile reply gives it.
 */
public class Child implements Serializable {

    public int id;

    public String name;

    public String displayName;

    public String profileImageUrl;

    public int InstitutionId;

    public Institution institution;

    /** The features this child has access to. */
    public List<ConfigUtils.CustomerFeatureType> features = new ArrayList<>();

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    /** Initials of the child's display name (its name when there is none). */
    public String getInitials() {
        return GeneralUtils.getInitials(displayName != null ? displayName : name);
    }

    boolean hasAccess(ConfigUtils.CustomerFeatureType feature) {
        return features != null && features.contains(feature);
    }
}

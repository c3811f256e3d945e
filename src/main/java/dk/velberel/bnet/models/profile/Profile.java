package dk.velberel.bnet.models.profile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import dk.velberel.bnet.utils.ConfigUtils;

/**
 * The logged-in user, filled by Gson from the profile reply. An empty profile (id 0) stands for
 * nobody logged in.
 */
public class Profile {

    private static Profile self = new Profile();

    public int id;

    public String displayName;

    /** The user's own username; empty when the user has none (e.g. NemID only). */
    public String Username;

    public List<Child> childList = new ArrayList<>();

    /** The children placed through nemplads; null when none. */
    public List<Child> nemPladsChildList;

    /** App settings the server sends for this user. */
    public Map<String, String> appConfigurationSettings;

    /** Features enabled for the user's customer as a whole. */
    public List<ConfigUtils.CustomerFeatureType> customerFeatures = new ArrayList<>();

    public static Profile getInstance() {
        return self;
    }

    /** Makes profile the logged-in one; null logs out. */
    public static void setSelf(Profile profile) {
        if (profile == null) {
            profile = new Profile();
        }
        if (profile.childList == null) {
            profile.childList = new ArrayList<>();
        }
        for (Child child : profile.childList) {
            if (child.institution == null) {
                child.institution = new Institution(child.InstitutionId);
            }
        }
        self = profile;
    }

    public List<Child> getChildList() {
        return childList;
    }

    /** The child with that id, or null. */
    public Child getChildById(int childId) {
        for (Child child : childList) {
            if (child.id == childId) {
                return child;
            }
        }
        return null;
    }

    public boolean doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType feature) {
        for (Child child : childList) {
            if (child.hasAccess(feature)) {
                return true;
            }
        }
        return false;
    }

    public boolean doesChildHasAccess(int childId, ConfigUtils.CustomerFeatureType feature) {
        Child child = getChildById(childId);
        return child != null && child.hasAccess(feature);
    }

    /** Whether the feature is enabled for the customer, whatever the children have. */
    public boolean customerFeature(ConfigUtils.CustomerFeatureType feature) {
        return customerFeatures != null && customerFeatures.contains(feature);
    }
}

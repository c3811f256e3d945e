package dk.velberel.bnet.models;

import androidx.annotation.ColorRes;

/**
 * A line of text shown under a user's name in a pick list, and its colour.
 */
public class UserDescriptionModel {

    private final String descriptionText;
    private final int colorResource;

    public UserDescriptionModel(String descriptionText, @ColorRes int colorResource) {
        this.descriptionText = descriptionText;
        this.colorResource = colorResource;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    @ColorRes
    public int getColorResource() {
        return colorResource;
    }
}

package dk.velberel.bnet.views.dialogs;

/**
 * One row of a CustomMultipleChoiceDialog. colorResource is a resolved colour int used as the
 * text colour; identifier tells the rows apart.
 */
public class DialogItemModel {
    private int colorResource;
    private String identifier;
    private String name;

    public DialogItemModel() {
    }

    public int getColorResource() {
        return colorResource;
    }

    public void setColorResource(int colorResource) {
        this.colorResource = colorResource;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

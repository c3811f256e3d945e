package dk.velberel.bnet.feed.model;

import java.io.Serializable;

/**
 * One row of an overview item, e.g. Title "Søvn" and Text "12:00 - 13:30".
 */
public class OverviewSubType implements Serializable {
    public String Title;
    public String Text;
}

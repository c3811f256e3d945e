package dk.velberel.bnet.models;

import java.io.Serializable;

/**
 * An entry of a history list (HistoryAdapter): a vacation period or a holiday period.
 * Serializable, so an item can be handed to another screen as an Intent extra.
 */
public abstract class ListItem implements Serializable {
}

package dk.velberel.bnet.api;

/**
 * Checks of menu ids against the id lists in Config.
 */
public class AppConfig {

    /** True when id is one of itemIds. */
    public static boolean hasItem(int id, int[] itemIds) {
        return contains(id, itemIds);
    }

    /** True when the addition module id is one of the enabled additionItemIds. */
    public static boolean hasSpecificalItem(int id, int[] additionItemIds) {
        return contains(id, additionItemIds);
    }

    private static boolean contains(int id, int[] ids) {
        if (ids == null) {
            return false;
        }
        for (int i : ids) {
            if (i == id) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Emptiness checks that accept null, so callers of the permission lists and arrays need no
 * separate null test first.
 */
package app.permission.util;

import java.util.List;

public class PermissionUtils {

    /**
     * True for a null or empty list.
     */
    public static boolean isEmpty(List<String> list) {
        return list == null || list.isEmpty();
    }

    /**
     * True for a null or empty array.
     */
    public static boolean isEmpty(String[] array) {
        return array == null || array.length == 0;
    }
}

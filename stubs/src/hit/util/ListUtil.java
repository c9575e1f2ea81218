// Replacement for hit.util.ListUtil of the maker's library hit.*, which is not served.
package hit.util;

import java.util.List;

public class ListUtil {

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}

// Stand-in for the settings SDK's service lookup (see README).
package g.main;

import java.util.Iterator;
import java.util.ServiceLoader;

public class ahe {
    /** The first implementation registered in META-INF/services, or null. */
    public static <T> T getService(Class<T> c) {
        Iterator<T> it = ServiceLoader.load(c).iterator();
        return it.hasNext() ? it.next() : null;
    }
}

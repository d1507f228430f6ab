// Stand-in for the settings SDK's settings-field annotation (see README).
package g.main;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** zF: the key; zG: the description; zH: the owner. */
@Retention(RetentionPolicy.RUNTIME)
public @interface ahu {
    String zF();

    String zG();

    String zH();
}

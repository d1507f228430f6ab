// Stand-in for the settings SDK's settings-class annotation (see README).
package g.main;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** zX: the storage name; zY: the settings key. */
@Retention(RetentionPolicy.RUNTIME)
public @interface aic {
    String zX();

    String zY();
}

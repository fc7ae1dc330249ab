// Stand-in for icepick.State (Icepick instance-state library): marks a field that Icepick saves and
// restores. Kept at run time because this stand-in works by reflection, not by generated code.
package icepick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface State {
}

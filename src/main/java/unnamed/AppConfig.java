/*
 * Global flags read at runtime; both start off and can be changed.
 */
package unnamed;

public class AppConfig {
    public static boolean isDebug = false;
    public static boolean showExtraInfo = false;
}

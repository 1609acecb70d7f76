/*
 * Keeps the current host and provider as process-wide static strings, both empty until replaced.
 */
package app.dns;

public final class AppState {
    public static String currentHost = "";
    public static String currentProvider = "";

    public static final void setCurrentHost(String str) {
        currentHost = str;
    }

    public static final void setCurrentProvider(String str) {
        currentProvider = str;
    }
}

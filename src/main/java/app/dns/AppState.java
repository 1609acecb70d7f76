package app.dns;

import b.w.c.j;

public final class AppState {
    public static String currentHost = "";
    public static String currentProvider = "";

    /**
     * Process-wide statics shared by every caller; both start as empty strings.
     */
    public static final void setCurrentHost(String str) {
        j.e(str, "<set-?>");
        currentHost = str;
    }

    public static final void setCurrentProvider(String str) {
        j.e(str, "<set-?>");
        currentProvider = str;
    }
}

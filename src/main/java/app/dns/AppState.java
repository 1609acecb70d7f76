package app.dns;

import kotlin.jvm.internal.Intrinsics;

public final class AppState {
    public static String currentHost = "";
    public static String currentProvider = "";

    /**
     * Process-wide statics shared by every caller; both start as empty strings.
     */
    public static final void setCurrentHost(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        currentHost = str;
    }

    public static final void setCurrentProvider(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        currentProvider = str;
    }
}

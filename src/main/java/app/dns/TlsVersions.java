/*
 * Holds a read-only lookup from option numbers 0 to 4 to protocol names, with 0 as DEFAULT.
 */
package app.dns;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class TlsVersions {
    public static final Map<Integer, String> tlsVersions = MapsKt.mapOf(new Pair[]{new Pair<>(0, "DEFAULT"), new Pair<>(1, "SSLv3"), new Pair<>(2, "TLSv1"), new Pair<>(3, "TLSv1.1"), new Pair<>(4, "TLSv1.2")});
}

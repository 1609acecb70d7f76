package app.dns;

import java.util.Map;

public final class TlsVersions {
    /**
     * Keys 0 to 4 only; any other key has no entry.
     */
    public static final Map<Integer, String> tlsVersions = b.s.f_2.C(new b.i[]{new b.i<>(0, "DEFAULT"), new b.i<>(1, "SSLv3"), new b.i<>(2, "TLSv1"), new b.i<>(3, "TLSv1.1"), new b.i<>(4, "TLSv1.2")});
}

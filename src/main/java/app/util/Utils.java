package app.util;

import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import b.a.a.a.c0;
import b.a.a.a.v0.e.q;
import b.a.a.a.v0.e.z.b_2;
import b.a.a.a.v0.m.f1;
import b.a.a.a.v0.m.n1.h_2;
import b.a.a.a.v0.m.n1.k;
import b.w.c.j;
import b.w.c.u;

import g.c.b.a.b.k.d_2;

import java.nio.IntBuffer;

import org.xmlpull.v1.XmlPullParser;

public class Utils {
    /**
     * Unboxing a null result here throws NullPointerException, so callers get a primitive or an
     * exception, never null.
     */
    public static boolean requireBoolean(b_2.b_3 source, int index, String message) {
        Boolean result = source.d(index);
        j.d(result, message);
        return result.booleanValue();
    }

    /**
     * Returns the exception without throwing it, so the caller must throw it. It carries neither
     * the message nor the cause.
     */
    public static RemoteException logAndCreateRemoteException(String message, Throwable e) {
        d_2.h1(message, e);
        return new RemoteException();
    }

    /**
     * The parcel is recycled before returning, so the caller must not read from or reuse it
     * afterwards.
     */
    public static g.c.b.a.c.a readInterface(Parcel parcel) {
        g.c.b.a.c.a wrapper = g.c.b.a.c.a.a_2.U0(parcel.readStrongBinder());
        parcel.recycle();
        return wrapper;
    }

    /**
     * The absolute get leaves the buffer position unchanged. An index outside the limit throws
     * IndexOutOfBoundsException, and the sum wraps on int overflow.
     */
    public static Integer sumBufferValues(IntBuffer buffer, int i, int i2, int i3) {
        return Integer.valueOf(buffer.get(i) + i2 + i3);
    }

    /**
     * The first argument is only the builder's starting capacity and never appears in the output;
     * a negative value throws. Example: (16, "id=", 5) gives "id=5".
     */
    public static String concatStringInt(int i, String str, int i2) {
        return new StringBuilder(i).append(str).append(i2).toString();
    }

    public static String concatMixedValues(int i, String str, int i2, String str2, int i3) {
        return new StringBuilder(i).append(str).append(i2).append(str2).append(i3).toString();
    }

    public static String concatTwoStrings(int i, String str, String str2) {
        return new StringBuilder(i).append(str).append(str2).toString();
    }

    /**
     * Example: (5, 2, 3, 1) gives (5 - 2) * 3 + 1 = 10.
     */
    public static float lerpScaled(float f, float f2, float f3, float f4) {
        return ((f - f2) * f3) + f4;
    }

    /**
     * The boxing round trip returns the input unchanged.
     */
    public static int normalizeInt(int i) {
        return Integer.valueOf(Integer.valueOf(i).intValue()).intValue();
    }

    public static String joinThreeStrings(int i, String str, String str2, String str3) {
        return new StringBuilder(i).append(str).append(str2).append(str3).toString();
    }

    /**
     * The caller's builder is modified, and the result includes anything it already held.
     */
    public static String appendViewInfo(RecyclerView recyclerView, StringBuilder sb) {
        sb.append(recyclerView.A());
        return sb.toString();
    }

    public static String concatStringIntSuffix(String str, int i) {
        return str + i;
    }

    public static String concatStringIntString(String str, int i, String str2) {
        return str + i + str2;
    }

    public static String concatFragment(String str, Fragment fragment, String str2) {
        return str + fragment + str2;
    }

    public static String concatObject(String str, Object obj) {
        return str + obj;
    }

    public static String concatStrings(String str, String str2) {
        return str + str2;
    }

    public static String concatThreeStrings(String str, String str2, String str3) {
        return str + str2 + str3;
    }

    public static String appendTwoStrings(StringBuilder sb, String str, String str2) {
        sb.append(str);
        sb.append(str2);
        return sb.toString();
    }

    public static String appendAdapterClassName(h_2 type, StringBuilder sb) {
        sb.append(u.a(type.getClass()));
        return sb.toString();
    }

    /**
     * Equivalent to i + i2; overflow wraps.
     */
    public static int addIntValues(int i, int i2) {
        return Integer.valueOf(i).intValue() + i2;
    }

    public static String appendHolderClassName(k holder, StringBuilder sb) {
        sb.append(u.a(holder.getClass()));
        return sb.toString();
    }

    public static String appendParserPosition(XmlPullParser xmlPullParser, StringBuilder sb, String str) {
        sb.append(xmlPullParser.getPositionDescription());
        sb.append(str);
        return sb.toString();
    }

    public static StringBuilder newBuilderWithValues(int i, String str, int i2, String str2, int i3) {
        return new StringBuilder(i).append(str).append(i2).append(str2).append(i3);
    }

    public static StringBuilder newBuilderWithStrings(int i, String str, String str2, String str3, String str4) {
        return new StringBuilder(i).append(str).append(str2).append(str3).append(str4);
    }

    public static StringBuilder newBuilderWith(String str) {
        return new StringBuilder().append(str);
    }

    public static StringBuilder newBuilderWithTwo(String str, String str2) {
        return new StringBuilder().append(str).append(str2);
    }

    public static StringBuilder newBuilderWithThree(String str, String str2, String str3) {
        return new StringBuilder().append(str).append(str2).append(str3);
    }

    public static StringBuilder newAdapterBuilder(String str, h_2 type, String str2) {
        return new StringBuilder().append(str).append(type).append(str2);
    }

    public static StringBuilder newHolderBuilder(String str, k holder, String str2) {
        return new StringBuilder().append(str).append(holder).append(str2);
    }

    public static q mergeConfigs(q first, q second) {
        q.c builder = q.x(first);
        builder.j(second);
        return builder.m();
    }

    /**
     * A null string counts as "null", length 4. Example: ("abc", 2) gives 5.
     */
    public static int lengthPlusInt(String str, int i) {
        return String.valueOf(str).length() + i;
    }

    /**
     * The builder keeps the appended fragment text after logging; str is the log tag.
     */
    public static void logFragment(StringBuilder sb, Fragment fragment, String str) {
        sb.append(fragment);
        Log.d(str, sb.toString());
    }

    public static boolean checkFlag(c0.a value) {
        return f1.g(value.n().j().a());
    }
}

/*
 * Collects small static helpers for string building, boxed arithmetic and logging; each stands
 * alone and none keeps state.
 */
package app.util;

import android.util.Log;

import androidx.fragment.app.Fragment;

import java.nio.IntBuffer;

import org.xmlpull.v1.XmlPullParser;

public class Utils {
    public static Integer sumBufferValues(IntBuffer buffer, int i, int i2, int i3) {
        // Reads the buffer at absolute index i, leaving its position unchanged, and adds the two
        // other values; for example 5 at i with 2 and 3 gives 10.
        return Integer.valueOf(buffer.get(i) + i2 + i3);
    }

    public static String concatStringInt(int i, String str, int i2) {
        // The leading int is the builder's initial capacity, not text, so it never appears in the
        // result, here and in the other helpers that take one; a negative value throws
        // NegativeArraySizeException.
        return new StringBuilder(i).append(str).append(i2).toString();
    }

    public static String concatMixedValues(int i, String str, int i2, String str2, int i3) {
        return new StringBuilder(i).append(str).append(i2).append(str2).append(i3).toString();
    }

    public static String concatTwoStrings(int i, String str, String str2) {
        return new StringBuilder(i).append(str).append(str2).toString();
    }

    public static float lerpScaled(float f, float f2, float f3, float f4) {
        // Shifts f by f2, scales by f3 and adds f4; for example f 5, f2 1, f3 2 and f4 3 give 11.
        return ((f - f2) * f3) + f4;
    }

    public static int normalizeInt(int i) {
        // Boxing and unboxing twice returns i unchanged.
        return Integer.valueOf(Integer.valueOf(i).intValue()).intValue();
    }

    public static String joinThreeStrings(int i, String str, String str2, String str3) {
        return new StringBuilder(i).append(str).append(str2).append(str3).toString();
    }

    public static String concatStringIntSuffix(String str, int i) {
        // String concatenation writes a null argument as "null", as in the other + based helpers.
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
        // Appends into the caller's builder, so its contents grow with each call.
        sb.append(str);
        sb.append(str2);
        return sb.toString();
    }

    public static int addIntValues(int i, int i2) {
        return Integer.valueOf(i).intValue() + i2;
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

    public static int lengthPlusInt(String str, int i) {
        // String.valueOf turns null into "null", so a null string counts as 4; for example null
        // with 2 gives 6.
        return String.valueOf(str).length() + i;
    }

    public static void logFragment(StringBuilder sb, Fragment fragment, String str) {
        // Also changes the caller's builder, then logs its full text at debug level with str as
        // the tag.
        sb.append(fragment);
        Log.d(str, sb.toString());
    }
}

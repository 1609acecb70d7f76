/*
 * Turns a ping time in milliseconds into a hex colour string using a chain of thresholds checked
 * from the highest down, so the first band whose lower bound the value exceeds wins.
 */
package app.dns;

public final class PingColors {
    // Colour for a ping time in ms; 0 or above 400 gives grey
    public static final String colorForPing(int i) {
        // Fallback returned for 0 and for anything over 400; values from 1 to 400, and any
        // negative value, return earlier.
        String str = "#333333";
        if (i <= 400) {
            if (!(i == 0)) {
                // Bands are 10 ms wide with an exclusive lower bound: 391 to 400 gives the first
                // colour, 381 to 390 the next, and so on; for example 250 fails the 250 test and
                // matches the 240 one.
                if (i > 390) {
                    return "#6F3030";
                }
                if (i > 380) {
                    return "#783030";
                }
                if (i > 370) {
                    return "#7F3030";
                }
                if (i > 360) {
                    return "#883030";
                }
                if (i > 350) {
                    return "#883030";
                }
                if (i > 340) {
                    return "#8F3030";
                }
                if (i > 330) {
                    return "#983030";
                }
                if (i > 320) {
                    return "#9F3030";
                }
                if (i > 310) {
                    return "#A83030";
                }
                if (i > 300) {
                    return "#AF3030";
                }
                if (i > 290) {
                    return "#B83030";
                }
                if (i > 280) {
                    return "#BF3030";
                }
                if (i > 270) {
                    return "#C83030";
                }
                if (i > 260) {
                    return "#CF3030";
                }
                if (i > 250) {
                    return "#D83030";
                }
                if (i > 240) {
                    return "#DF3030";
                }
                if (i > 230) {
                    return "#E83030";
                }
                if (i > 220) {
                    return "#EF3030";
                }
                if (i > 210) {
                    return "#F83030";
                }
                // Down to here the 201 to 400 range uses colours ending in 3030, whose leading
                // pair climbs as the ping gets lower.
                if (i > 200) {
                    return "#FF3030";
                }
                // From 200 down the colours end in 9000, with the leading pair falling by 10 hex
                // for each band.
                if (i > 190) {
                    return "#F09000";
                }
                if (i > 180) {
                    return "#E09000";
                }
                if (i > 170) {
                    return "#D09000";
                }
                if (i > 160) {
                    return "#C09000";
                }
                if (i > 150) {
                    return "#B09000";
                }
                if (i > 140) {
                    return "#A09000";
                }
                if (i > 130) {
                    return "#909000";
                }
                if (i > 120) {
                    return "#809000";
                }
                if (i > 110) {
                    return "#709000";
                }
                if (i > 100) {
                    return "#609000";
                }
                // At 100 and below the colours switch to the 0090xx family, whose last pair falls
                // as the ping drops.
                if (i > 90) {
                    return "#0090A0";
                }
                if (i > 80) {
                    return "#009090";
                }
                if (i > 70) {
                    return "#009080";
                }
                if (i > 60) {
                    return "#009070";
                }
                if (i > 50) {
                    return "#009060";
                }
                if (i > 40) {
                    return "#009050";
                }
                if (i > 30) {
                    return "#009040";
                }
                if (i > 20) {
                    return "#009030";
                }
                if (i > 10) {
                    return "#009020";
                }
                // Reached for 1 to 10 ms and also for every negative value, since no threshold
                // above matches them.
                return "#009010";
            }
        }
        return str;
    }
}

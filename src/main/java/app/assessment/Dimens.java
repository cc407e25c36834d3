/*
 * Static sizing math for feed cards: dpToPx and getScreenWidth read the given context's display
 * metrics, while scaledSize reads them from the application context and scales linearly against
 * the 360dp design width. It also formats counts and discount percentages, and holds a
 * process-wide review flag.
 */
package app.assessment;

import android.content.Context;

import com.galridex.applicationlevel.ApplicationLevel;

import java.util.Locale;

/**
 * Sizes for the home feed cards: dp to pixels, sizes scaled to the screen width (designed for a
 * 360dp wide screen), 16:9 cover heights, and short number labels.
 */
public class Dimens {

    private static final float DESIGN_WIDTH_DP = 360f;

    /** Set once a course review has been submitted in this run of the app. */
    public static boolean submitted = false;

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** A size given in dp for a 360dp wide screen, in pixels for this screen's width. */
    public static float scaledSize(float dp) {
        // On a 1080px-wide screen a 10dp design size gives 10 × 1080 / 360 = 30px; the result is
        // in pixels, not dp.
        return dp * getScreenWidth(ApplicationLevel.getInstance()) / DESIGN_WIDTH_DP;
    }

    /** The height of a 16:9 cover of the given width. */
    public static float getAspectHeight(float width) {
        return width * 9f / 16f;
    }

    /** 950 -> "950", 1200 -> "1.2K", 2500000 -> "2.5M". */
    public static String formatUserCount(float count) {
        if (count >= 1_000_000f) {
            // 1,234,567 gives 1.234567, printed to one decimal as "1.2M".
            return trim(count / 1_000_000f) + "M";
        }
        if (count >= 1_000f) {
            return trim(count / 1_000f) + "K";
        }
        // Below 1000 the fraction is dropped, so 999.9 gives "999".
        return String.valueOf((int) count);
    }

    /** The percentage the price is below the MRP: 1000 and 750 give 25.0. */
    public static double calculateDiscountPercent(double mrp, double price) {
        if (mrp <= 0) {
            return 0;
        }
        return (mrp - price) * 100 / mrp;
    }

    private static String trim(float value) {
        String text = String.format(Locale.US, "%.1f", value);
        return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
    }
}

// Stand-in for hellocharts' ChartUtils (lecho.lib.hellocharts): a small palette and the helpers the
// stand-in views share.
package lecho.lib.hellocharts.util;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ChartUtils {
    public static final int COLOR_BLUE = 0xFF33B5E5;
    public static final int COLOR_VIOLET = 0xFFAA66CC;
    public static final int COLOR_GREEN = 0xFF99CC00;
    public static final int COLOR_ORANGE = 0xFFFFBB33;
    public static final int COLOR_RED = 0xFFFF4444;
    public static final int DEFAULT_COLOR = COLOR_BLUE;
    public static final int[] COLORS = {COLOR_BLUE, COLOR_VIOLET, COLOR_GREEN, COLOR_ORANGE, COLOR_RED};

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The value rounded half up to the given decimal digits, e.g. 36.55 with 1 gives "36.6". */
    public static String format(float value, int decimalDigits) {
        if (Float.isNaN(value) || Float.isInfinite(value)) return String.valueOf(value);
        return new BigDecimal(Float.toString(value)).setScale(Math.max(0, decimalDigits), RoundingMode.HALF_UP).toPlainString();
    }
}

package dk.velberel.bnet.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Unit conversions.
 */
public final class Converter {

    private Converter() {
    }

    /**
     * Density-independent pixels to pixels for the context's display, rounded.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}

/*
 * Helpers that compute a view's start and end edges in parent coordinates, flipping left and right
 * when the view's layout direction is RTL. They also read its end margin whatever the API level.
 */
package app.util;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.MarginLayoutParamsCompat;
import androidx.core.view.ViewCompat;

/** Layout-direction aware edges of a view. */
public final class ViewUtils {
    private ViewUtils() {
    }

    /**
     * Uses ViewCompat so the direction is read the same way on older platform versions.
     */
    public static boolean isLayoutRtl(View v) {
        return ViewCompat.getLayoutDirection(v) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    /** The start edge (left, or right in RTL), inside the padding when withoutPadding. */
    public static int getStart(View v, boolean withoutPadding) {
        if (v == null) return 0;
        int pad = withoutPadding ? ViewCompat.getPaddingStart(v) : 0;
        // Example: left 10, right 110, padding start 4 and withoutPadding true. In LTR this gives
        // 10 + 4 = 14; in RTL it gives 110 - 4 = 106. A null view gives 0.
        return isLayoutRtl(v) ? v.getRight() - pad : v.getLeft() + pad;
    }

    /** The end edge (right, or left in RTL), inside the padding when withoutPadding. */
    public static int getEnd(View v, boolean withoutPadding) {
        if (v == null) return 0;
        int pad = withoutPadding ? ViewCompat.getPaddingEnd(v) : 0;
        // Mirror of getStart. With left 10, right 110 and padding end 6 inside the padding, LTR
        // gives 110 - 6 = 104 and RTL gives 10 + 6 = 16.
        return isLayoutRtl(v) ? v.getLeft() + pad : v.getRight() - pad;
    }

    /**
     * Returns 0 when the layout params are not MarginLayoutParams, so it works for any parent
     * layout.
     */
    public static int getMarginEnd(View v) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        return lp instanceof ViewGroup.MarginLayoutParams
                ? MarginLayoutParamsCompat.getMarginEnd((ViewGroup.MarginLayoutParams) lp) : 0;
    }
}

/*
 * Converts density-independent pixels to pixels; for example, 10 dp at density 1.5 rounds to 15
 * px.
 */
package com.evvirio.xconnectlib.view;

import android.content.Context;

public class ScreenTools {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}

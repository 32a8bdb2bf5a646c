/*
 * Builds a server's display label as styled text: the server name, preceded by a 12dp lock icon
 * when the server requires a password.
 */
package com.evvirio.xconnectlib.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import com.evvirio.xconnectlib.R;
import com.evvirio.xconnectlib.model.PossibleServer;

public class ViewUtils {

    public static Spannable getServerName(Context context, PossibleServer server) {
        // The icon's 12dp size is converted to pixels for the current screen density.
        int px = ScreenTools.dpToPx(context, 12);

        SpannableStringBuilder builder = new SpannableStringBuilder();

        // Prefix password-protected servers with a lock icon replacing a placeholder character
        if (server.requiresPassword) {
            // The placeholder character at index 0 is the span range 0..1 that the lock image is
            // drawn over.
            builder.append("a");
            Drawable image = context.getResources().getDrawable(R.drawable.ic_lock);
            // Explicit bounds give the drawable its size inside the text.
            image.setBounds(0, 0, px, px);
            ImageSpan imageSpan = new ImageSpan(image, DynamicDrawableSpan.ALIGN_BASELINE);
            builder.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // For example, a locked "Office" becomes the text "aOffice" with the "a" drawn as the
        // icon, and an unlocked server gives just "Office".
        builder.append(server.name);

        return builder;
    }
}

// Stand-in for the Easemob demo's applib (not published as a library): its emoji text helper, without the emoji
// images, so the text comes back as it is.
package com.easemob.applib.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

public class SmileUtils {
    public static Spannable getSmiledText(Context context, CharSequence text) {
        return new SpannableString(text == null ? "" : text);
    }
}

// Stand-in for the Umeng social SDK's settings (sign-in and sharing are third-party services): the dialog the
// real SDK shows while it works; the stand-in never shows it.
package com.umeng.socialize;

import android.app.Dialog;

public class Config {
    public static Dialog dialog;
}

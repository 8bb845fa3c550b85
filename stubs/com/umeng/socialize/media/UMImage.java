// Stand-in for the Umeng social SDK's shared image (sharing is a third-party service; nothing is sent).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    public UMImage(Context context, Bitmap bitmap) {
    }
}

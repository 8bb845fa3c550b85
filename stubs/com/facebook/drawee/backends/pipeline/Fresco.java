// Stand-in for Fresco's entry point (Fresco's image pipeline needs native code): keeps the application context
// for the stand-in pipeline, which loads through Picasso 2.5.2.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;
import android.net.Uri;

import com.facebook.imagepipeline.core.ImagePipeline;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class Fresco {
    private static Context context;

    public static void initialize(Context c) {
        context = c.getApplicationContext();
    }

    public static ImagePipeline getImagePipeline() {
        return new ImagePipeline(context);
    }

    /**
     * The stand-ins' one mapping of a Fresco URI to a Picasso request: http(s)://, file:// and content:// as they
     * are, res://<package>/<id> as a resource id. Returns null for null or any other URI.
     */
    public static RequestCreator load(Context c, Uri uri) {
        String scheme = uri == null ? null : uri.getScheme();
        if (scheme == null) {
            return null;
        }
        if ("res".equals(scheme)) {
            try {
                return Picasso.with(c).load(Integer.parseInt(uri.getLastPathSegment()));
            } catch (RuntimeException e) {
                return null;
            }
        }
        if ("http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme) || "content".equals(scheme)) {
            return Picasso.with(c).load(uri);
        }
        return null;
    }
}

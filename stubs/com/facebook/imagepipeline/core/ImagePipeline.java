// Stand-in for Fresco's ImagePipeline (Fresco's image pipeline needs native code): fetchDecodedImage hands back a
// data source that loads the bitmap with Picasso on a background thread.
package com.facebook.imagepipeline.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.squareup.picasso.RequestCreator;

import java.io.IOException;
import java.util.concurrent.Executor;

/**
 * fetchDecodedImage returns a data source whose every subscribe starts a fresh Picasso load on a
 * new thread; Fresco instead fetches once, on its own executors, when the image is requested.
 */
public class ImagePipeline {
    private final Context context;

    public ImagePipeline(Context context) {
        this.context = context;
    }

    /** Without Fresco.initialize, a Context passed as the caller context is used. */
    public DataSource<CloseableReference<CloseableImage>> fetchDecodedImage(ImageRequest request, Object callerContext) {
        // Fresco uses the caller context only for logging; here it replaces a missing application
        // context.
        Context c = context != null ? context : (Context) callerContext;
        return new PicassoDataSource(c, request.getSourceUri());
    }

    private static class PicassoDataSource implements DataSource<CloseableReference<CloseableImage>> {
        private final Context context;
        private final Uri uri;
        private volatile CloseableReference<CloseableImage> result;
        private volatile Throwable failure;

        PicassoDataSource(Context context, Uri uri) {
            this.context = context;
            this.uri = uri;
        }

        @Override
        public CloseableReference<CloseableImage> getResult() {
            return result;
        }

        @Override
        public Throwable getFailureCause() {
            return failure;
        }

        /** Loads on a new thread, then hands the subscriber's callback to the executor from that thread. */
        @Override
        public void subscribe(final DataSubscriber<CloseableReference<CloseableImage>> subscriber, final Executor executor) {
            new Thread(() -> {
                try {
                    RequestCreator request = Fresco.load(context, uri);
                    Bitmap bitmap = request == null ? null : request.get();
                    if (bitmap == null) {
                        throw new IOException("cannot load " + uri);
                    }
                    result = CloseableReference.of(new CloseableImage(bitmap));
                } catch (Exception e) {
                    failure = e;
                }
                executor.execute(() -> {
                    if (result != null) {
                        subscriber.onNewResult(this);
                    } else {
                        subscriber.onFailure(this);
                    }
                });
            }, "fresco-stand-in").start();
        }
    }
}

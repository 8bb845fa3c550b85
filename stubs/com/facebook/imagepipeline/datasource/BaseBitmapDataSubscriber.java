// Stand-in for Fresco's BaseBitmapDataSubscriber (Fresco's image pipeline needs native code): hands the decoded
// bitmap, or the failure, to the subclass.
package com.facebook.imagepipeline.datasource;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;

/**
 * Forwards the bitmap or the failure to the subclass, without Fresco's finished-source check and
 * without closing the reference afterwards.
 */
public abstract class BaseBitmapDataSubscriber implements DataSubscriber<CloseableReference<CloseableImage>> {

    @Override
    public void onNewResult(DataSource<CloseableReference<CloseableImage>> dataSource) {
        CloseableReference<CloseableImage> ref = dataSource.getResult();
        onNewResultImpl(ref == null ? null : ref.get().getUnderlyingBitmap());
    }

    @Override
    public void onFailure(DataSource<CloseableReference<CloseableImage>> dataSource) {
        onFailureImpl(dataSource);
    }

    protected abstract void onNewResultImpl(Bitmap bitmap);

    protected abstract void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource);
}

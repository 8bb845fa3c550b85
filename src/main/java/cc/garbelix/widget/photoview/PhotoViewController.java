/*
 * Wraps a given ImageView in the library's attacher, which handles the gestures, and offers the
 * same app-facing methods as PhotoView, so callers can use either one through PhotoViewAttacher.
 * The nested listener interfaces extend the library listeners and repeat their methods, so any
 * implementation of an app listener is also a library listener and can go straight to the library
 * setters.
 */
package cc.garbelix.widget.photoview;

import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

/**
 * Zoom, pan and tap handling for an ImageView, done by the PhotoView library's attacher. Adds the
 * app's names: the listener types below, isZoomable and zoomTo.
 */
public class PhotoViewController extends uk.co.senab.photoview.PhotoViewAttacher implements PhotoViewAttacher {

	public interface OnMatrixChangedListener extends uk.co.senab.photoview.PhotoViewAttacher.OnMatrixChangedListener {
		void onMatrixChanged(RectF rect);
	}

	public interface OnPhotoTapListener extends uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	public interface OnViewTapListener extends uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	public PhotoViewController(ImageView imageView) {
		super(imageView);
	}

	@Override
	public boolean isZoomable() {
		return canZoom();
	}

	@Override
	public void zoomTo(float scale, float focalX, float focalY) {
		// Animated scale change around the point (focalX, focalY), done the same way as
		// PhotoView.zoomTo.
		setScale(scale, focalX, focalY, true);
	}

	@Override
	public void setOnViewTapListener(OnViewTapListener listener) {
		super.setOnViewTapListener((uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener) listener);
	}

	@Override
	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		super.setOnPhotoTapListener((uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener) listener);
	}

	@Override
	public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
		super.setOnMatrixChangeListener((uk.co.senab.photoview.PhotoViewAttacher.OnMatrixChangedListener) listener);
	}
}

/*
 * Subclasses the PhotoView library view and fulfils the app's PhotoViewAttacher interface by
 * routing each call to the library: isZoomable reads canZoom, zoomTo runs an animated setScale,
 * and each listener setter passes the app's listener on, which works because each app listener
 * type extends the matching library listener.
 */
package cc.garbelix.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ImageView with pinch zoom, double-tap zoom and panning: the PhotoView library's view, with the
 * app's PhotoViewAttacher names added.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView implements PhotoViewAttacher {

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isZoomable() {
		return canZoom();
	}

	@Override
	public void zoomTo(float scale, float focalX, float focalY) {
		// The final true asks the library to animate the change instead of jumping straight to the
		// new scale.
		setScale(scale, focalX, focalY, true);
	}

	@Override
	public void setOnViewTapListener(PhotoViewController.OnViewTapListener listener) {
		super.setOnViewTapListener((uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener) listener);
	}

	@Override
	public void setOnPhotoTapListener(PhotoViewController.OnPhotoTapListener listener) {
		super.setOnPhotoTapListener((uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener) listener);
	}

	@Override
	public void setOnMatrixChangeListener(PhotoViewController.OnMatrixChangedListener listener) {
		super.setOnMatrixChangeListener((uk.co.senab.photoview.PhotoViewAttacher.OnMatrixChangedListener) listener);
	}
}

/*
 * Declares the operations of a zoomable image controller: minimum, middle and maximum scale with
 * getters, the current scale, switching zoom on and off, zooming about a focal point, the image
 * scale type, the displayed bounds as a RectF, and setters for listeners whose types are nested in
 * PhotoViewController.
 */
package cc.garbelix.widget.photoview;

import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

public interface PhotoViewAttacher {
	
	public void setAllowParentInterceptOnEdge(boolean allowParentIntercept);
	
	public void setMinScale(float minScale);
	
	public float getMinScale();

	public void setMidScale(float midScale);
	
	public float getMidScale();

	public void setMaxScale(float maxScale);
	
	public float getMaxScale();
	
	public float getScale();

	public void setZoomable(boolean zoomable);

	public boolean isZoomable();
	
	public void zoomTo(float scale, float focalX, float focalY);

	public ImageView.ScaleType getScaleType();

	public void setScaleType(ImageView.ScaleType scaleType);

	public RectF getDisplayRect();
	
	public void setOnLongClickListener(View.OnLongClickListener listener);

	public void setOnViewTapListener(PhotoViewController.OnViewTapListener listener);
	
	public void setOnPhotoTapListener(PhotoViewController.OnPhotoTapListener listener);
	
	public void setOnMatrixChangeListener(PhotoViewController.OnMatrixChangedListener listener); 
}

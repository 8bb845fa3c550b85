/*
 * Shares one instance that adjusts Camera.Parameters in three calls (JPEG quality, flash off when
 * offered, rotation 90) and chooses picture and preview sizes. Both size getters use the same
 * search, so picture and preview follow one rule for a given ratio and minimum width.
 */
package cc.garbelix.util;

import android.hardware.Camera;

import java.util.List;

/**
 * 相机参数: picks picture and preview sizes that match the screen's aspect ratio.
 */
public class CameraHelper {

	private static final CameraHelper instance = new CameraHelper();

	public static CameraHelper getInstance() {
		return instance;
	}

	public void initParameters(Camera.Parameters params) {
		// JPEG quality 90 on the 1 to 100 scale; like the other setters here, it takes effect only
		// once the parameters are applied to the camera.
		params.setJpegQuality(90);
	}

	public void configureParameters(Camera.Parameters params) {
		List<String> flashModes = params.getSupportedFlashModes();
		// getSupportedFlashModes can return null on devices without a flash, hence the null check
		// before contains.
		if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
			params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		}
	}

	public void completeParameters(Camera.Parameters params) {
		// setRotation sets the rotation recorded for captured pictures, not the preview's display
		// orientation.
		params.setRotation(90);
	}

	public Camera.Size getPictureSize(List<Camera.Size> sizes, float ratio, int minWidth) {
		return closest(sizes, ratio, minWidth);
	}

	public Camera.Size getPreviewSize(List<Camera.Size> sizes, float ratio, int minWidth) {
		return closest(sizes, ratio, minWidth);
	}

	/** The smallest size at least minWidth wide whose long/short ratio is nearest to ratio. */
	private Camera.Size closest(List<Camera.Size> sizes, float ratio, int minWidth) {
		// Starting from the first size means a list where every width is under minWidth still
		// returns something; an empty list throws IndexOutOfBoundsException.
		Camera.Size best = sizes.get(0);
		float bestDiff = Float.MAX_VALUE;
		for (Camera.Size size : sizes) {
			if (size.width < minWidth) {
				continue;
			}
			// Dividing the long side by the short side makes portrait and landscape sizes compare
			// alike; e.g. 1280x960 gives 1.333, off by 0.444 from a ratio of 1.778.
			float diff = Math.abs((float) Math.max(size.width, size.height) / Math.min(size.width, size.height) - ratio);
			// A size wins if its diff is more than 0.01 smaller, or within 0.01 of the best and
			// narrower; e.g. at ratio 1.778, 1280x720 replaces 1920x1080 (both diff 0) because it
			// is narrower.
			if (diff < bestDiff - 0.01f || (Math.abs(diff - bestDiff) <= 0.01f && size.width < best.width)) {
				best = size;
				bestDiff = diff;
			}
		}
		return best;
	}
}

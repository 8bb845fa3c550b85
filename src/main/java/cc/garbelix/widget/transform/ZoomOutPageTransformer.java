package cc.garbelix.widget.transform;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * minScale is a static, non-final field, so changing it affects every instance.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static float minScale = 0.75f;

    @SuppressLint("NewApi")
    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        // Only alpha is reset off-screen. Scale and translation keep their last values.
        if (position < -1) { // [-infinity, -1)
            // This page is way off-screen to the left.
            view.setAlpha(0);

        } else if (position <= 0) { // [-1, 0]
            // Use the default slide transition when
            // moving to the left page
            view.setAlpha(1);
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);

        } else if (position <= 1) { // (0, 1]
            // Fade the page out.
            view.setAlpha(1 - position);

            // Counteract the default slide transition
            view.setTranslationX(pageWidth * -position);

            // Scale the page down (between minScale and 1)
            float scaleFactor = minScale + (1 - minScale) * (1 - Math.abs(position));
            // For example, position 0.5 gives alpha 0.5, scale 0.75 + 0.25 * 0.5 = 0.875, and
            // translationX -0.5 * pageWidth.
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else { // (1, +infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }

}

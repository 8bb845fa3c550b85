/*
 * A page transformer that swings ViewPager pages about a side edge as they slide, using ViewHelper
 * for the pivot and rotation calls.
 */
package cc.garbelix.widget.transform;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class RotatePageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {

        // Pages at or left of centre rotate about their right edge at mid-height; for example,
        // position -0.5 gives -45 degrees. Pages to the right rotate about their left edge. Pages
        // past 1 are left unchanged.
        if (position <= 0f) {
            ViewHelper.setPivotX(view, view.getMeasuredWidth());
            ViewHelper.setPivotY(view, view.getMeasuredHeight()*0.5f);
            ViewHelper.setRotation(view, 90 * position);
        } else if (position <= 1f) {
            ViewHelper.setPivotX(view, 0f);
            ViewHelper.setPivotY(view, view.getMeasuredHeight()*0.5f);
            ViewHelper.setRotation(view, 90 * position);

        }
    }
}

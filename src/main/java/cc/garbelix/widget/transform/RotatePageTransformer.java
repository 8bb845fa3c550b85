package cc.garbelix.widget.transform;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.c.c.a_2;

public class RotatePageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {

        // Pages at position 1 or less go into this chain; pages beyond 1 keep their last values.
        if (position <= 0f) {
            // The angle below is 90 * position, e.g. -45 at position -0.5.
            a_2.b(view, view.getMeasuredWidth());
            a_2.c(view, view.getMeasuredHeight()*0.5f);
            a_2.f(view, 90 * position);
        } else if (position <= 1f) {
            a_2.b(view, 0f);
            a_2.c(view, view.getMeasuredHeight()*0.5f);
            a_2.f(view, 90 * position);

        }
    }
}

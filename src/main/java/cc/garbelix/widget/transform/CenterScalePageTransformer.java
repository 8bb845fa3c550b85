/*
 * A page transformer that shrinks and fades ViewPager pages as they move away from the centre, and
 * hides pages more than one page away.
 */
package cc.garbelix.widget.transform;

import android.support.v4.view.ViewPager;
import android.view.View;

public class CenterScalePageTransformer implements ViewPager.PageTransformer {
    private static float minScale = 0.85f;
    private static float minAlpha = 0.5f;

    @Override
    public void transformPage(View view, float position) {
  
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        if (position < -1) { 
            view.setAlpha(0);

        } else if(position <= 1) {

            // Scale falls linearly with distance but stops at minScale. For example, position 0.1
            // gives 0.9, and any distance of 0.15 or more gives 0.85. The margins are the pixels
            // the shrink frees on each side, and the translation shifts the page back toward the
            // centre.
            float scaleFactor = Math.max(minScale, 1 - Math.abs(position));
            float vertMargin = pageHeight * (1  - scaleFactor) / 2;
            float horzMargin = pageWidth * (1  - scaleFactor) / 2;
            if (position < 0) {
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }


            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);


            // Maps scale 0.85..1 onto alpha 0.5..1. At scale 0.9 the alpha is 0.5 + 0.05 / 0.15 *
            // 0.5, about 0.67.
            view.setAlpha(minAlpha +
                    (scaleFactor - minScale) / (1  - minScale) * (1  - minAlpha));

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }

}

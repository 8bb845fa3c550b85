// Stand-in for Fresco's SimpleDraweeView (Fresco's image pipeline needs native code): an ImageView that hands the
// loading on to Picasso and draws the hierarchy's overlays over the image. Fades are ignored.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class SimpleDraweeView extends ImageView {
    private GenericDraweeHierarchy hierarchy;

    public SimpleDraweeView(Context context) {
        super(context);
        init();
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Fresco's default scale type for the actual image; android:scaleType is ignored by Fresco too.
        setScaleType(ScaleType.CENTER_CROP);
    }

    /** http(s)://, file:// and content:// go to Picasso as they are, res://<package>/<id> as a resource id; null clears. */
    @Override
    public void setImageURI(Uri uri) {
        Picasso.with(getContext()).cancelRequest(this);
        RequestCreator request = Fresco.load(getContext(), uri);
        if (request == null) {
            setImageDrawable(null);
        } else {
            request.into(this);
        }
    }

    @Override
    public void setImageResource(int resId) {
        // As in Fresco, a resource set directly replaces any load still running.
        Picasso.with(getContext()).cancelRequest(this);
        super.setImageResource(resId);
    }

    public GenericDraweeHierarchy getHierarchy() {
        return hierarchy;
    }

    public void setHierarchy(GenericDraweeHierarchy hierarchy) {
        this.hierarchy = hierarchy;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hierarchy != null) {
            for (Drawable overlay : hierarchy.getOverlays()) {
                overlay.setBounds(0, 0, getWidth(), getHeight());
                overlay.draw(canvas);
            }
        }
    }
}

// Stand-in for Fresco's GenericDraweeHierarchy (Fresco's image pipeline needs native code): holds the overlays
// that SimpleDraweeView draws over its image.
package com.facebook.drawee.generic;

import android.graphics.drawable.Drawable;

import java.util.List;

public class GenericDraweeHierarchy {
    private final List<Drawable> overlays;

    GenericDraweeHierarchy(List<Drawable> overlays) {
        this.overlays = overlays;
    }

    public List<Drawable> getOverlays() {
        return overlays;
    }
}

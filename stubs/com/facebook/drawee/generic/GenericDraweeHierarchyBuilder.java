// Stand-in for Fresco's GenericDraweeHierarchyBuilder (Fresco's image pipeline needs native code): keeps the
// overlays; the fade duration is accepted and ignored.
package com.facebook.drawee.generic;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class GenericDraweeHierarchyBuilder {
    private List<Drawable> overlays = new ArrayList<>();

    public GenericDraweeHierarchyBuilder(Resources resources) {
    }

    public GenericDraweeHierarchyBuilder setFadeDuration(int fadeDuration) {
        return this;
    }

    public GenericDraweeHierarchyBuilder setOverlays(List<Drawable> overlays) {
        this.overlays = overlays == null ? new ArrayList<Drawable>() : new ArrayList<>(overlays);
        return this;
    }

    public GenericDraweeHierarchy build() {
        return new GenericDraweeHierarchy(new ArrayList<>(overlays));
    }
}

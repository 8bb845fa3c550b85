package cc.garbelix.widgets;

/**
 * Resource holder for the widgets package: each constant aliases the generated cc.garbelix.R.
 */
public final class R2 {

    public static final class Styleable {
        public static final int[] swiperefresh = cc.garbelix.R.styleable.swiperefresh;
        public static final int swiperefresh_roateImage = cc.garbelix.R.styleable.swiperefresh_roateImage;
        public static final int swiperefresh_flipImage = cc.garbelix.R.styleable.swiperefresh_flipImage;
        public static final int swiperefresh_finishedImage = cc.garbelix.R.styleable.swiperefresh_finishedImage;
        public static final int swiperefresh_ptr = cc.garbelix.R.styleable.swiperefresh_ptr;
        public static final int swiperefresh_ptl = cc.garbelix.R.styleable.swiperefresh_ptl;
        public static final int swiperefresh_srlTextSize = cc.garbelix.R.styleable.swiperefresh_srlTextSize;
        public static final int swiperefresh_srlTextColor = cc.garbelix.R.styleable.swiperefresh_srlTextColor;
        public static final int swiperefresh_srlAnimationStyle = cc.garbelix.R.styleable.swiperefresh_srlAnimationStyle;
        public static final int swiperefresh_pullDownLabel = cc.garbelix.R.styleable.swiperefresh_pullDownLabel;
        public static final int swiperefresh_refreshingLabel = cc.garbelix.R.styleable.swiperefresh_refreshingLabel;
        public static final int swiperefresh_releaseDownLabel = cc.garbelix.R.styleable.swiperefresh_releaseDownLabel;
        public static final int swiperefresh_pullUpLabel = cc.garbelix.R.styleable.swiperefresh_pullUpLabel;
        public static final int swiperefresh_loadingLabel = cc.garbelix.R.styleable.swiperefresh_loadingLabel;
        public static final int swiperefresh_releaseUpLabel = cc.garbelix.R.styleable.swiperefresh_releaseUpLabel;

        public static final int[] PolygonTagView = cc.garbelix.R.styleable.PolygonTagView;
        public static final int PolygonTagView_maxTagRadius = cc.garbelix.R.styleable.PolygonTagView_maxTagRadius;
        public static final int PolygonTagView_textSize = cc.garbelix.R.styleable.PolygonTagView_textSize;
        public static final int PolygonTagView_textColor = cc.garbelix.R.styleable.PolygonTagView_textColor;

        public static final int[] AutoTextView = cc.garbelix.R.styleable.AutoTextView;
        public static final int AutoTextView_isChangeHeight = cc.garbelix.R.styleable.AutoTextView_isChangeHeight;
        public static final int AutoTextView_minTextViewSize = cc.garbelix.R.styleable.AutoTextView_minTextViewSize;
        public static final int AutoTextView_maxTextViewSize = cc.garbelix.R.styleable.AutoTextView_maxTextViewSize;
    }

    public static final class Drawable2 {
        public static final int default_ptr_flip = cc.garbelix.R.drawable.default_ptr_flip;
        public static final int default_ptr_rotate = cc.garbelix.R.drawable.default_ptr_rotate;
        public static final int ic_done = cc.garbelix.R.drawable.ic_done;
        public static final int iv_clear = cc.garbelix.R.drawable.iv_clear;
        public static final int loadfaild = cc.garbelix.R.drawable.loadfaild;
    }

    public static final class Layout {
        public static final int item_photo_camera_layout = cc.garbelix.R.layout.item_photo_camera_layout;
        public static final int item_photo_image_layout = cc.garbelix.R.layout.item_photo_image_layout;
    }

    public static final class Id {
        public static final int iv_image = cc.garbelix.R.id.iv_image;
        public static final int alpha_view = cc.garbelix.R.id.alpha_view;
        public static final int checkimages = cc.garbelix.R.id.checkimages;
        public static final int camera_lin = cc.garbelix.R.id.camera_lin;
    }
}

/*
 * Draws the header of a pull-to-refresh view: an icon beside a line of text, clipped to the header
 * bounds and placed according to the layout value. The owning view supplies its width, bounds and
 * text through setWidth, setBounds and update, and calls drawFrame from its own drawing.
 * startRefresh and finishRefresh switch between a spinning icon and the success image. While
 * refreshing, each drawFrame turns the icon 10 degrees further and schedules the next frame, so it
 * keeps animating until finishRefresh. Bitmaps are decoded on demand and cached, and after
 * recycleBitmaps the getters decode them again on next use.
 */
package cc.garbelix.widgets.refresh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.view.View;

import cc.garbelix.widgets.refresh.util.DensityUtil;

final class RefreshHeader {
    private final Paint paint = new Paint();
    private Context context;
    private View view;
    // 文字
    private String text;
    /**
     * One of STATE_IDLE, STATE_LOADING or STATE_SUCCESS; drawContent uses it to choose the success
     * image and the fixed arrow rotation.
     */
    private int state;
    private int layout;
    private Bitmap arrowBitmap;
    private Bitmap arrowBitmapFlipped;
    private Bitmap successBitmap;
    //刷新中的文字
    private String readyText;
    private boolean refreshing;
    //刷新中多次onDraw,需要每次不同的旋转角度
    private int rotation;
    private int textColor;
    private float textSize;
    /**
     * Fixed at construction and compared with the LAYOUT_ constants to decide which arrow resource
     * getArrowBitmap decodes and whether the arrow turns with pull height.
     */
    private int variant;

    //View实际宽度
    private int viewWidth;
    //左侧刷新的图片
    private int arrowResId;
    private int arrowFlippedResId;
    private int successResId;

    private int frameCounter;
    private Paint.FontMetrics fontMetrics;
    private String subText;
    private Rect bounds = new Rect();

    /**
     * The sizes below are converted from dp to pixels once, in the constructor, and reused on
     * every frame.
     */
    private float iconSize;
    private int iconGap;
    private float gap;
    private int vpadding;
    private float maxWidth;

    private final static int STATE_IDLE = 0;
    private final static int STATE_LOADING = 1;
    private final static int STATE_SUCCESS = 2;

    private final static int LAYOUT_CENTER = 0;
    private final static int LAYOUT_LEFT = LAYOUT_CENTER + 1;

    private final static int DEFAULT_MARGIN_DP = 13;

    private int textMargin;
    private Bitmap rotatedBitmap = null;
    private long hideStartTime;

    /**
     * variant is assigned before getArrowBitmap runs because that getter branches on it; both
     * bitmaps are decoded here so the first frame needs no decoding.
     */
    public RefreshHeader(View view, float textSize,
                        int textColor, int arrowResId,int arrowFlippedResId,int successResId, int variant,
                        Context context) {
        this.context = context;
        this.view = view;
        this.textSize = textSize;
        this.textColor = textColor;
        this.arrowResId = arrowResId;
        this.arrowFlippedResId = arrowFlippedResId;
        this.successResId = successResId;

        iconGap = DensityUtil.dpToPx(context, 13.0F);
        iconSize = DensityUtil.dpToPx(context, 22.0F);
        vpadding = DensityUtil.dpToPx(context, 10.0F);
        gap = DensityUtil.dpToPx(context, 19.0F);
        maxWidth = DensityUtil.dpToPx(context, 150.0F);
        textMargin = DensityUtil.dpToPx(context, 13.0F);

        this.variant = variant;
        getArrowBitmap();
        getSuccessBitmap();
    }

    /**
     * 更新配置
     *
     * @param text 显示的文字
     * @param subText 用于定位箭头的文字
     * @param layout 布局
     * @param state 文字箭头状态
     */
    void update(String text, String subText, int layout, int state) {
        this.text = text;
        this.subText = subText;
        this.layout = layout;
        this.state = state;
        // Only update requests a redraw; setState, setWidth and setReadyText take effect on the
        // next frame the view draws for other reasons.
        ViewCompat.postInvalidateOnAnimation(view);
    }

    void setState(int state) {
        this.state = state;
    }

    void setWidth(int width) {
        this.viewWidth = width;
    }

    /**
     * 刷新中显示的文字
     */
    void setReadyText(String readyText) {
        this.readyText = readyText;
    }

    boolean isAnimating() {
        return this.refreshing || this.hideStartTime > 0;
    }

    /**
     * 下拉刷新中
     */
    void startRefresh() {
        // Repeated calls are ignored, and rotation keeps its old value, so a restarted spin
        // continues from the last angle.
        if (refreshing) {
            return;
        }

        this.refreshing = true;
        view.postInvalidate();
    }

    /**
     * 刷新完成
     */
    void finishRefresh() {
        if (!refreshing) {
            return;
        }

        refreshing = false;
        // refreshing is now false, so drawFrame no longer replaces this text with readyText; the
        // next update call overwrites it.
        text = "刷新成功!";
        //当刷新完成后,置为加载成功,显示成功图
        state = RefreshHeader.STATE_SUCCESS;
        //重绘
        view.postInvalidate();

    }

    /**
     * 真正绘制
     */
    void drawFrame(Canvas canvas) {

        int h = bounds.height();
        // just clipping
        int saveCount = canvas.save();
        canvas.clipRect(bounds);

        // While refreshing, the text is forced to readyText and a new frame is always requested;
        // otherwise content is drawn only when the header has some visible height.
        if (refreshing || hideStartTime > 0) {
            if (!refreshing) {
                hideStartTime = 0;
                // The canvas is restored before the early return so the caller's save and restore
                // calls stay balanced.
                canvas.restoreToCount(saveCount);
                return;
            }
            text = readyText;
            drawContent(canvas, h);
            ViewCompat.postInvalidateOnAnimation(view);
        } else if (h > 0) {
            drawContent(canvas, h);
        }
        //恢复绘制状态
        canvas.restoreToCount(saveCount);

    }


    private void drawContent(Canvas canvas, int h) {
        paint.setAntiAlias(true);
        Bitmap arrow;

        if (state == RefreshHeader.STATE_SUCCESS) {
            //刷新成功显示成功图
            arrow = getSuccessBitmap();

        } else {   //显示箭头
            arrow = getArrowBitmap();
        }
        Matrix m = new Matrix();
        //重设坐标轴Matrix.setTranslate(参考坐标左边x,参考坐标左边y)
        m.setTranslate(arrow.getWidth() >> 1, arrow.getHeight() >> 1);
        //重设缩放
        m.postScale(iconSize / arrow.getWidth(), iconSize / arrow.getWidth());

        // A scaled but unrotated copy whose height anchors the layout, so the text does not move
        // as the rotated image's bounding box grows.
        Bitmap waterMark = Bitmap.createBitmap(arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), m, true);

        // rotate箭头
        if (refreshing) {
            //确保箭头刷新中不能一挂在一个角度
            m.postRotate((rotation % 360));
            //下次多旋转10度
            rotation += 10;
        } else if (variant == LAYOUT_CENTER) {
            if (state != RefreshHeader.STATE_SUCCESS) {
                //下拉过程中,箭头随高度旋转
                m.postRotate((h % 360));
            }
        } else if (layout == LAYOUT_CENTER) {
            //箭头旋转

            if (state == RefreshHeader.STATE_LOADING) {
                m.postRotate(180);//转180度
            } else if (state == RefreshHeader.STATE_IDLE) {
                //不旋转
            }

        } else if (layout == LAYOUT_LEFT) {

            if (state == RefreshHeader.STATE_IDLE) {
                m.postRotate(180);//转180
            }
        }

        // Built from the same matrix, so it carries both the scale and the rotation for this
        // frame.
        rotatedBitmap = Bitmap.createBitmap(arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), m, true);

        int waterMarkHeight = waterMark.getHeight();
        int arrowdWidth = rotatedBitmap.getWidth();
        int arrowHeight = rotatedBitmap.getHeight();
        int textHeight1 = DensityUtil.spToPx(textSize);


        paint.setTextSize(textSize);
        paint.setColor(textColor);

        if (layout == LAYOUT_CENTER) {
            //绘制图片
            int w = viewWidth >> 1;
            int realTextW = (int) paint.measureText(subText);
            canvas.drawBitmap(rotatedBitmap, (w - (realTextW >> 1) - iconGap - (arrowdWidth >> 1)),//屏幕中间偏移
                    ((waterMarkHeight >> 1) - (arrowHeight >> 1)) + (bounds.bottom - (waterMarkHeight >> 1)) - vpadding - (waterMarkHeight >> 1), paint);
            paint.setFakeBoldText(false);
            paint.setTextSize((int) (textSize * 1.8));
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(null);

            //绘制文字
            paint.setFakeBoldText(true);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            fontMetrics = paint.getFontMetrics();
            float destHeight = fontMetrics.descent;
            canvas.drawText(text, (viewWidth >> 1),
                    bounds.bottom - vpadding - (waterMarkHeight >> 1) + (textHeight1 >> 1) - destHeight, paint);

        } else {
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setFakeBoldText(false);
            paint.setTextSize((int) (textSize * 1.8));
            fontMetrics = paint.getFontMetrics();
            //上面文字的高度
            int arrowCenterDestHeight = (int) Math.ceil((fontMetrics.descent - fontMetrics.ascent));
            paint.setTextSize(textSize);
            paint.setFakeBoldText(true);
            paint.setTypeface(null);

            int realTextW = (int) paint.measureText(subText);
            // This places the icon's centre at top + arrowCenterDestHeight + waterMarkHeight/2 −
            // vpadding, which is the same centre line the text baseline below uses.
            float destPosition = bounds.top + arrowCenterDestHeight - (arrowHeight >> 1) + (waterMarkHeight >> 1) - vpadding;
            //箭头Y坐标 = 顶部 + 文字高度 - 旋转图高度/2 + 图片高度/2 - 上下间距

            canvas.drawBitmap(rotatedBitmap,
                    (viewWidth >> 1) - (realTextW >> 1) - iconGap - (arrowdWidth >> 1),
                    destPosition,
                    paint);
            //绘制底部文字
            fontMetrics = paint.getFontMetrics();
            int summaryHeight = (int) Math.ceil((fontMetrics.descent - fontMetrics.ascent));
            float sumayTextW = paint.measureText(text);
            // The text is aligned LEFT, so half its measured width is subtracted to centre it
            // horizontally.
            canvas.drawText(text, (viewWidth >> 1) - ((int) sumayTextW >> 1),
                    (waterMarkHeight >> 1) + (arrowCenterDestHeight + (bounds.top - vpadding)) + (summaryHeight >> 1)
                            - fontMetrics.descent, paint);

        }

    }


    /**
     * 设置下拉bound
     *
     * @param l left
     * @param t top
     * @param r right
     * @param b bottom
     */
    void setBounds(int l, int t, int r, int b) {

        // The existing Rect is mutated rather than replaced; drawFrame clips to it and reads its
        // height, top and bottom.
        bounds.left = l;
        bounds.top = t;
        bounds.right = r;
        bounds.bottom = b;
    }

    /**
     * 获取箭头图片
     */
    private Bitmap getArrowBitmap() {

        // The centre variant always uses one arrow. The left variant uses the normal arrow while
        // refreshing and the flipped arrow otherwise. Each is cached in its own field and decoded
        // again only if it is null or recycled.
        Bitmap arrowBitmap = null;
        if (variant == LAYOUT_CENTER) {

            if (this.arrowBitmap == null || this.arrowBitmap.isRecycled()) {
                this.arrowBitmap = BitmapFactory.decodeResource(view.getResources(), arrowResId);
            }

            arrowBitmap = this.arrowBitmap;
        } else if (variant == LAYOUT_LEFT) {

            if (refreshing) {
                if (this.arrowBitmap == null || this.arrowBitmap.isRecycled()) {
                    this.arrowBitmap = BitmapFactory.decodeResource(view.getResources(), arrowResId);
                }
                arrowBitmap = this.arrowBitmap;
            } else {
                if (arrowBitmapFlipped == null || arrowBitmapFlipped.isRecycled()) {
                    arrowBitmapFlipped = BitmapFactory.decodeResource(view.getResources(), arrowFlippedResId);
                }
                arrowBitmap = arrowBitmapFlipped;
            }
        }
        return arrowBitmap;
    }

    private Bitmap getSuccessBitmap() {

        if (successBitmap == null || successBitmap.isRecycled()) {
            successBitmap = BitmapFactory.decodeResource(view.getResources(), successResId);
        }

        return successBitmap;
    }

    /**
     * 释放图片
     */
    void recycleBitmaps() {

        // Fields are set to null after recycling so the getters decode fresh bitmaps if drawing
        // resumes.
        if (arrowBitmap != null && !arrowBitmap.isRecycled()) {
            arrowBitmap.recycle();
            arrowBitmap = null;
        }
        if (arrowBitmapFlipped != null && !arrowBitmapFlipped.isRecycled()) {
            arrowBitmapFlipped.recycle();
            arrowBitmapFlipped = null;
        }

        if (successBitmap != null && !successBitmap.isRecycled()) {
            successBitmap.recycle();
            successBitmap = null;
        }

        if (rotatedBitmap != null && !rotatedBitmap.isRecycled()) {
            rotatedBitmap.recycle();
            rotatedBitmap = null;
        }
    }


}

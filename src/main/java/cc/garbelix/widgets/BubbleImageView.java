/*
 * Draws an image clipped to a speech-bubble outline: a rounded rectangle with a triangular arrow
 * on its left or right side. Each way of setting an image stores a Bitmap, and updateShader wraps
 * it in a BitmapShader on a fresh Paint, with updateMatrix scaling it to cover the whole view and
 * centering it. onSizeChanged repeats that step so the scaling follows the current size. onDraw
 * builds the bubble Path inside the padded area and fills it with that Paint, so only the part of
 * the image inside the outline shows.
 */
package cc.garbelix.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

public class BubbleImageView extends ImageView {
	private static final int LOCATION_LEFT = 0;
	private static final int LOCATION_RIGHT = 1;
	
	/**
	 * ARGB_8888 keeps an alpha channel, so drawables rendered by toBitmap keep their transparency.
	 */
	private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
	
	/**
	 * Last image the setters produced; while it is null updateShader returns at once.
	 */
	private Bitmap bitmap;
	private BitmapShader shader;
	/**
	 * Created only in updateShader; onDraw draws nothing while it is null, that is before any
	 * image has become a bitmap.
	 */
	private Paint paint;
	
	/**
	 * Scale-and-translate mapping from bitmap pixels to view pixels, rebuilt by updateMatrix each
	 * time the shader is rebuilt.
	 */
	private Matrix matrix;
	private Rect bounds;
	
	/**
	 * Bitmap size cached by updateShader for the cover-scale arithmetic in updateMatrix.
	 */
	private int imageWidth;
	private int imageHeight;
	// 气泡圆角的半径；
	private int bubbleAngle = dpToPx(10);
	// 箭头位置的上边距；
	private int arrowTop = dpToPx(40);
	// 箭头宽度；
	private int arrowWidth = dpToPx(20);
	// 箭头高度；
	private int arrowHeight = dpToPx(20);
	// 箭头垂直偏移量（向上为正值，向下为负值）；
	private int arrowOffset = 0;
	// 箭头位置（左边/右边）
	private int arrowLocation = LOCATION_LEFT;
	
	public BubbleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initAttributes(attrs);
	}

	public BubbleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initAttributes(attrs);
	}

	public BubbleImageView(Context context) {
		super(context);
		
		initAttributes(null);
	}
	
	private void initAttributes(AttributeSet attrs) {
		// Without XML attributes, as from the one-argument constructor, the dp defaults on the
		// fields stay.
		if(attrs == null) return;
		
		TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.BubbleImageView);
		// getDimension resolves any unit to pixels as a float and the cast drops the fraction; the
		// current field value is the fallback, so an attribute left out keeps its default.
		bubbleAngle = (int) array.getDimension(R.styleable.BubbleImageView_bubble_angle, bubbleAngle);
		arrowHeight = (int) array.getDimension(R.styleable.BubbleImageView_bubble_arrowHeight, arrowHeight);
		arrowOffset = (int) array.getDimension(R.styleable.BubbleImageView_bubble_arrowOffset, arrowOffset);
		arrowTop = (int) array.getDimension(R.styleable.BubbleImageView_bubble_arrowTop, arrowTop);
		arrowWidth = (int) array.getDimension(R.styleable.BubbleImageView_bubble_arrowWidth, arrowWidth);
		// 0 selects the left arrow; onDraw treats any other value as right.
		arrowLocation = array.getInt(R.styleable.BubbleImageView_bubble_arrowLocation, arrowLocation);
		array.recycle();
	}
	
	/**
	 * ImageView's own drawing is not called, so scaleType has no effect; the view shows only the
	 * shader-filled bubble.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if(getDrawable() != null && paint != null) {
			// The bubble area is the view's local size minus padding. Example: a 300x200 view with
			// 10 px padding on every side gives (10,10)-(290,190).
			RectF rectF = new RectF(getPaddingLeft(), getPaddingTop(), getRight()-getLeft()-getPaddingRight(), getBottom()-getTop()-getPaddingBottom());
			// A new Path each frame, since both builders only append to the path they are given.
			Path path = new Path();
			if(arrowLocation == LOCATION_LEFT) {
	    		buildLeftArrowPath(rectF, path);
	    	} else {
	    		buildRightArrowPath(rectF, path);
	    	}
			canvas.drawPath(path, paint);
		}
	}
	
	/**
	 * Traces clockwise: the top-right corner inset by arrowWidth, down the body's right edge to
	 * the arrow, out to the tip at the full right edge and back, then the bottom-right,
	 * bottom-left and top-left corners. Each arc box is 2*bubbleAngle square, so bubbleAngle is
	 * the corner radius; arcTo adds a straight line from the current point to the arc start.
	 */
	public void buildRightArrowPath(RectF rectF, Path path) {
    	path.moveTo(bubbleAngle, rectF.top);
        path.lineTo(rectF.width(), rectF.top);
        // Start 270 with sweep 90 is the top-right quarter; below, 0 is bottom-right, 90
        // bottom-left and 180 top-left.
        path.arcTo(new RectF(rectF.right-2*bubbleAngle-arrowWidth, rectF.top, rectF.right-arrowWidth, rectF.top+2*bubbleAngle), 270, 90f);
        path.lineTo(rectF.right-arrowWidth, arrowTop);
        // Tip y is arrowTop - arrowOffset in view coordinates, not shifted by padding. With
        // arrowTop 40, arrowHeight 20 and offset 0 the base runs from 40 to 60 and the tip is
        // level with its top end; an offset of 10 lifts the tip to 30.
        path.lineTo(rectF.right, arrowTop-arrowOffset);
        path.lineTo(rectF.right-arrowWidth, arrowTop+arrowHeight);
        path.lineTo(rectF.right-arrowWidth, rectF.height()-bubbleAngle);
        path.arcTo(new RectF(rectF.right-2*bubbleAngle-arrowWidth, rectF.bottom-2*bubbleAngle, rectF.right-arrowWidth, rectF.bottom), 0, 90f);
        path.lineTo(rectF.left, rectF.bottom);
        path.arcTo(new RectF(rectF.left, rectF.bottom-2*bubbleAngle, rectF.left+2*bubbleAngle, rectF.bottom), 90f, 90f);
        path.lineTo(rectF.left, rectF.top);
        path.arcTo(new RectF(rectF.left, rectF.top, rectF.left+2*bubbleAngle, rectF.top+2*bubbleAngle), 180f, 90f);
        path.close();
	}
	
	/**
	 * Mirror of the right version: the body starts arrowWidth in from the left and the tip sits at
	 * rectF.left; going clockwise up the left side, the base's lower end (arrowTop+arrowHeight)
	 * comes before the tip.
	 */
	public void buildLeftArrowPath(RectF rectF, Path path) {
		path.moveTo(bubbleAngle+arrowWidth, rectF.top);
        path.lineTo(rectF.width(), rectF.top);
        path.arcTo(new RectF(rectF.right-2*bubbleAngle, rectF.top, rectF.right, rectF.top+2*bubbleAngle), 270, 90f);
        path.lineTo(rectF.right, rectF.top);
        path.arcTo(new RectF(rectF.right-2*bubbleAngle, rectF.bottom-2*bubbleAngle, rectF.right, rectF.bottom), 0, 90f);
        path.lineTo(rectF.left+arrowWidth, rectF.bottom);
        path.arcTo(new RectF(rectF.left+arrowWidth, rectF.bottom-2*bubbleAngle, rectF.left+2*bubbleAngle+arrowWidth, rectF.bottom), 90f, 90f);
        path.lineTo(rectF.left+arrowWidth, arrowTop+arrowHeight);
        path.lineTo(rectF.left, arrowTop-arrowOffset);
        path.lineTo(rectF.left+arrowWidth, arrowTop);
        path.lineTo(rectF.left+arrowWidth, rectF.top);
        path.arcTo(new RectF(rectF.left+arrowWidth, rectF.top, rectF.left+2*bubbleAngle+arrowWidth, rectF.top+2*bubbleAngle), 180f, 90f);
        path.close();
	}
	
	/**
	 * The cover scale depends on the view size; an image set before the first layout was scaled
	 * against zero-size bounds, giving scale 0, until this runs.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateShader();
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
	    super.setImageBitmap(bm);
	    bitmap = bm;
	    updateShader();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
	    super.setImageDrawable(drawable);
	    // Converted after super so the shader matches the drawable ImageView now holds.
	    bitmap = toBitmap(drawable);
	    updateShader();
	}

	@Override
	public void setImageResource(int resId) {
	    super.setImageResource(resId);
	    // super resolves the resource into a drawable, which getDrawable then returns for
	    // conversion.
	    bitmap = toBitmap(getDrawable());
	    updateShader();
	}
	
	/**
     * Convert Drawable to Bitmap.
     */
	private Bitmap toBitmap(Drawable drawable) {
	    Bitmap bitmap = null;
	
	    if (drawable != null) {
	        // A BitmapDrawable's own bitmap is reused without drawing.
	        if (drawable instanceof BitmapDrawable) {
	            bitmap = ((BitmapDrawable) drawable).getBitmap();
	        } else {
	            // On OutOfMemoryError the result stays null, so updateShader returns early and the
	            // previous paint stays in use.
	            try {
	                Bitmap drawn;
	                // A ColorDrawable is one color, so one pixel is enough; the shader's scaling
	                // and CLAMP edges spread it over the view.
	                if (drawable instanceof ColorDrawable) {
	                    drawn = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
	                } else {
	                    // Drawables without an intrinsic size report -1, and max(1, ...) turns
	                    // that into a 1-pixel side so createBitmap gets a valid size.
	                    drawn = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), BITMAP_CONFIG);
	                }
	
	                Canvas canvas = new Canvas(drawn);
	                // Bounds match the bitmap so draw fills exactly the new bitmap.
	                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	                drawable.draw(canvas);
	                bitmap = drawn;
	            } catch (OutOfMemoryError e) {
	            }
	        }
	    }
	
	    return bitmap;
	}
	
	/**
	 * Order matters: the size fields must be set and the new shader made before updateMatrix reads
	 * them and sets its matrix on that shader.
	 */
	private void updateShader() {
	    if (bitmap == null) {
	        return;
	    }

	    // Create bitmap shader
	    shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
	
	    // Create Paint object
	    paint = new Paint();
	    paint.setAntiAlias(true);
	    paint.setShader(shader);
	
	    // Save bitmap width/height
	    imageHeight = bitmap.getHeight();
	    imageWidth = bitmap.getWidth();
	
	    // Update matrix
	    updateMatrix();
	
	    invalidate();
	}
	
	/**
	 * Center-crop: one factor scales the image to cover the whole view, and the overflowing axis
	 * is centered.
	 */
	private void updateMatrix() {
	    this.matrix = new Matrix();
	    matrix.set(null);
	
	    bounds = new Rect(0, 0, getRight() - getLeft(), getBottom() - getTop());
	
	    float dx = 0;
	    float dy = 0;
	    float scale;
	
	    // Compares aspect ratios by cross-multiplying: true when the image is relatively wider
	    // than the view. Example: a 200x100 image in a 100x100 view gives 20000 > 10000, so scale
	    // = 100/100 = 1 and dx = (100 - 200)/2 = -50, cutting 50 px from each side.
	    if ((imageWidth * bounds.height()) > (bounds.width() * imageHeight)) {
	        scale = (float) bounds.height() / (float) imageHeight;
	        dx = (bounds.width() - imageWidth * scale) * 0.5f;
	    } else {
	        // Otherwise width decides: a 100x200 image in the same view gives scale 1 and dy =
	        // -50.
	        scale = (float) bounds.width() / (float) imageWidth;
	        dy = (bounds.height() - imageHeight * scale) * 0.5f;
	    }
	
	    matrix.setScale(scale, scale);
	    // Adding 0.5 then casting truncates toward zero, so a positive offset rounds to the
	    // nearest pixel while -50 becomes -49.
	    matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
	
	    shader.setLocalMatrix(matrix);
	}
    
    /**
     * Uses the display density of this view's context; it runs from field initializers, after the
     * ImageView constructor has set the context.
     */
    private int dpToPx(int dp) {
	    return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
	            dp, getContext().getResources().getDisplayMetrics());
    }
}

/*
 * Draws five colored circles, each labeled with a tag string, at fixed spots around the view, and
 * fades one highlighted circle out and back in over and over. The constructor reads radius, text
 * size and color from attributes, builds five radii, and fills indexOrder, which maps each
 * position to a color and a radius. onMeasure takes the spec sizes and computes the five centers
 * that onDraw paints. init() posts the first fade; from then on loopListener restarts
 * fadeAnimation at each end, and each animation step sets tagAlpha and invalidates, so the redraw
 * applies the new alpha to the circle at highlightIndex.
 */
package cc.garbelix.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import cc.garbelix.widgets.refresh.util.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PolygonTagView extends View{
	private static final int DEFAULT_SIDES=3;
	private static final float DEFAULT_MAX_RADIUS=30;
	private static final float DEFAULT_TEXT_SIZE=12;
	private static final int DEFAULT_TEXT_COLOR=0xffffffff;
	/**
	 * Drawing reads indexes 0 to 4 of points, tags, colors, radii and indexOrder, so each must
	 * hold at least this many entries.
	 */
	private static final int TAG_COUNT=5;
	
	private int viewWidth=-1;
	private int viewHeight=-1;
	
	private Map<Integer,TagInfo> tagStates=new HashMap<Integer, TagInfo>();
	
	private float maxRadius=-1;
	private float textSize=-1;
	private int[] colors;
	private float radii[];
	private int textColor=-1;
	private Paint shapePaint;
	private Paint textPaint;
	private Canvas lockedCanvas;
	List<Point> points;
	private List<String> tags;
	private List<String> tagLabels;
	private int indexOrder[];
	/**
	 * A position index, 0 to 4, not a color index; only the circle drawn at this position gets
	 * tagAlpha.
	 */
	private int highlightIndex=4;

	private float textWidth;

	private float textHeight;
	private SurfaceHolder surfaceHolder;
	private Thread animationThread;

	public PolygonTagView(Context context) {
		this(context,null);
	}
	
	public PolygonTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a=context.obtainStyledAttributes(attrs,R.styleable.PolygonTagView);
		
		maxRadius=a.getDimension(R.styleable.PolygonTagView_maxTagRadius,DensityUtil.dpToPx(context, DEFAULT_MAX_RADIUS));
		textSize=a.getDimension(R.styleable.PolygonTagView_textSize, DensityUtil.spToPx(context, DEFAULT_TEXT_SIZE));
		textColor=a.getColor(R.styleable.PolygonTagView_textColor, DEFAULT_TEXT_COLOR);
		a.recycle();
		
		colors=new int[]{-3629576,-551231,-551274,-6837769,-541290};
    	radii = new float[TAG_COUNT];
    	for(int index = 0; index < TAG_COUNT; index++) {
    		// Radii shrink by 3 px per index; for example, a maxRadius of 90 px gives 90, 87, 84,
    		// 81, 78.
    		radii[index] = maxRadius - index *3 ;
    	}

		shapePaint=new Paint();
		shapePaint.setAntiAlias(true);
		
		textPaint=new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);

		Paint.FontMetrics fm=textPaint.getFontMetrics();
		// textHeight is the full font height; drawTag moves the baseline a quarter of it below the
		// center to place the label near the middle of the circle.
		textHeight= (int) Math.ceil(fm.descent - fm.ascent);

		tags=new ArrayList<String>();
		tags.add("\u6e38\u620f");
		tags.add("\u5065\u5eb7");
		tags.add("\u519b\u4e8b");
		tags.add("\u65f6\u5c1a");
		tags.add("\u8d22\u7ecf");

		indexOrder=new int[TAG_COUNT];
		Set<String> indexSet=new HashSet<String>();
		// With min 0, max 5 and n 5, the set ends up holding each of 0 to 4 once, and indexOrder
		// takes them in the set's iteration order.
		pickUniqueRandom(0, TAG_COUNT, TAG_COUNT, indexSet);
		int i=0;
		for(String index:indexSet){
			indexOrder[i++]=Integer.parseInt(index);
		}
		points=new ArrayList<Point>();
	}
	
	/**
	 * No-op listener, so subclasses override only the callbacks they need.
	 */
	class EmptyAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {
			
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		
			
		}
		
	}

	private int tagAlpha=255;
	boolean fadingOut=true;

	private Runnable animationRunner=new Runnable() {
		@Override
		public void run() {
			startFadeAnimation();
		}
	};


	private Animation fadeAnimation = new Animation(){

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Example: at interpolatedTime 0.25, fading out gives (int)(255 * 0.75) = 191 and
			// fading in gives (int)(255 * 0.25) = 63.
			if(fadingOut)
				tagAlpha= (int) (255f*(1-interpolatedTime));
			else
				tagAlpha= (int) (255f*(interpolatedTime));

			invalidate();
		}
	};

	// alternates fade-out and fade-in; picks a new highlighted tag after each fade-in
	private final Animation.AnimationListener loopListener = new EmptyAnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			// One cycle is a fade-out then a fade-in of the same circle; only after the fade-in
			// ends does the highlight move, so the switch happens while alpha is back at 255.
			if(fadingOut){
				fadingOut=false;
			}else{
				fadingOut=true;
				pickNewHighlight();
			}
			// Each end starts the next fade, so the loop runs until the view clears its animation.
			startFadeAnimation();
		}
	};

	private void drawFrame() {
		try{
			lockedCanvas=surfaceHolder.lockCanvas();
			if(lockedCanvas!=null) {
				lockedCanvas.drawColor(0xffffffff);
				for(int i=0;i<TAG_COUNT;i++){
					Point point=points.get(i);
					drawTag(lockedCanvas,point, i);
				}
			}
		}catch(Exception e){
			return;
		}finally{
			if(lockedCanvas!=null){
				surfaceHolder.unlockCanvasAndPost(lockedCanvas);
			}
		}
	}

	private void drawTag(Canvas c,Point point, int i) {
		// The reset clears any alpha set for the previous highlighted circle, which would
		// otherwise carry over to every circle drawn after it.
		shapePaint.reset();
		shapePaint.setAntiAlias(true);
		shapePaint.setColor(colors[indexOrder[i]]);
		if(i==highlightIndex){
			shapePaint.setAlpha(tagAlpha);
		}
		c.drawCircle(point.x, point.y, radii[indexOrder[i]], shapePaint);
		// The label is chosen by position i, while color and radius come from indexOrder[i]; half
		// the measured width is subtracted from x to center the text.
		textWidth=textPaint.measureText(tags.get(i), 0, tags.get(i).length());
		c.drawText(tags.get(i), point.x-textWidth/2, point.y+textHeight/4, textPaint);
	}

	/**
	 * drawTag reads entries 0 to 4, so the new list needs at least five strings.
	 */
	public void setTags(List<String> tags){
		this.tags=tags;
		invalidate();
	}
	
	// adds n distinct random numbers in [min, max) to the set
    private void pickUniqueRandom(int min, int max, int n, Set<String> set) {
        int added = 0;
        if (n > (max - min + 1) || max < min) {
             return;
        }
        for (int i = 0; i < n; i++) {
            // Math.random() is in [0, 1), so num is in [min, max).
            int num = (int) (Math.random() * (max - min)) + min;
            if (set.add(String.valueOf(num))) {
                added++;
            }
        }
        // Duplicates fall short of n, so the call repeats for the shortfall; for example, a draw
        // of 0, 3, 3, 1, 4 adds four values, and the next call asks for one more until 2 appears.
        if (added < n) {
             pickUniqueRandom(min, max, n - added, set);
        }
     }
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(0xffffffff);
		// A positive viewWidth means onMeasure has run and points holds the five centers.
		if(viewWidth>0){
			for(int i=0;i<TAG_COUNT;i++){
				Point point=points.get(i);
				drawTag(canvas,point, i);
			}
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Spec sizes are used whatever the mode, so wrap_content is given the parent's offered
		// size.
		viewHeight=MeasureSpec.getSize(heightMeasureSpec);
		viewWidth=MeasureSpec.getSize(widthMeasureSpec);
		Log.d("pv", "height: "+viewHeight);
		Log.d("pv", "width: "+viewWidth);
		setMeasuredDimension(viewWidth, viewHeight);
		Log.d("pv", "height: "+viewHeight);
		Log.d("pv", "width: "+viewWidth);
		
		// Example: width 400, height 500 and maxRadius 60 give centers (100,60), (300,60),
		// (340,300), (200,440) and (60,300); height/5 is computed first in integer math.
		points.clear();
		Point point=new Point();
		point.set(viewWidth>>2,(int) maxRadius);
		points.add(point);
		point=new Point();
		point.set((viewWidth>>2)*3,(int) maxRadius);
		points.add(point);
		point=new Point();
		point.set((int)(viewWidth-maxRadius),viewHeight/5*3);
		points.add(point);
		point=new Point();
		point.set(viewWidth>>1,(int)(viewHeight-maxRadius));
		points.add(point);
		point=new Point();
		point.set((int)maxRadius,viewHeight/5*3);
		points.add(point);
		invalidate();
	}

	final void pickNewHighlight() {
		// Draws 0 to 4 and retries until the result differs from the current highlight, so the
		// highlight always moves to another circle.
		int i= (int) (Math.random()*5);
		if(i==highlightIndex)
			pickNewHighlight();
		else
			highlightIndex=i;
	}

	private class TagInfo{
		private int colorIndex;
		private int tagIndex;

		private long timestamp;

		public TagInfo(int colorIndex, int tagIndex) {
			super();
			this.colorIndex = colorIndex;
			this.tagIndex = tagIndex;

		}

		public int getColorIndex() {
			return colorIndex;
		}

		public void setColorIndex(int colorIndex) {
			this.colorIndex = colorIndex;
		}

		public int getTagIndex() {
			return tagIndex;
		}

		public void setTagIndex(int tagIndex) {
			this.tagIndex = tagIndex;
		}

		public long getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}
	}

	/** Starts the highlight's fade loop once the view is attached. */
	public void init() {
		post(animationRunner);
	}

	public void startFadeAnimation() {
		// reset lets the same Animation object run again, and the listener and 1000 ms duration
		// are applied before each start.
		fadeAnimation.reset();
		fadeAnimation.setAnimationListener(loopListener);
		fadeAnimation.setDuration(1000);
		startAnimation(fadeAnimation);
	}

}

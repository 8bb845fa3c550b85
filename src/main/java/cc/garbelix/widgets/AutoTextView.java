package cc.garbelix.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView which can resize text to fit its width and can change its height
 * if needed.
 */
public class AutoTextView extends TextView {
	private float minTextSize;
	private float configMinTextSize, configMaxTextSize;
	private int lastWidth = 0, viewWidth = 0, viewHeight = 0;
	private float currentTextSize;
	private boolean changeHeight;
	private AutoSizeListener autoSizeListener;
	private View autoSizeView;

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoTextView);
		changeHeight = a.getBoolean(R.styleable.AutoTextView_isChangeHeight, false);
		// The defaults 14 and 30 are used as raw pixels and are not scaled by density.
		configMinTextSize = a.getDimension(R.styleable.AutoTextView_minTextViewSize, 14f);
		configMaxTextSize = a.getDimension(R.styleable.AutoTextView_maxTextViewSize, 30f);
		a.recycle();

		initTextSizes();
	}

	/**
	 * Returns whether the textview can change its height when the text is too
	 * large, default value is false
	 */
	public boolean isChangeHeight() {
		return changeHeight;
	}

	public void setChangeHeight(boolean changeHeight) {
		this.changeHeight = changeHeight;
	}

	public interface AutoSizeListener {
		/**
		 * Callback to judge whether the view can be auto-sized
		 * 
		 * @param view
		 * @return
		 */
		public boolean canAutoSize(View view);

		/**
		 * Called when auto-size is done
		 * 
		 * @param sourceText
		 *            The original text
		 */
		public void onTextAutoSized(View view, String sourceText);
	}

	/**
	 * Set an auto-size listener which can control the action of auto-sized
	 * 
	 * @param l
	 *            The callback when the {@link AutoTextView auto size method} is
	 *            called
	 * @param view
	 *            The target TextView to do the auto-sized
	 */
	public void setAutoSizeListener(AutoSizeListener l, View view) {
		// The view is what gets passed to both listener callbacks, and it may differ from this
		// view.
		autoSizeListener = l;
		autoSizeView = view;
	}

	private void initTextSizes() {
		// Example: a 12px text size with the defaults (min 14, max 30) starts fitting from 30px.
		currentTextSize = getTextSize();
		// fall back to the configured max size when the text size is at or below the configured min
		if (currentTextSize <= configMinTextSize)
			currentTextSize = configMaxTextSize;
		minTextSize = configMinTextSize;
	}

	private void autoFitText(String text, int viewWidth, int lastWidth) {
		// don't do anything if the listener refuses auto-sizing
		if (autoSizeListener != null && !autoSizeListener.canAutoSize(autoSizeView))
			return;

		if (viewWidth > 0) {
			int availableWidth = viewWidth - this.getPaddingLeft() - this.getPaddingRight();
			float trySize = getPaint().getTextSize();

			boolean doSetText = false;
			// Sizes are only ever reduced in autoFitText and never grown back.
			getPaint().setTextSize(currentTextSize);
			if (currentTextSize > minTextSize && getPaint().measureText(text) > availableWidth) {
				// 当前尺寸过大了
				if (lastWidth < viewWidth)
					trySize = currentTextSize;
				// If the view got wider since the last draw, shrinking restarts from
				// currentTextSize. Otherwise it continues from the paint's previous size.
				getPaint().setTextSize(trySize);
				// shrink step by step until the text fits or the min size is reached
				while (trySize > minTextSize && getPaint().measureText(text) > availableWidth) {
					doSetText = true;
					// Text shrinks in 1px steps and is clamped so it never goes below the minimum.
					// With min 14, 14.5 becomes 13.5 and is then clamped to 14.
					trySize -= 1;
					if (trySize <= minTextSize) {
						trySize = minTextSize;
						getPaint().setTextSize(trySize);
						break;
					}
					getPaint().setTextSize(trySize);
				}
				// The listener is told only when at least one shrink step ran.
				if (doSetText && autoSizeListener != null)
					autoSizeListener.onTextAutoSized(autoSizeView, text);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// lastWidth keeps the width of the previous draw
		viewWidth = this.getWidth();
		// On the first draw lastWidth takes the current width, so the first fit is not treated as
		// a widening.
		if (lastWidth == 0)
			lastWidth = viewWidth;

		if (getWidth() > 0) {
			viewHeight = getHeight();
			autoFitText(getText().toString(), viewWidth, lastWidth);
			super.onDraw(canvas);
			lastWidth = viewWidth;
		} else {
			// draw first, then read the size again and fit the text
			super.onDraw(canvas);
			viewHeight = getHeight();
			viewWidth = this.getWidth();
			autoFitText(getText().toString(), viewWidth, lastWidth);
			lastWidth = viewWidth;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Once a draw has recorded a size, the height stays at the last drawn height unless
		// changeHeight is set, so shrinking text does not resize the view.
		if (!changeHeight && viewHeight > 0 && viewWidth > 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// 不重新测量高度
			setMeasuredDimension(getMeasuredWidth(), viewHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}

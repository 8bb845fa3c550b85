/*
 * Paints 27 index labels in equal horizontal bands and maps touch positions back to a band.
 * dispatchTouchEvent turns the y coordinate into an index, stores it in choose, tells the listener
 * and overlay only when the index changes, and clears everything on lift or cancel; onDraw then
 * highlights the chosen label.
 */
package cc.garbelix.widget.sortList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical A-Z and "#" index. Touching or sliding over it reports the letter under the finger and
 * shows it in the overlay TextView (setTextView) until the finger lifts.
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchingLetterChangedListener listener;
	private TextView overlay;
	/**
	 * -1 means no label is chosen; any other value is an index into LETTERS.
	 */
	private int choose = -1;

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextView(TextView overlay) {
		this.overlay = overlay;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cellHeight = (float) getHeight() / LETTERS.length;
		// Text is 80% of a band's height but capped at 12sp, so a tall bar does not grow oversized
		// letters.
		paint.setTextSize(Math.min(cellHeight * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? 0xFFFF5C8A : Color.GRAY);
			paint.setFakeBoldText(i == choose);
			// Centres each label in its band: band top plus half its height, adjusted by half of
			// ascent plus descent.
			float y = cellHeight * i + cellHeight / 2 - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Scales y to a band, e.g. on a 540px bar y=110 gives 110/540*27 = 5.5, cut to 5, the
		// letter F; below the bar the index reaches 27 or more and is skipped further down.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (overlay != null) {
				overlay.setVisibility(View.INVISIBLE);
			}
			invalidate();
			// Every event is consumed, including the first down, so the bar keeps receiving the
			// rest of the gesture.
			return true;
		}
		// Moves within the same band report nothing, so the listener fires once per band entered.
		if (index != choose && index >= 0 && index < LETTERS.length) {
			choose = index;
			if (listener != null) {
				listener.onTouchingLetterChanged(LETTERS[index]);
			}
			if (overlay != null) {
				overlay.setText(LETTERS[index]);
				overlay.setVisibility(View.VISIBLE);
			}
			invalidate();
		}
		return true;
	}
}

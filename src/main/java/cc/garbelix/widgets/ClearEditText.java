/*
 * EditText that shows a clear icon in its right compound drawable slot while it has focus and
 * holds text, and empties the text when a touch ends over that icon. It registers itself as its
 * own focus and text listener; both callbacks call setClearIconVisible, which shows or hides the
 * icon by putting clearDrawable or null in the right slot. The other three drawable slots are kept
 * as they are.
 */
package cc.garbelix.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {
	private Drawable clearDrawable;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		// A right drawable set in XML is used if present, otherwise the default resource; bounds
		// must be set because setCompoundDrawables draws with the drawable's own bounds and does
		// not apply intrinsic size.
		clearDrawable = getCompoundDrawables()[2];
		if(clearDrawable == null)
			clearDrawable = getResources().getDrawable(R.drawable.iv_clear);
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	/**
	 * Clears the text when the clear icon is tapped.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_UP) {
			// The right slot is non-null only while the icon is visible, so a tap in that area
			// does nothing when the icon is hidden.
			if(getCompoundDrawables()[2] != null) {
                // The hit zone is the horizontal strip from where the total right padding starts,
                // which includes the drawable, to the inner edge of the plain right padding, so it
                // covers the icon's width; the touch's y position is not checked.
                boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight()) && (event.getX() < ((getWidth() - getPaddingRight())));
                if (touchable) {
					this.setText("");
                }
            }
		}
		// The event still goes to EditText, so cursor placement and focus behave as usual after a
		// clear.
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus) {
			// Regaining focus shows the icon only when there is text to clear.
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}
	
	public void setClearIconVisible(boolean visible) {
		Drawable right = visible ? clearDrawable : null;
		setCompoundDrawables(getCompoundDrawables()[0], 
				getCompoundDrawables()[1],
				right,
				getCompoundDrawables()[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		// Text changed while unfocused, such as by setText from code, leaves the icon hidden.
		if(isFocused()) {
			setClearIconVisible(getText().length() > 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void afterTextChanged(Editable s) {}
}

/*
 * GridView that, when its layout height is wrap_content, measures with an AT_MOST spec of a very
 * large size so it takes the full height of all its rows, which lets it sit inside a scrolling
 * parent without an inner scroll.
 */
package cc.garbelix.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A GridView that measures its full content height when its layout height is
 * wrap_content.
 */
public class RealHeightGridView extends GridView {

	public RealHeightGridView(Context context) {
		super(context);
	}

	public RealHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RealHeightGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
    	int expandSpec=heightMeasureSpec;
    	// Other heights, such as match_parent or a fixed size, pass the parent's spec through
    	// unchanged; layout params must already be set.
    	if(getLayoutParams().height==LayoutParams.WRAP_CONTENT){
    		// MAX_VALUE >> 2 fits the size into the 30 bits a MeasureSpec keeps for size, since
    		// the top two bits hold the mode.
    		expandSpec = MeasureSpec.makeMeasureSpec(
               		    Integer.MAX_VALUE>> 2, MeasureSpec.AT_MOST);
    	}
        super.onMeasure(widthMeasureSpec, expandSpec);  
    }  

}

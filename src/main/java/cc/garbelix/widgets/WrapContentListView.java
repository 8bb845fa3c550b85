/*
 * ListView that ignores the parent's height limit and measures as tall as all its items.
 */
package cc.garbelix.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 该类用于解决 {@link android.widget.ListView} 和 {@link android.widget.ScrollView} 联用的时候，ListView 不能正确显示的问题。
 * 
 * 在 XML 中使用该类代替 ListView 即可。
 */
public class WrapContentListView extends ListView {
	
	public WrapContentListView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
	
	public WrapContentListView(Context pContext) {
	    super(pContext);
	}
	
	public WrapContentListView(Context pContext, AttributeSet pAttrs, int pDefStyle) {
	    super(pContext, pAttrs, pDefStyle);
	}
	
	@Override
	public void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
	    // MeasureSpec keeps its mode in the top two bits, so MAX_VALUE >> 2 is the largest size it
	    // holds; AT_MOST with it lets the list take its full content height.
	    pHeightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
	    super.onMeasure(pWidthMeasureSpec, pHeightMeasureSpec);
	}	
}

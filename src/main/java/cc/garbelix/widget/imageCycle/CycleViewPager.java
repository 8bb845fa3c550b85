/*
 * A ViewPager that wraps whatever adapter it is given in one with an extra page at each end, so
 * scrolling past the last item shows the first and scrolling before the first shows the last.
 * setAdapter installs the wrapper and starts on the first real item. The listener wrapper forwards
 * every callback, and when a scroll settles on an end page it jumps without animation to the
 * matching real page. Both inner classes read the shared loopAdapter, so the count they compare
 * against always follows the wrapped adapter.
 */
package cc.garbelix.widget.imageCycle;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class CycleViewPager extends ViewPager {

	private LoopPagerAdapter loopAdapter;
	
	public CycleViewPager(Context context) {
		super(context);
		// install the looping listener even when no external listener is set
		setOnPageChangeListener(null);
	}
	
	public CycleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// install the looping listener even when no external listener is set
		setOnPageChangeListener(null);
	}
	
	@Override
	public void setAdapter(PagerAdapter adapter) {
		// A null adapter fails here, because the wrapper's constructor registers an observer on
		// it.
		loopAdapter = new LoopPagerAdapter(adapter);
		super.setAdapter(loopAdapter);
		// Page 1 is the wrapped adapter's item 0, and page 0 is the copy of its last item.
		setCurrentItem(1);
	}
	
	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		// Each call replaces the previous wrapper, and the external listener may be null because
		// the wrapper checks it before forwarding. The end-page jumps therefore still happen when
		// no listener is set.
		super.setOnPageChangeListener(new LoopPageChangeListener(listener));
	}
	
	private class LoopPagerAdapter extends PagerAdapter {
		
		private PagerAdapter wrappedAdapter;
		
		public LoopPagerAdapter(PagerAdapter wrappedAdapter) {
			this.wrappedAdapter = wrappedAdapter;
			// Relays changes in the wrapped data so that the pager asks for the new count of items
			// plus 2.
			wrappedAdapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}
				@Override
				public void onInvalidated() {
					notifyDataSetChanged();
				}
				
			});
		}
		
		@Override
		public int getCount() {
			// Example: 3 items give 5 pages. Page 0 shows item 2, pages 1..3 show items 0..2, and
			// page 4 shows item 0. No items give no pages.
			int count = wrappedAdapter.getCount();
			return count == 0 ? 0 : count + 2; //增加首位两项，实现循环滚动
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return wrappedAdapter.isViewFromObject(view, object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Maps loop pages to wrapped items: with 3 items, page 0 gives item 2, page 4 gives
			// item 0, and page 2 gives item 1.
			if (position == 0) {
				position = wrappedAdapter.getCount() - 1;
			} else if (position == wrappedAdapter.getCount() + 1) {
				position = 0;
			} else {
				position -= 1;
			}
			
			return wrappedAdapter.instantiateItem(container, position);
			
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			wrappedAdapter.destroyItem(container, position, object);
		}
		
	}
	
	private class LoopPageChangeListener implements OnPageChangeListener {
		
		private OnPageChangeListener listener;
		/**
		 * Last selected page in loop numbering, starting at 0 until the first selection.
		 */
		private int currentPosition;
		
		public LoopPageChangeListener(OnPageChangeListener listener) {
			this.listener = listener;
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			if (listener != null)
				listener.onPageScrollStateChanged(state);
			// The jump waits for the idle state so the animation onto the copy page finishes
			// first. With 3 items (count 5), settling on page 4 jumps to page 1, and settling on
			// page 0 jumps to page 3.
			if (state == SCROLL_STATE_IDLE) {
				if (currentPosition == loopAdapter.getCount() - 1) {
					setCurrentItem(1, false);
				} else if (currentPosition == 0) {
					setCurrentItem(loopAdapter.getCount() - 2, false);
				}
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (listener != null)
				listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
		
		@Override
		public void onPageSelected(int position) {
			this.currentPosition = position;
			if (listener != null)
				listener.onPageSelected(position);
		}
	}
}

/*
 * A banner that inflates a layout holding a CycleViewPager and an indicator row, builds one
 * indicator per image, feeds the images to the pager and advances it every 3000 ms. The
 * auto-scroll task and the page listener share currentPage in the pager's numbering, where real
 * pages run from 1 to n. A touch pauses the timer, and lifting the finger or the pager going idle
 * restarts it. Pages only advance once setImages has filled pointViews.
 */
package cc.garbelix.widget.imageCycle;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.garbelix.R;

import java.util.ArrayList;

public class ImageCycleView extends LinearLayout {
	private Context context;

	private float density;
	private CycleViewPager pager = null;
	private ViewGroup pointContainer;

	private ImageView pointView = null;
	private ImageView[] pointViews = null;

	private ImagePagerAdapter imageAdapter;

	/**
	 * Uses pager numbering, so 1 is the first image, and 0 and n+1 are the loop copies.
	 */
	private int currentPage = 1;// 记录当前页
	private Handler handler = new Handler();

	/**
	 * Delegates to the two-argument constructor, which inflates the layout and sets pager and pointContainer.
	 */
	public ImageCycleView(Context context) {
		this(context, null);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		density = context.getResources().getDisplayMetrics().density;
		LayoutInflater.from(context).inflate(R.layout.view_banner_content,
				this);

		pager = (CycleViewPager) findViewById(R.id.pager_banner);

		// The pager wraps this listener in its looping listener, so selections of the end copies
		// arrive here too.
		pager.setOnPageChangeListener(new PageIndicatorListener());

		pager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Any action other than ACTION_UP, including move and cancel, removes the pending
				// task. Returning false lets the pager still handle the touch.
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					startAutoPlay();
					break;
				default:
					stopAutoPlay();
					break;
				}
				return false;
			}
		});
		pointContainer = (ViewGroup) findViewById(R.id.viewGroup);
	}

	public void setImages(ArrayList<Integer> imageIds, ImageLoader imageLoader) {
		// Clearing first keeps repeated calls from piling up indicators.
		pointContainer.removeAllViews();
		int count = imageIds.size();

		pointViews = new ImageView[count];
		for (int i = 0; i < count; i++) {
			pointView = new ImageView(context);

			int widthDP = (int) (20 * density + 0.5f);
			int heightDP = (int) (5 * density + 0.5f);
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					 LayoutParams.WRAP_CONTENT,
					 LayoutParams.WRAP_CONTENT);
			lp.setMargins(3, 0, 3, 0);
			pointView.setLayoutParams(lp);

			pointViews[i] = pointView;
			// The first indicator starts highlighted because the pager opens on page 1, the first
			// image.
			if (i == 0) {
				pointViews[i]
						.setBackgroundResource(R.mipmap.iv_point_pre);
			} else {
				pointViews[i].setBackgroundResource(R.mipmap.iv_point);
			}

			pointContainer.addView(pointViews[i]);
		}

		imageAdapter = new ImagePagerAdapter(context, imageIds, imageLoader);
		
		pager.setAdapter(imageAdapter);
		
		startAutoPlay();
	}

	public void start() {
		startAutoPlay();
	}

	public void stop() {
		stopAutoPlay();
	}

	private void startAutoPlay() {
		// Removing the pending task first leaves at most one queued, so repeated calls restart the
		// 3000 ms delay instead of stacking.
		stopAutoPlay();
		handler.postDelayed(autoScrollTask, 3000);
	}

	private void stopAutoPlay() {
		handler.removeCallbacks(autoScrollTask);
	}

	private Runnable autoScrollTask = new Runnable() {
		@Override
		public void run() {
			
			if (pointViews != null) {
				// With 3 images, page 3 becomes 4, which is reset to 1, so the task never targets
				// the copy page 4.
				currentPage++;
				if (currentPage == pointViews.length + 1) {
					currentPage = 1;
				}
				// Only one move is posted per run; the next one is scheduled when the pager goes
				// idle and PageIndicatorListener calls startAutoPlay.
				pager.setCurrentItem(currentPage);
			}//轮训
		}
	};

	private class ImagePagerAdapter extends PagerAdapter {

		private ArrayList<Integer> imageIds=new ArrayList<Integer>();
		private ArrayList<ImageView> recycledViews;
		private Context context;
		private ImageLoader loader;

		public ImagePagerAdapter(Context context, ArrayList<Integer> imageIds,
				ImageLoader loader) 
		{
			this.context = context;
			this.imageIds = imageIds;
			this.loader = loader;
			recycledViews=new ArrayList<ImageView>();
		}

		@Override
		public int getCount() {
			return imageIds.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The position is already in 0..n-1 because the looping adapter maps it before
			// delegating.
			Integer imageId = imageIds.get(position);
			
			ImageView avatar=null;
			// Reuses a view that destroyItem handed back, and only creates a new one when none is
			// waiting.
			if (recycledViews.isEmpty())
				{
				avatar = new ImageView(context);
				avatar.setLayoutParams(new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				avatar.setScaleType(ImageView.ScaleType.FIT_XY);
				} 
			else
				{
					avatar = recycledViews.remove(0);
				  }
			
			avatar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			
			avatar.setTag(imageId);
			container.addView(avatar);
			// Each id is used as a drawable resource for the background.
			avatar.setBackgroundResource(imageId);
			return avatar;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ImageView view = (ImageView) object;
			container.removeView(view);
			recycledViews.add(view);
			
		}
	
	}
	
	private final class PageIndicatorListener implements
			ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// End copies are skipped; the pager's idle jump then selects the matching real page,
			// which updates the indicators.
			if (position == 0 || position == pointViews.length + 1) {
				return;
			}
			currentPage = position;
			// Converts to a 0-based indicator index, so page 1 highlights indicator 0.
			position--;

			pointViews[position].setBackgroundResource(R.mipmap.iv_point_pre);

			for (int i = 0; i < pointViews.length; i++) {
				if (position != i) {
					pointViews[i].setBackgroundResource(R.mipmap.iv_point);

				}
			}

		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Each settled scroll queues the next advance, which keeps auto-play running in a
			// chain.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				startAutoPlay();
			}
		}
	}

	public static interface ImageLoader {
		public void load(String imgUrl, ImageView imageView);
	}
}

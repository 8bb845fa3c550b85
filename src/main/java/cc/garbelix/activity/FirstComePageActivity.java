/*
 * Runs a four-page image guide in a ViewPager and, from the last page, moves on to
 * LoginWayActivity. onCreate builds one ImageView per guide image, plus a 10×10-pixel indicator
 * view for each, added to the viewGroup container. GuidePagerAdapter adds and removes those same
 * page views rather than creating new ones. onPageSelected records the current page, and
 * onPageScrollStateChanged shows the start button only when scrolling has stopped on the last
 * page.
 */
package cc.garbelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.garbelix.R;

public class FirstComePageActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener{
	private ViewPager pager;
	private ImageView[] pages;
	private ImageView[] indicators;
	private int[] pageResIds;
	private TextView startButton;
	private int currentPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_come_page);

		ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
		pager = (ViewPager) findViewById(R.id.viewPager);
		startButton = (TextView) findViewById(R.id.tv_start);
		startButton.setOnClickListener(this);
		pageResIds = new int[]{R.mipmap.iv_guide1,R.mipmap.iv_guide2,R.mipmap.iv_guide3,
				R.mipmap.iv_guide4};
		indicators = new ImageView[pageResIds.length];
		for(int i=0;i<indicators.length;i++){
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
			indicators[i] = imageView;
			group.addView(imageView);
		}

		pages = new ImageView[pageResIds.length];
		for(int i=0;i<pages.length;i++){
			ImageView imageView = new ImageView(this);
			pages[i] = imageView;
			imageView.setBackgroundResource(pageResIds[i]);
			// Tags are 1-based page numbers.
			imageView.setTag(i+1);
		}

		pager.setAdapter(new GuidePagerAdapter());
		pager.addOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if(state==ViewPager.SCROLL_STATE_IDLE){
			// With four images, the last page index is 3.
			if(currentPage==pages.length-1){
				startButton.setVisibility(View.VISIBLE);
			}else{
				startButton.setVisibility(View.GONE);
			}
		}else{
			startButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		// The adapter count equals pages.length, so the modulo leaves positions 0 to 3 unchanged.
		int id = position % (pages.length);
		updateIndicators(id);
	}

	private void updateIndicators(int position) {
		for(int i=0; i<indicators.length; i++){
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_start:
			Intent intent = new Intent();
			intent.setClass(FirstComePageActivity.this, LoginWayActivity.class);
			FirstComePageActivity.this.startActivity(intent);
			// Finishing here means Back from the login screen does not return to the guide.
			this.finish();
			break;
		}
	}

	public class GuidePagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return pages.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is its own key, since instantiateItem returns the view itself.
			return view==object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(pages[position]); 
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(pages[position], 0);
			// The same cached view is returned as the key that isViewFromObject matches by
			// identity.
			return pages[position];
		}

	}
}

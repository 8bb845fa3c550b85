/*
 * Shows three tabbed fragment pages in a ViewPager with a sliding tab strip: LikeFragment,
 * LoveFragment and LikedByFragment, from left to right. The screen opens on the page index taken
 * from the mPosition extra, and the back button closes it.
 */
package cc.garbelix.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.profile.LikeFragment;
import cc.garbelix.profile.LikedByFragment;
import cc.garbelix.profile.LoveFragment;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;

/**
 * 
 * 我喜欢、互相喜欢、喜欢我
 * 
 */
public class LoveActivity extends BaseActivity {
	/**向查看界面传递的位置*/
	private int initialPosition;
	
	private PagerSlidingTabStrip tabStrip;

	private ArrayList<Fragment> fragments;

	private Fragment likeFragment;
	
	private Fragment mutualFragment;
	
	private Fragment likedMeFragment;
	
	private ViewPager viewPager;
	
	private Button backButton;
	
	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_love);
		// Defaults to the first page; the index is applied only after the adapter has been set.
		initialPosition = getIntent().getIntExtra("mPosition", 0);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		fragments = new ArrayList<Fragment>();
		likeFragment = new LikeFragment();
		mutualFragment = new LoveFragment();
		likedMeFragment = new LikedByFragment();
		fragments.add(likeFragment);
		fragments.add(mutualFragment);
		fragments.add(likedMeFragment);
		// A limit of 2 keeps both neighbours of any page alive, so with three pages every fragment
		// stays created while swiping.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments));
		tabStrip =  (PagerSlidingTabStrip)findViewById(R.id.tabs);
		tabStrip.setDividerColor(Color.TRANSPARENT);
		tabStrip.setTabBackground(0);
		// The strip reads its titles from the pager's adapter, so the adapter has to be set first.
		tabStrip.setViewPager(viewPager);
		titleText = (TextView)findViewById(R.id.tv_title);
		titleText.setText("喜欢");
		backButton = (Button)findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		viewPager.setCurrentItem(initialPosition);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}	

	/**
	 * The page count and titles come from TITLES, so the fragment list must hold at least three
	 * fragments in the same order as the titles.
	 */
	private static class TabPagerAdapter extends FragmentPagerAdapter {
		 private static final String[] TITLES = new String[]{"我喜欢", "互相喜欢", "喜欢我"};

		private ArrayList<Fragment> fragmentList;

		private LikeFragment[] pageFragments = null;

		public TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> fileList) {
			super(fm);
			fragmentList = fileList;
		}

		@Override
		public int getCount() {
			// Always 3, regardless of how many fragments the list holds.
			return TITLES.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public Fragment getItem(int i) {
			return fragmentList.get(i);
		}

		
	}

}

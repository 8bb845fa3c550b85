/*
 * Shows a swipeable gallery of pictures passed in the launching intent. onCreate reads the "pics"
 * list and the "currentPos" index from the extras and maps each Pic to its real path. It hands
 * those URLs to PhotoPagerAdapter, which builds one PhotoView per page and loads it with Picasso.
 * onPageSelected keeps the title in the form "position/total" as the user swipes.
 */
package cc.garbelix.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.response.Pic;
import cc.garbelix.widget.photoview.PhotoView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PhotoViewActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private TextView titleView;
    private Button backButton;
    private ViewPager viewPager;

    private List<Pic> pics ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);

        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);

        viewPager = (ViewPager) findViewById(R.id.vp_photo);

        Bundle bundle = getIntent().getExtras();
        // Defaults to the first page when no index was passed; the title is one-based, so index 2
        // of 5 pictures reads "3/5".
        int currentPos= bundle.getInt("currentPos", 0);

        // The extras must carry a serializable list of Pic under "pics"; the loop below iterates
        // it without a null check.
        pics = (List<Pic>) bundle.getSerializable("pics");
        List<String> realPics = new ArrayList<>();

        for (Pic pic : pics){
            realPics.add(pic.getRealpath());
        }

        // The adapter is set first because ViewPager ignores setCurrentItem while it has no
        // adapter with pages.
        viewPager.setAdapter(new PhotoPagerAdapter(realPics));

        viewPager.setCurrentItem(currentPos);
        // The listener is added after setCurrentItem, so the initial jump does not reach
        // onPageSelected; the title is set directly on the next line instead.
        viewPager.addOnPageChangeListener(this);
        titleView.setText((currentPos + 1) + "/" + pics.size());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Uses the same one-based "n/total" format as onCreate; pics and the adapter's URL list
        // have the same length.
        titleView.setText((position + 1) + "/" + pics.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Static nested class, so it holds no implicit reference to the activity; it works from URL
     * strings rather than Pic objects.
     */
    static class PhotoPagerAdapter extends PagerAdapter {

        private List<String> urls = null;

        public PhotoPagerAdapter(List<String> urls){
            this.urls = urls;
            // A null list becomes an empty one, giving a pager with zero pages instead of failing
            // in getCount.
            if(this.urls == null){
                this.urls = new ArrayList<String>();
            }
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        public View createPage(ViewGroup container, int position){
            // Each page is a new view added to the container and returned as the page key;
            // destroyItem removes that same object, and isViewFromObject compares by identity.
            PhotoView photoView = new PhotoView(container.getContext());
            // Picasso shows the placeholder while loading and the error image if the URL fails to
            // load.
            Picasso.with(container.getContext()).load(urls.get(position)).error(R.mipmap.iv_pic_download_failed).placeholder(R.mipmap.signin_local_gallry).into(photoView);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}

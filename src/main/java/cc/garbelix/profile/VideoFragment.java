/*
 * Hosts three video list pages under titled tabs and a record button that opens the video
 * recorder. bindViews builds the pages in title order, hands them to a pager adapter and links the
 * tab strip to the pager. startRecording fills the shared createInfo with export, session and
 * output settings, including a new output file path. It then opens the record page through the
 * host activity.
 */
package cc.garbelix.profile;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cc.garbelix.R;
import cc.garbelix.SupportBaseFragment;

import com.astuetz.PagerSlidingTabStrip;
import com.duanqu.qupai.android.app.QupaiServiceImpl;
import com.duanqu.qupai.engine.session.MovieExportOptions;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.recorder.EditorCreateInfo;
import com.duanqu.qupaisample.common.Contant;
import com.duanqu.qupaisample.common.RequestCode;
import com.duanqu.qupaisample.utils.FileUtils;

import java.util.ArrayList;

public class VideoFragment extends SupportBaseFragment {

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;

    /**
     * The order in which these are added to pages decides which TITLES entry labels each one.
     */
    private Fragment featuredPage, latestPage, hotPage;
    private ArrayList<Fragment> pages;


    private ImageView recordButton;

    /**
     * One instance is reused for every recording; startRecording overwrites its settings and
     * output paths each time.
     */
    private final EditorCreateInfo createInfo = new EditorCreateInfo();
    /**
     * Output file of the latest recording started, also the base of its thumbnail path.
     */
    private String videoPath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover_video, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        pages = new ArrayList<>();
        featuredPage = new BoutiqueVideoFragment();
        latestPage = new BoutiqueVideoFragment3();
        hotPage = new BoutiqueVideoFragment2();

        pages.add(featuredPage);
        pages.add(latestPage);
        pages.add(hotPage);

        // With three pages, a limit of 2 keeps every page's fragment alive once it has been
        // created.
        viewPager.setOffscreenPageLimit(2);
        // Uses the child fragment manager because the pages are nested inside this fragment.
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), pages));

        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        tabStrip.setDividerColor(Color.TRANSPARENT); //去除Tab底部的白色分割线
        tabStrip.setTabBackground(Color.TRANSPARENT); //去除水波纹效果
        // Linked after the adapter is set because the strip builds its tabs from the adapter's
        // count and titles.
        tabStrip.setViewPager(viewPager);

        viewPager.setCurrentItem(0);

        recordButton = (ImageView) view.findViewById(R.id.iv_recording);
        recordButton.setOnClickListener(this);
    }

    private static class TabPagerAdapter extends FragmentPagerAdapter {
        private static final String[] TITLES = new String[]{"精品", "最新", "热门"};
        private LikeFragment[] items = null;
        private ArrayList<Fragment> fragments;

        public TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            // The count comes from TITLES, so fragments must hold at least three entries or
            // getItem throws.
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for a page only when it is not yet in the fragment
            // manager, and it gets back the same instances held in pages.
            return fragments.get(position);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_recording:
                startRecording();
                break;
        }
    }

    private void startRecording() {
        MovieExportOptions movieExportOptions = new MovieExportOptions.Builder()
                .setVideoProfile("high")
                .setVideoBitrate(Contant.DEFAULT_BITRATE)
                .setVideoPreset(Contant.DEFAULT_VIDEO_Preset)
                .setVideoRateCRF(Contant.DEFAULT_VIDEO_RATE_CRF)
                .setOutputVideoLevel(Contant.DEFAULT_VIDEO_LEVEL)
                .setOutputVideoTune(Contant.DEFAULT_VIDEO_TUNE)
                .configureMuxer(Contant.DEFAULT_VIDEO_MOV_FLAGS_KEY,
                        Contant.DEFAULT_VIDEO_MOV_FLAGS_VALUE)
                .build();

        VideoSessionCreateInfo videoSessionCreateInfo = new VideoSessionCreateInfo.Builder()
                .setOutputDurationLimit(Contant.DEFAULT_DURATION_MAX_LIMIT)
                .setOutputDurationMin(Contant.DEFAULT_DURATION_LIMIT_MIN)
                .setMovieExportOptions(movieExportOptions)
                .setWaterMarkPath(Contant.WATER_MARK_PATH)
                .setWaterMarkPosition(1)
                .setBeautyProgress(40)
                .setBeautySkinOn(true)
                .setCameraFacing(1)
                .setVideoSize(480, 480)
                .setCaptureHeight(getResources().getDimension(R.dimen.qupai_recorder_capture_height_size))
                .setBeautySkinViewOn(true)
                .setFlashLightOn(true)
                .setTimelineTimeIndicator(true)
                .build();
        createInfo.setSessionCreateInfo(videoSessionCreateInfo);
        createInfo.setNextIntent(null);
        createInfo.setOutputThumbnailSize(480, 480);

        // Each recording gets a new output path, and its thumbnail is written beside it with
        // ".png" appended, so a path p gives p.png.
        videoPath = FileUtils.newOutgoingFilePath();
        createInfo.setOutputVideoPath(videoPath);
        createInfo.setOutputThumbnailPath(videoPath + ".png");

        // The record page is started with the host activity, so its result under
        // RequestCode.RECORDE_SHOW goes to the activity rather than this fragment.
        new QupaiServiceImpl.Builder().setEditorCreateInfo(createInfo).build().showRecordPage(getActivity(), RequestCode.RECORDE_SHOW);

    }

}

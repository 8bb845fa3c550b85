/*
 * Shows two tabs, "来访者" (VisitorFragment2) and "我看过的人" (VisitorFragment), in one container,
 * switched by a SegmentView. On the first showTab both fragments are added in one transaction.
 * After that, every switch hides both fragments and shows the chosen one, so the fragments keep
 * their state instead of being rebuilt.
 */
package cc.garbelix.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.profile.VisitorFragment;
import cc.garbelix.profile.VisitorFragment2;
import cc.garbelix.widgets.SegmentView;

/**
 * 浏览者页面，包含“来访者”和“我看过的人”两个tab
 */
public class BrowerActivity extends BaseActivity {
    private Button backButton;
    private SegmentView tabView;

    private VisitorFragment viewedFragment; // 我看过的人
    private VisitorFragment2 visitorFragment; // 来访者
    /**
     * Set to false once both fragments have been added, so later switches do not add them a second
     * time.
     */
    private boolean needsTabInit = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse);

        initViews();
    }

    private void initViews() {
        visitorFragment = new VisitorFragment2();
        viewedFragment = new VisitorFragment();

        tabView = (SegmentView) findViewById(R.id.sv_tab);
        tabView.addSegment("来访者", 0);
        tabView.addSegment("我看过的人", 1);
        tabView.setOnSegmentViewClickListener(new SegmentView.SegmentClickListener() {

            @Override
            public void onSegmentClick(View view, int position) {
                // Position 0 selects the visitors tab, and any other position selects the viewed
                // tab.
                if (position == 0) {
                    // 点击“来访者”
                    showTab(0);
                } else {
                    // 点击“我看过的人”
                    showTab(1);
                }
            }
        });

        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        // The first call adds both fragments and shows the visitors tab.
        showTab(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    private void showTab(int position) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Both fragments go into the container in the same transaction that shows the first tab.
        if (needsTabInit) {
            transaction.add(R.id.tab_content, visitorFragment);
            transaction.add(R.id.tab_content, viewedFragment);
            needsTabInit = false;
        }

        // Every non-null fragment goes through hide() before the chosen one goes through show(), so each
        // switch starts from the same state.
        hideFragments(transaction);

        switch (position) {
            case 0:
                // When the fragment field is null, a new fragment is created and added in this
                // transaction instead of being shown.
                if (visitorFragment == null) {
                    visitorFragment = new VisitorFragment2();
                    transaction.add(R.id.tab_content, visitorFragment);
                } else {
                    transaction.show(visitorFragment);
                }
                break;

            case 1:
                if (viewedFragment == null) {
                    viewedFragment = new VisitorFragment();
                    transaction.add(R.id.tab_content, viewedFragment);
                } else {
                    transaction.show(viewedFragment);
                }
                break;
        }

        // Nothing is added, hidden or shown until this commit.
        transaction.commit();
    }

    /**
     * Null fields are skipped, so hiding never receives a missing fragment.
     */
    private void hideFragments(FragmentTransaction mFragmentTransaction) {
        if (visitorFragment != null) {
            mFragmentTransaction.hide(visitorFragment);
        }

        if (viewedFragment != null) {
            mFragmentTransaction.hide(viewedFragment);
        }
    }
}

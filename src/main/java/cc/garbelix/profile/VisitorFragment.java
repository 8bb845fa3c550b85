/*
 * Shows the current user's visit log in a swipe-to-refresh list with load-more, and opens
 * UserActivity for a tapped entry. Fetches go through AppManager with MSG_LOAD_VISITORS. onResult
 * calls ApiService with pageSize and offset and posts the response or MSG_LOAD_FAILED to
 * VisitorHandler, which runs handleResponse. refresh resets offset to 0 and replaces the list,
 * while loadMore sets offset to the current size and appends. On every result path the swipe
 * spinner is stopped and the list is told loading is complete; success also updates the list's
 * have-more-data state.
 */
package cc.garbelix.profile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.garbelix.R;
import cc.garbelix.SupportBaseFragment;
import cc.garbelix.activity.UserActivity;
import cc.garbelix.adapter.BrowerAdapter;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.response.Brower;
import cc.garbelix.response.BrowerResponse;
import cc.garbelix.response.User;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.Logger;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.widget.moreListview.LoadMoreListView;
import cc.garbelix.widget.moreListview.RefreshAndLoadMoreView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 浏览记录
 *
 */
public class VisitorFragment extends SupportBaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        LoadMoreListView.LoadMoreListener {

    /**
     * Used both as the AppManager task code and as the success message code.
     */
    private static final int MSG_LOAD_VISITORS = 3;
    /**
     * Posted only when the API call throws. It carries no payload.
     */
    private static final int MSG_LOAD_FAILED = 4;

    private LoadMoreListView listView;
    private RefreshAndLoadMoreView refreshAndLoadMoreView;
    private BrowerAdapter adapter;
    private List<Brower> visitors;
    private View emptyView;
    private TextView defaultText;
    private TextView defaultText2;
    private ImageView emptyImage;
    private String hintTitle;
    private String hintContent;


    /**
     * Created at construction. Results posted from onResult reach handleResponse through it.
     */
    private VisitorHandler handler = new VisitorHandler(this);

    /**
     * Also used as the end-of-data threshold: a total below 30 turns load-more off.
     */
    private int pageSize = 30;      //每页显示条数
    /**
     * Item index of the next fetch. refresh sets it to 0 and loadMore sets it to the list size.
     */
    private int offset = 0;         //查询起始条数

    /**
     * Guards only refresh. loadMore has no flag of its own in this class. Every result path clears
     * it.
     */
    private boolean isRefreshing = false;   //正在刷新中。。。

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_visitor, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        visitors = new ArrayList<Brower>();
        listView = (LoadMoreListView) view.findViewById(R.id.load_more_list);
        refreshAndLoadMoreView = (RefreshAndLoadMoreView) view.findViewById(R.id.refresh_and_load_more);

        adapter = new BrowerAdapter(getActivity(), visitors);

        listView.setAdapter(adapter);
        // The swipe container and the list are linked both ways, with refresh and load-more
        // callbacks coming back to this fragment.
        refreshAndLoadMoreView.setLoadMoreListView(listView);
        listView.setRefreshAndLoadMoreView(refreshAndLoadMoreView);
        refreshAndLoadMoreView.setOnRefreshListener(this);
        listView.setOnLoadMoreListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(getActivity(), UserActivity.class);
                User user = new User();
                // Only the uid, converted to a string, is passed on, so UserActivity works from
                // the id alone.
                user.setUid(String.valueOf(visitors.get(position).getUid()));
                intent.putExtra("user", user);
                startActivity(intent);
            }
        });

        emptyView = view.findViewById(R.id.emptyview);
        defaultText = (TextView) emptyView.findViewById(R.id.default_text);
        defaultText2 = (TextView) emptyView.findViewById(R.id.default_text2);
        emptyImage = (ImageView) emptyView.findViewById(R.id.default_img);
        emptyImage.setBackgroundResource(R.mipmap.iv_no_access_records);
        // Starts the first load only after all views are found, since the result handler uses
        // every one of them.
        AppManager.startRequest(this, this, MSG_LOAD_VISITORS, null, null);
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }

    @Override
    public void onResult(int what, Object param) {
        super.onResult(what, param);
        switch (what) {
            case MSG_LOAD_VISITORS:
                try {
                    BrowerResponse res = ApiService.getVisitLogWo(pageSize, offset);
                    handler.sendMessage(Message.obtain(handler, MSG_LOAD_VISITORS, res));
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    handler.sendEmptyMessage(MSG_LOAD_FAILED);
                }
                break;
        }
    }

    private void handleResponse(Message msg) {
        switch (msg.what) {
            case MSG_LOAD_VISITORS:
                if (msg.obj != null) {
                    BrowerResponse res = (BrowerResponse) msg.obj;
                    if (res.getResult() == 1) {
                        // Runs before this page is appended, so the hint text is set only when the
                        // list was still empty. Visibility is settled again further down.
                        hintTitle = "你还没有主动看过好友";
                        hintContent = "进入好友资料,看看TA吧！";
                        showEmptyHint(hintTitle, hintContent);

                        // Clearing on refresh replaces the old entries; a load-more keeps them and
                        // appends.
                        if (isRefreshing) {
                            visitors.clear();
                        }
                        isRefreshing = false;

                        visitors.addAll(res.getVisitLog());
                        adapter.notifyDataSetChanged();
                        // After a load-more, offset holds the size before appending, for example
                        // 30. A size still at 30 means the page was empty.
                        if (offset == visitors.size() && visitors.size() > 0) {
                            listView.setHaveMoreData(false);
                        } else {
                            // For example, a total of 12 after the first load is below 30, so
                            // load-more is switched off. A full 30 keeps it on.
                            if (visitors.size() < pageSize) {
                                listView.setHaveMoreData(false);
                            } else {
                                listView.setHaveMoreData(true);
                            }
                        }
                        // The list is hidden while empty, so only the empty view shows.
                        if (visitors.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }
                        // Both the swipe spinner and the list's load-more state are reset on
                        // success and on every failure path, so either gesture can be used again.
                        refreshAndLoadMoreView.setRefreshing(false);
                        listView.onLoadComplete();


                    } else {
                        // A non-1 result is shown through AppConstants.MESSAGES_BY_CODE. The list
                        // is left unchanged.
                        ToastUtil.showToast(getActivity(), AppConstants.MESSAGES_BY_CODE.get(res.getResult()));
                        isRefreshing = false;
                        refreshAndLoadMoreView.setRefreshing(false);
                        listView.onLoadComplete();
                    }
                } else {
                    // A response object of null is treated the same as a network failure.
                    dismissLoadingDialog();
                    ToastUtil.showToast(getActivity(), "网络异常");
                    isRefreshing = false;
                    refreshAndLoadMoreView.setRefreshing(false);
                    listView.onLoadComplete();
                }
                break;
            case MSG_LOAD_FAILED:
                dismissLoadingDialog();
                ToastUtil.showToast(getActivity(), "网络异常");
                isRefreshing = false;
                refreshAndLoadMoreView.setRefreshing(false);
                listView.onLoadComplete();
                break;
        }
    }


    /**
     * Shows the given hint texts only when the list is empty. Otherwise it hides the empty view.
     */
    private void showEmptyHint(String hint, String hint2) {
        if (visitors.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            defaultText.setText(hint);
            defaultText2.setText(hint2);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * A second refresh before the first result arrives is ignored.
     */
    public void refresh() {
        if (!isRefreshing) {
            isRefreshing = true;
            offset = 0;

            AppManager.startRequest(this, this, MSG_LOAD_VISITORS, null, null);
        }
    }

    public void loadMore() {

        // For example, after two full pages the size is 60, so the next fetch starts at item 60.
        offset = visitors.size();

        AppManager.startRequest(this, this, MSG_LOAD_VISITORS, null, null);
    }

    /**
     * Holds the fragment weakly. If the fragment has been collected, the message is dropped.
     */
    private static class VisitorHandler extends Handler {
        private final WeakReference<VisitorFragment> activityRef;

        public VisitorHandler(VisitorFragment activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                activityRef.get().handleResponse(msg);
            }
        }
    }
}

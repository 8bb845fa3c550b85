/*
 * Shows the user's stance tags in a polygon view and animates a round progress bar and percentage
 * label up to a top match value. onCreateView starts request 1, whose onResult fetches the tags
 * and posts the response to resultHandler. handleResult then fills the tags and, for a positive
 * top match, starts a counting thread. That thread and progressHandler share the progress field
 * under the fragment lock, and progressThread decides which counting thread may go on. Tapping
 * start opens the declare screen, and the record link opens the history.
 */
package cc.garbelix.profile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.garbelix.R;
import cc.garbelix.SupportBaseFragment;
import cc.garbelix.activity.DeclareActivity;
import cc.garbelix.activity.DeclareRecordActivity;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.Logger;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.response.DeclareTagsResponse;
import cc.garbelix.widget.RoundProgressBar;
import cc.garbelix.widgets.PolygonTagView;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 表态
 */
public class DeclareFragment extends SupportBaseFragment {

    /**
     * Passed to the host activity's startActivityForResult, so the result arrives in the
     * activity's onActivityResult rather than in this fragment.
     */
    private static final int REQUEST_DECLARE = 9;
    /**
     * Carried in arg1, not what, and read only by progressHandler; MSG_ERROR travels as what on
     * resultHandler, where what 1 means a tags response.
     */
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_ERROR = 3;

    private TextView startView, recordView, matchView;
    private View btnView;
    private RoundProgressBar progressBar;
    private PolygonTagView tagView;
    private Intent intent;
    /**
     * Created at construction, so its messages run on the looper of the thread that constructed
     * the fragment.
     */
    private ResultHandler resultHandler = new ResultHandler(this);

    private String pageName = "表态tab";
    /**
     * progress is incremented by the counting thread under the fragment lock and read by
     * progressHandler to draw; topMatch is the target the count runs to.
     */
    private int progress = 0, topMatch;
    private boolean hasTopMatch = false;//是否有匹配数据
    /**
     * The only thread allowed to keep counting; a running thread that no longer matches it
     * returns, which is how onResume cancels an older animation.
     */
    private Thread progressThread;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_declare, container, false);
        bindViews(view);

        // Request code 1 is the only one onResult answers, by fetching the tags.
        AppManager.startRequest(this, this, 1, "", null);
        return view;
    }

    private void bindViews(View view) {
        startView = (TextView) view.findViewById(R.id.tv_start);
        recordView = (TextView) view.findViewById(R.id.tv_record);
        startView.setOnClickListener(this);
        recordView.setOnClickListener(this);

        matchView = (TextView) view.findViewById(R.id.tv_match);
        progressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar);
        tagView = (PolygonTagView) view.findViewById(R.id.ptv);
        tagView.init();
        btnView = view.findViewById(R.id.btn_view);
        btnView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_start:
            case R.id.btn_view:
                intent = new Intent(getActivity(), DeclareActivity.class);
                getActivity().startActivityForResult(intent, REQUEST_DECLARE);
                break;
            case R.id.tv_record:
                startActivity(new Intent(getActivity(), DeclareRecordActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 开启进度条线程
     */
    private void startProgress(final int total) {
        // Spreads the count over about one second: total 80 gives 1000 / 80 = 12 ms per step, so
        // 80 steps take about 960 ms. Totals above 1000 give a delay of 0. total must be above 0
        // or the division throws, and both callers check this first.
        int step = 1000 / total;
        final int delay = step;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (progress < total) {
                    synchronized (DeclareFragment.this) {
                        // Rechecked inside the lock because onResume may have reset progress and
                        // replaced progressThread since the loop condition was read.
                        if (progressThread != Thread.currentThread() || progress >= total) {
                            return;
                        }
                        progress++;
                    }
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The handler reads the live progress field, so the drawn value may already be
                    // ahead of the step that sent this message.
                    Message message = new Message();
                    message.arg1 = MSG_PROGRESS;
                    progressHandler.sendMessage(message);
                }
            }
        });
        // Publishes the thread before starting it so that its first ownership check passes.
        synchronized (this) {
            progressThread = thread;
        }
        thread.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);

        // Once a match value has arrived, each resume restarts the count from 0; clearing
        // progressThread first makes any older thread stop at its next check.
        if (hasTopMatch && topMatch > 0) {
            synchronized (this) {
                progressThread = null;
                progress = 0;
            }
            progressBar.setProgress(progress);
            matchView.setText(progress + "%");
            startProgress(topMatch);
        }
    }

    @Override
    public void onResult(int requestCode, Object extra) {
        super.onResult(requestCode, extra);

        switch (requestCode) {
            case 1:
                try {
                    // Success and failure both go through the handler, so the tags and the toast
                    // are shown on the handler's thread.
                    DeclareTagsResponse response = ApiService.getAttTags();
                    resultHandler.sendMessage(Message.obtain(resultHandler, 1, response));
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    resultHandler.sendEmptyMessage(MSG_ERROR);
                }
                break;
        }
    }

    /**
     * 负责显示的主线程
     */
    private static class ResultHandler extends Handler {
        private final WeakReference<DeclareFragment> fragment;

        public ResultHandler(DeclareFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the fragment has been collected, the message is dropped.
            if (fragment.get() != null) {
                fragment.get().handleResult(msg);
            }
        }
    }

    private void handleResult(Message msg) {
        switch (msg.what) {
            case 1:
                if (msg.obj != null) {
                    DeclareTagsResponse response = (DeclareTagsResponse) msg.obj;
                    // Result 1 is success; any other code is looked up in
                    // AppConstants.MESSAGES_BY_CODE for the toast text.
                    if (response.getResult() == 1) {
                        setTags(response.getList());

                        if (response.getTopMatch() > 0) {
                            // progress is not reset here, so a repeat fetch through reloadTags
                            // counts on from the current value, and it does nothing if that value
                            // already reached the new total.
                            startProgress(response.getTopMatch());
                            topMatch = response.getTopMatch();
                            hasTopMatch = true;
                        }
                    } else {
                        ToastUtil.showToast(getActivity(), AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
                    }
                } else {
                    ToastUtil.showToast(getActivity(), "网络异常");
                }
                break;

            case MSG_ERROR:
                ToastUtil.showToast(getActivity(), "网络异常");
        }
    }

    /**
     * Redraws only from the shared progress field, ignoring any value in the message other than
     * arg1.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case MSG_PROGRESS:
                    progressBar.setProgress(progress);
                    matchView.setText(progress + "%");
                    break;
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    private void setTags(List<String> list) {
        tagView.setTags(list);
    }

    /**
     * Reruns the tag fetch that onCreateView started, through the same onResult case.
     */
    public void reloadTags() {
        AppManager.startRequest(this, this, 1, null, null);
    }

}

/*
 * Hosts five tab fragments in one container, creating each on first selection and hiding rather
 * than removing the others so their state survives switching. onActivityResult routes screen
 * results back into the user and declare tabs, and handles recorded video: both files are copied
 * to fixed paths, then either VCamActivity opens or a task is started. That task's onResult
 * uploads from the same fixed paths and posts the response to a handler, so handleUpload shows the
 * outcome on the main thread.
 */
package cc.garbelix;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cc.garbelix.activity.LoginWayActivity;
import cc.garbelix.activity.VCamActivity;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.profile.DeclareFragment;
import cc.garbelix.profile.HomeFragment;
import cc.garbelix.profile.MessageFragment;
import cc.garbelix.profile.UserFragment;
import cc.garbelix.profile.VideoFragment;
import cc.garbelix.response.CommonResponse;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.FileUtil;
import cc.garbelix.util.StringRes;
import cc.garbelix.util.ToastUtil;

import com.duanqu.qupai.android.app.QupaiDraftManager;
import com.duanqu.qupai.editor.EditorResult;
import com.duanqu.qupaisample.common.Contant;
import com.duanqu.qupaisample.common.RequestCode;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 主界面: the five tabs (home, video, declare, message, me) and the results their screens send
 * back to this activity.
 */
public class MainActivity extends BaseActivity {

    /**
     * Also used for the VCamActivity launch, so returning from it refreshes the user tab.
     */
    private static final int REQUEST_PROFILE = 7;
    private static final int REQUEST_VCAM = 8;
    private static final int REQUEST_DECLARE = 9;
    /**
     * Task id passed to AppManager.startRequest and reused as the handler message code.
     */
    private static final int TASK_UPLOAD_VIDEO = 1;

    /**
     * Indexed like tabs: 0 home, 1 video, 2 declare, 3 message, 4 me; null until first shown.
     */
    private final Fragment[] fragments = new Fragment[5];
    private TextView[] tabs;
    private View signDot;
    /**
     * -1 means no tab is shown yet, so the first showTab has nothing to hide.
     */
    private int current = -1;
    /**
     * Built during construction on the main thread, so its messages are handled on the main
     * looper.
     */
    private final MainHandler mainHandler = new MainHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabs = new TextView[] { (TextView) findViewById(R.id.tab_home), (TextView) findViewById(R.id.tab_video),
                (TextView) findViewById(R.id.tab_declare), (TextView) findViewById(R.id.tab_message),
                (TextView) findViewById(R.id.tab_me) };
        signDot = findViewById(R.id.iv_sign_dot);
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        showTab(0);
    }

    @Override
    public void onClick(View v) {
        // No break: each tab view is distinct, so at most one index matches.
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        // Re-selecting the shown tab does nothing, avoiding an empty transaction.
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
        }
        if (fragments[index] == null) {
            fragments[index] = newTab(index);
            transaction.add(R.id.fl_content, fragments[index]);
        } else {
            transaction.show(fragments[index]);
        }
        transaction.commit();
        // Marks only the chosen tab selected, e.g. index 2 selects tab_declare and clears the
        // other four.
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
        current = index;
    }

    /**
     * Any index above 3 yields the user tab, so index 4 relies on the default branch.
     */
    private Fragment newTab(int index) {
        switch (index) {
            case 0:
                return new HomeFragment();
            case 1:
                return new VideoFragment();
            case 2:
                return new DeclareFragment();
            case 3:
                return new MessageFragment();
            default:
                return new UserFragment();
        }
    }

    /** 我的: the badge dot on the "me" tab. */
    public void setSignVisible(boolean visible) {
        signDot.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Profile and declare results are handled whatever the result code; only video results
        // require RESULT_OK. The casts match the slots newTab fills.
        if (requestCode == REQUEST_PROFILE && fragments[4] != null) {
            ((UserFragment) fragments[4]).onRefresh();
        } else if (requestCode == REQUEST_DECLARE && fragments[2] != null) {
            ((DeclareFragment) fragments[2]).reloadTags();
        } else if ((requestCode == REQUEST_VCAM || requestCode == RequestCode.RECORDE_SHOW) && resultCode == RESULT_OK) {
            EditorResult editorResult = new EditorResult(data);
            try {
                // 录制的视频和封面先拷贝到固定位置
                FileUtil.copyFile(new File(editorResult.getPath()), new File(Contant.VIDEOPATH), false);
                // Only the first thumbnail is kept; the upload reads it back from THUMBPATH.
                FileUtil.copyFile(new File(editorResult.getThumbnail()[0]), new File(Contant.THUMBPATH), false);
                // RECORDE_SHOW results skip the VCam screen and go straight to upload.
                if (requestCode == REQUEST_VCAM) {
                    Intent intent = new Intent(this, VCamActivity.class);
                    intent.putExtra("vFilePath", Contant.VIDEOPATH);
                    intent.putExtra("source", 1);
                    startActivityForResult(intent, REQUEST_PROFILE);
                } else {
                    AppManager.startRequest(this, this, TASK_UPLOAD_VIDEO, null, null);
                    ToastUtil.showToast(this, "视频正在后台上传");
                }
            } catch (IOException e) {
                Toast.makeText(this, "拷贝失败", Toast.LENGTH_LONG).show();
            }
            // Runs after the copy attempt whether it succeeded or not.
            new QupaiDraftManager().deleteDraft(data);
        }
    }

    @Override
    public void onResult(int taskAction, Object obj) {
        try {
            // Reads the fixed paths that onActivityResult copied into; any exception becomes a
            // null response below.
            CommonResponse response = ApiService.uploadMedia(Contant.THUMBPATH, Contant.VIDEOPATH, 1);
            // The response goes through the handler so handleUpload shows its toast on the main
            // looper.
            mainHandler.sendMessage(Message.obtain(mainHandler, TASK_UPLOAD_VIDEO, response));
        } catch (Exception e) {
            mainHandler.sendMessage(Message.obtain(mainHandler, TASK_UPLOAD_VIDEO, null));
        }
    }

    private void handleUpload(CommonResponse response) {
        // Null stands for a failed request and shows the network error text.
        if (response == null) {
            ToastUtil.showToast(this, StringRes.networkError);
        } else if (response.getResult() == 1) {
            ToastUtil.showToast(this, "视频上传成功");
        } else if (response.getResult() == 6) {
            // Result 6 opens LoginWayActivity as a new task with conflict=true, then logout clears
            // the session and finishes the registered activities.
            Intent intent = new Intent(context, LoginWayActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("conflict", true);
            context.startActivity(intent);
            AppContext.getInstance().logout();
        } else {
            // Any other code shows its text from MESSAGES_BY_CODE.
            ToastUtil.showToast(this, AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
        }
    }

    /**
     * Static with a weak reference, so a queued message does not keep the activity alive; once it
     * is gone the message is dropped.
     */
    private static class MainHandler extends Handler {
        private final WeakReference<MainActivity> activityRef;

        MainHandler(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleUpload((CommonResponse) msg.obj);
            }
        }
    }
}

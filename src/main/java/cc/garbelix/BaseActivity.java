/*
 * Base screen that registers each activity with AppContext and AppManager, reports resume and
 * pause to Umeng analytics, and owns two lazily created loading dialogs. The progress dialog is
 * tied to AppManager's current request task: cancelling it cancels that task when the task shows a
 * dialog. Cancelling can come from Back, from dismissProgressDialog or from onStop. Any thread can
 * drive the progress dialog by sending MSG_SHOW or MSG_HIDE to handler, which forwards them on the
 * thread that built the activity. onClick and onResult do nothing here.
 */
package cc.garbelix;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cc.garbelix.db.UserInfoDao;
import cc.garbelix.db.entity.UserContract;
import cc.garbelix.task.CallbackTask;
import cc.garbelix.task.TaskCallback;
import cc.garbelix.util.AppManager;
import cc.garbelix.widget.LoadingDialog;

import com.easemob.applib.db.UserDao;
import com.easemob.applib.domain.User;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends FragmentActivity implements View.OnClickListener, TaskCallback {

    /**
     * Message codes read by ActivityHandler: MSG_SHOW shows the progress dialog, MSG_HIDE
     * dismisses it, and any other code is ignored.
     */
    public static final int MSG_SHOW = 1;
    public static final int MSG_HIDE = 2;

    /**
     * Holds the application context, not this activity, so it outlives the screen; it stays null
     * until onCreate runs.
     */
    protected Context context;
    public LoadingDialog progressDialog;
    public LoadingDialog waitDialog;

    /**
     * Built during construction, so its messages are handled on the activity's thread; its weak
     * reference lets a queued message arrive after the activity is gone without keeping the
     * activity in memory.
     */
    public final Handler handler = new ActivityHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        // Registers this activity with AppContext and makes it AppManager's current context, so
        // both must be ready before any subclass code runs.
        AppContext.getInstance().registerActivity(this);
        AppManager.getInstance().setContext(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These Umeng calls are paired with the one in onPause, and making them here covers every
        // subclass.
        MobclickAgent.onResume(this);
        AppManager.getInstance().ensureContext();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hiding the dialog on stop goes through cancel(), which also cancels the current request
        // task if it shows a dialog and has not already been cancelled (see the listener below).
        dismissProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResult(int taskAction, Object obj) {

    }

    public void showProgressDialog(String msg) {
        try {
            // The dialog is created once and reused, so the cancel listener below is attached only
            // once; later calls just re-show the dialog if it is hidden. Nothing is shown while
            // the activity is finishing.
            if (progressDialog == null) {
                progressDialog = LoadingDialog.create(this);
                progressDialog.setCanceledOnTouchOutside(false);
                if (!isFinishing()) {
                    progressDialog.show();
                }
                // Back or cancel() cancels the current request task if it shows a dialog and has not
                // already been cancelled.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        CallbackTask task = AppManager.getRequestTask();
                        if (task != null && !task.isTaskCancelled() && task.showsDialog()) {
                            task.cancel(true);
                        }
                    }
                });
            } else if (!progressDialog.isShowing() && !isFinishing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showWaitDialog(String msg) {
        try {
            if (waitDialog == null) {
                waitDialog = LoadingDialog.create(this);
                waitDialog.setCanceledOnTouchOutside(false);
                if (!isFinishing()) {
                    waitDialog.show();
                }
                // This listener is empty, so unlike the progress dialog, cancelling the wait
                // dialog leaves any request task running.
                waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {

                    }
                });
            } else if (!waitDialog.isShowing() && !isFinishing()) {
                waitDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissWaitDialog() {

        try {
            // Does nothing when the wait dialog was never created or is already hidden.
            if (waitDialog != null && waitDialog.isShowing()) {
                waitDialog.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissProgressDialog() {
        try {
            // A no-op unless the dialog exists and is showing; cancel() is used instead of
            // dismiss() so the cancel listener runs.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Builds a map with exactly two fixed entries, each keyed by its own username, and hands it to
     * AppContext and UserDao.
     */
    public void saveDefaultContacts() {
        //添加"申请与通知"
        Map<String, User> contacts = new HashMap<>();
        User newFriendsUser = new User();
        newFriendsUser.setUsername("item_new_friends");
        newFriendsUser.setNick(getResources().getString(
                R.string.Application_and_notify));
        contacts.put("item_new_friends", newFriendsUser);
        //添加群聊
        User groupUser = new User();
        String strGroup = getResources().getString(
                R.string.group_chat);
        groupUser.setUsername("item_groups");
        groupUser.setNick(strGroup);
        // Only the group entry has its header set, here to an empty string.
        groupUser.setHeader("");
        contacts.put("item_groups", groupUser);
        AppContext.getInstance().setContacts(contacts);
        // The DAO receives the two values as a list whose order HashMap does not fix.
        new UserDao(context).saveContactList(new ArrayList<>(contacts.values()));
    }

    protected boolean isChinese() {
        // Android resolves R.string.lang for the current locale, so this is true only when the
        // chosen resource set defines lang as "zh".
        return getString(R.string.lang).equals("zh");
    }

    protected UserContract getDbHelper() {
        // Uses the application context set in onCreate, so calling this before onCreate passes
        // null.
        return UserInfoDao.getInstance(context).queryCurrent(context);
    }

    private static class ActivityHandler extends Handler {

        private final WeakReference<BaseActivity> activityRef;

        public ActivityHandler(BaseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has been garbage collected, the message is dropped.
            BaseActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case MSG_SHOW:
                    // msg.obj is cast to String, so a sender must put a String or null there, or
                    // the cast throws.
                    activity.showProgressDialog((String) msg.obj);
                    break;
                case MSG_HIDE:
                    activity.dismissProgressDialog();
                    break;
            }
        }
    }

}

/*
 * Base for platform fragments that copies BaseActivity's progress-dialog handling: one loading
 * dialog, created lazily on the host activity. Cancelling that dialog cancels AppManager's current
 * request task when the task shows a dialog. Any thread can show or hide it by sending MSG_SHOW or
 * MSG_HIDE to handler. onAttach stores the host and onCreate fetches the shared context, so both
 * must have run before the dialog or the database helper is used.
 */
package cc.garbelix;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cc.garbelix.db.UserInfoDao;
import cc.garbelix.db.entity.UserContract;
import cc.garbelix.task.CallbackTask;
import cc.garbelix.task.TaskCallback;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.AppUtils;
import cc.garbelix.widget.LoadingDialog;

import java.lang.ref.WeakReference;

public class BaseFragment extends Fragment implements View.OnClickListener, TaskCallback {
    public static final int MSG_SHOW = 1;
    public static final int MSG_HIDE = 2;
    protected Activity activity;
    protected Context context;
    public LoadingDialog loadingDialog;

    /**
     * Holds the fragment only weakly, so pending messages do not keep it alive.
     */
    public final Handler handler = new DialogFragmentHandler(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host is stored so dialogs can be created on it.
            this.activity = activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes the context from AppUtils rather than the host, and hands that same context to
        // AppManager.
        context = AppUtils.getInstance().getContext();
        AppManager.getInstance().setContext(context);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissing through cancel() also cancels the current request task, if it shows a dialog
        // and has not already been cancelled, via the dialog's cancel listener.
        dismissLoadingDialog();
    }

    @Override
    public void onResult(int action, Object obj) {
    }

    public void showLoadingDialog(String msg) {
        try {
            // Needs an attached activity: with no host and no dialog yet, nothing is created or
            // shown. Once created, the dialog is reused, and show is skipped while the host is
            // finishing.
            if (loadingDialog == null && activity != null) {
                loadingDialog = LoadingDialog.create(activity);
                loadingDialog.setCanceledOnTouchOutside(false);
                if (!activity.isFinishing()) {
                    loadingDialog.show();
                }
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        CallbackTask task = AppManager.getRequestTask();
                        if (task != null && !task.isTaskCancelled() && task.showsDialog()) {
                            task.cancel(true);
                        }
                    }
                });
            } else if (!loadingDialog.isShowing() && (activity != null) && !activity.isFinishing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissLoadingDialog() {
        try {
            // Does nothing unless the dialog exists and is showing; cancel() runs the listener
            // above, so hiding also stops a dialog-showing request task.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

    }

    protected boolean isChinese() {
        // True only when the resources chosen for the current locale define lang as "zh";
        // Fragment.getString needs the fragment to be attached.
        return getString(R.string.lang).equals("zh");
    }

    protected UserContract getDbHelper() {
        return UserInfoDao.getInstance(context).queryCurrent(context);
    }

    private static class DialogFragmentHandler extends Handler {

        private final WeakReference<BaseFragment> activityRef;

        public DialogFragmentHandler(BaseFragment activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops the message if the fragment has been collected.
            BaseFragment activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case MSG_SHOW:
                    // msg.obj is cast to String, so senders must supply a String or null.
                    activity.showLoadingDialog((String) msg.obj);
                    break;
                case MSG_HIDE:
                    activity.dismissLoadingDialog();
                    break;
            }
        }

    }
}

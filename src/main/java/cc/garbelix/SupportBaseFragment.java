/*
 * Support-library counterpart of BaseFragment with the same dialog and handler logic: one loading
 * dialog on the host activity, created on first show and reused afterwards. Cancelling that dialog
 * cancels AppManager's current request task when the task shows a dialog. onAttach stores the
 * host, onCreate gets the shared context from AppUtils and passes it to AppManager, and onStop
 * hides the dialog. The handler, onStop and callers reach showLoadingDialog and
 * dismissLoadingDialog virtually, so subclasses such as TabFragment that override them change all
 * three paths.
 */
package cc.garbelix;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import cc.garbelix.db.UserInfoDao;
import cc.garbelix.db.entity.UserContract;
import cc.garbelix.task.CallbackTask;
import cc.garbelix.task.TaskCallback;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.AppUtils;
import cc.garbelix.widget.LoadingDialog;

import java.lang.ref.WeakReference;

public class SupportBaseFragment extends Fragment implements View.OnClickListener, TaskCallback {

    public static final int MSG_SHOW = 1;
    public static final int MSG_HIDE = 2;

    protected Activity activity;
    protected Context context;

    public LoadingDialog loadingDialog;

    /**
     * Keeps only a weak reference, so queued messages neither hold the fragment in memory nor run
     * after it is collected.
     */
    public final Handler handler = new ListFragmentHandler(this);


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.activity = activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = AppUtils.getInstance().getContext();
        // The context from AppUtils, not the host activity, becomes AppManager's context.
        AppManager.getInstance().setContext(context);
    }

    @Override
    public void onStop() {
        super.onStop();
        //取消弹出框
        dismissLoadingDialog();
    }

    @Override
    public void onResult(int action, Object obj) {

    }

    public void showLoadingDialog(String msg) {
        try {
            // Without an attached host nothing is created or shown; after creation the same dialog
            // is reused and shown again only when hidden and the host is not finishing.
            if (loadingDialog == null && activity != null) {
                loadingDialog = LoadingDialog.create(activity);
                loadingDialog.setCanceledOnTouchOutside(false);
                if (!activity.isFinishing()) {
                    loadingDialog.show();
                }
                // Cancelling the dialog, including through dismissLoadingDialog, also cancels the
                // current request task if it shows a dialog and has not already been cancelled.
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
            // A no-op when the dialog was never created or is already hidden.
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
        // True only when the locale's resources define lang as "zh"; getString requires the
        // fragment to be attached.
        return getString(R.string.lang).equals("zh");
    }

    protected UserContract getDbHelper() {
        // Reads through the context set in onCreate, so it must not run before onCreate.
        return UserInfoDao.getInstance(context).queryCurrent(context);
    }

    private static class ListFragmentHandler extends Handler {

        private final WeakReference<SupportBaseFragment> fragmentRef;

        public ListFragmentHandler(SupportBaseFragment activity) {
            fragmentRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SupportBaseFragment activity = fragmentRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case MSG_SHOW:
                    // msg.obj is cast to String, so senders must put a String or null there.
                    activity.showLoadingDialog((String) msg.obj);
                    break;
                case MSG_HIDE:
                    activity.dismissLoadingDialog();
                    break;
            }
        }
    }
}

/*
 * Tab page fragment whose host must implement ScrollTabHolder. It builds on SupportBaseFragment
 * but keeps its own host, context and loading dialog in activity2, context2 and loadingDialog2. It
 * overrides showLoadingDialog and dismissLoadingDialog to work on loadingDialog2. The inherited
 * handler and onStop call those methods virtually, so MSG_SHOW, MSG_HIDE and stopping all act on
 * loadingDialog2. The ScrollTabHolder callbacks are empty here.
 */
package cc.garbelix;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ScrollView;

import cc.garbelix.db.UserInfoDao;
import cc.garbelix.db.entity.UserContract;
import cc.garbelix.task.CallbackTask;
import cc.garbelix.task.TaskCallback;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.AppUtils;
import cc.garbelix.widget.LoadingDialog;
import cc.garbelix.widgets.slidingtab.ScrollTabHolder;

@SuppressWarnings("deprecation")
public class TabFragment extends SupportBaseFragment implements View.OnClickListener, TaskCallback, ScrollTabHolder {

    protected Activity activity2;
    protected Context context2;
    public LoadingDialog loadingDialog2;
    /**
     * The host cast to ScrollTabHolder in onAttach; it is null before attach and after detach.
     */
    protected ScrollTabHolder scrollTabHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already set the parent's context and AppManager's; this repeats the
        // same lookup into context2.
        context2 = AppUtils.getInstance().getContext();
        AppManager.getInstance().setContext(context2);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement ScrollTabHolder fails attachment with a
            // ClassCastException naming that host; activity2 is set only after the cast succeeds.
            scrollTabHolder = (ScrollTabHolder) activity;
            activity2 = activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ScrollTabHolder");
        }
    }

    @Override
    public void onDetach() {
        // Cleared before super.onDetach so the fragment stops referring to the host once detached.
        scrollTabHolder = null;
        super.onDetach();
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

    @Override
    public void showLoadingDialog(String msg) {
        try {
            // Needs activity2 from onAttach; the dialog is built once on that host and reused
            // afterwards.
            if (loadingDialog2 == null && activity2 != null) {
                loadingDialog2 = LoadingDialog.create(activity2);
                loadingDialog2.setCanceledOnTouchOutside(false);
                if (!activity2.isFinishing()) {
                    loadingDialog2.show();
                }
                // Cancelling the dialog also cancels the current request task if it shows a dialog
                // and has not already been cancelled.
                loadingDialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        CallbackTask task = AppManager.getRequestTask();
                        if (task != null && !task.isTaskCancelled() && task.showsDialog()) {
                            task.cancel(true);
                        }
                    }
                });
            } else if (!loadingDialog2.isShowing() && (activity2 != null) && !activity2.isFinishing()) {
                loadingDialog2.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismissLoadingDialog() {
        try {
            // Only the dialog in loadingDialog2 is touched; cancel() runs the listener above,
            // which may cancel the current request task.
            if (loadingDialog2 != null && loadingDialog2.isShowing()) {
                loadingDialog2.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected boolean isChinese() {
        return getString(R.string.lang).equals("zh");
    }

    @Override
    protected UserContract getDbHelper() {
        // Uses context2 from onCreate, so calling this earlier passes null.
        return UserInfoDao.getInstance(context2).queryCurrent(context2);
    }

    /**
     * Empty ScrollTabHolder callbacks: this page ignores scroll and adjust events unless a
     * subclass overrides them.
     */
    @Override
    public void adjustScroll(int scrollHeight, int headerHeight) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {

    }

    @Override
    public void onScroll(ScrollView scrollView, int pagePosition, int x, int y, int oldX, int oldY) {

    }

    @Override
    public void onScroll(RecyclerView recyclerView, int totalItem, int pagePosition) {

    }
}

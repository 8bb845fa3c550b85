/*
 * Lets the user pick up to three hobbies from a server-supplied grid, or fewer plus one free-text
 * entry, and saves the choice. onCreate starts a MSG_LOAD request. onResult makes the ApiService
 * call for each task id and posts the outcome to WantLearnHandler. Its handleResponse fills
 * hobbyNames and hobbyIds, and only then calls setupViews to build the grid and preselect the
 * entries passed in the "hobbies" extra. The right button starts MSG_SUBMIT, which sends the
 * selected ids and custom text; a result of 1 returns RESULT_OK and closes the screen.
 */
package cc.garbelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cc.garbelix.AppContext;
import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.adapter.TodoGridAdapter;
import cc.garbelix.db.UserInfoDao;
import cc.garbelix.model.UserProfile;
import cc.garbelix.response.CommonResponse;
import cc.garbelix.response.Todo;
import cc.garbelix.response.TodoResponse;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.Logger;
import cc.garbelix.util.StringRes;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.widgets.ClearEditText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WantLearnActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private TextView titleView;
    private GridView gridView;
    private TodoGridAdapter adapter;
    private Button rightButton;
    private Button backButton;
    private ClearEditText customEditText;
    private UserInfoDao database;
    /**
     * Created with the activity, so it posts to the thread that builds the activity;
     * handleResponse therefore touches views there.
     */
    private WantLearnHandler handler = new WantLearnHandler(this);
    private List<String> hobbyNames;
    /**
     * Maps a grid position to the server id of the hobby at that position, in the order the list
     * arrived.
     */
    private Map<Integer, String> hobbyIds;
    /**
     * Taken from adapter.getSelectedIds(); holds grid positions, not server ids. It stays null
     * until setupViews runs.
     */
    private List<Integer> selectedPositions;
    private int counter;
    /**
     * Hobbies saved earlier, passed in by the caller; setupViews turns their ids back into grid
     * positions and restores any custom text.
     */
    ArrayList<Todo> existingTodos;
    private String customText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_want_learn);
        // The intent must carry a "hobbies" list: setupViews calls size() on it without a null
        // check.
        existingTodos = (ArrayList<Todo>) getIntent()
                .getSerializableExtra("hobbies");

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.hobby);
        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        // The title and back button are set up here; the other views are built only after the
        // list arrives (see handleResponse), because the adapter needs hobbyNames.
        loadHobbies();

    }

    /**
     * Only starts the request. The views that depend on the list are built in handleResponse once
     * MSG_LOAD comes back.
     */
    private void loadHobbies() {
        AppManager.startRequest(this, this, MSG_LOAD, "", null);
    }

    /**
     * Must run after hobbyNames and hobbyIds are filled, since the adapter and the preselection
     * loop read them. The right button gets its listener only here, so submitting is impossible
     * before the list loads.
     */
    private void setupViews() {
        // setup title bar
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.hobby);

        gridView = (GridView) findViewById(R.id.gv_todo);
        rightButton = (Button) findViewById(R.id.btn_right);
        rightButton.setOnClickListener(this);
        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        customEditText = (ClearEditText) findViewById(R.id.et_content);

        adapter = new TodoGridAdapter(this, hobbyNames);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                selectedPositions = adapter.getSelectedIds();

                customText = customEditText.getText().toString();
                // A tapped position that is already selected is removed and the text box is shown
                // again. Otherwise the limit depends on the text box: with no custom text up to 3
                // grid picks are allowed; with custom text only 2, so picks plus text never exceed
                // 3. Example: text "x" and 2 picks, tapping a third shows the toast and adds
                // nothing.
                if (selectedPositions.contains(new Integer(i))) {
                    // 被选择过的position，点击时消除
                    selectedPositions.remove(new Integer(i));
                    customEditText.setVisibility(View.VISIBLE);

                } else if (TextUtils.isEmpty(customText)) {
                    if (selectedPositions.size() >= 3) {
                        Toast.makeText(WantLearnActivity.this, "最多只能选择3项", Toast.LENGTH_SHORT).show();
                        customEditText.setVisibility(View.GONE);
                    } else {
                        customEditText.setVisibility(View.VISIBLE);
                        selectedPositions.add(new Integer(i));
                    }
                } else {
                    if (selectedPositions.size() >= 2) {
                        Toast.makeText(WantLearnActivity.this, "选项和自填总共为3项", Toast.LENGTH_SHORT).show();
                    } else {
                        selectedPositions.add(new Integer(i));
                    }
                }
                // Recomputes visibility after the change: three picks with no text hide the box;
                // with text present and two picks it stays visible so the text can still be
                // edited.
                if (TextUtils.isEmpty(customText)) {
                    if (selectedPositions.size() >= 3) {
                        customEditText.setVisibility(View.GONE);
                    }
                } else {
                    if (selectedPositions.size() >= 2) {
                        customEditText.setVisibility(View.VISIBLE);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        selectedPositions = adapter.getSelectedIds();

        // For each saved entry, visibility is set again, so the last entry decides. With exactly
        // three saved entries the box is hidden if that entry has no custom text. With fewer than
        // three it stays visible.
        if (existingTodos.size() > 0) {
            for (int i = 0; i < existingTodos.size(); i++) {
                if (existingTodos.size() == 3) {
                    if (existingTodos.get(i).getCustom() == null) {
                        customEditText.setVisibility(View.GONE);
                    } else {
                        customEditText.setVisibility(View.VISIBLE);
                    }
                } else {
                    customEditText.setVisibility(View.VISIBLE);
                }
                if (existingTodos.get(i).getCustom() != null) {
                    customEditText.setText(existingTodos.get(i).getCustom().toString());
                }
                if (existingTodos.get(i).getId() != null) {
                    // Saved ids are matched against hobbyIds to find their grid positions.
                    for (Map.Entry<Integer, String> entry : hobbyIds.entrySet()) {
                        if (existingTodos.get(i).getId().equals(entry.getValue())) {
                            selectedPositions.add(entry.getKey());
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_right:
                customText = customEditText.getText().toString();
                // Submitting needs at least one grid pick or non-empty custom text; otherwise a
                // "not null" tip naming the hobby field is shown.
                if (selectedPositions.size() == 0 && TextUtils.isEmpty(customText)) {
                    ToastUtil.showToast(context, String.format(getString(R.string.not_null_tips),
                            getString(R.string.hobby)));
                } else {
                    AppManager.startRequest(this, this, MSG_SUBMIT, "", null);

                }
                break;
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onResult(int taskId, Object params) {
        super.onResult(taskId, params);

        // Task ids here match the Message codes. Each case posts a result object or a failure code
        // to the handler instead of touching views.
        switch (taskId) {
            case MSG_LOAD:
                try {
                    TodoResponse model = ApiService.getTodo();
                    handler.sendMessage(Message.obtain(handler, MSG_LOAD, model));
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    handler.sendEmptyMessage(MSG_LOAD_FAILED);
                }
                break;

            case MSG_SUBMIT:
                UserProfile up = new UserProfile();

                // Selected positions are turned into server ids via hobbyIds. Each is followed by
                // a comma, so positions 0 and 2 with ids "7" and "9" give "7,9,".
                List<Integer> itemIds = adapter.getSelectedIds();

                StringBuilder sb = new StringBuilder();
                for (int id : itemIds) {
                    sb.append(hobbyIds.get(id)).append(",");
                }
                up.setEmail(sb.toString());
                up.setAge(4);

                // 不超过2项时才允许自填
                if (selectedPositions.size() <= 2) {
                    customText = customEditText.getText().toString();
                    if (!TextUtils.isEmpty(customText)) {
                        up.setRealName(customText);
                    }
                }

                try {
                    // A thrown exception becomes MSG_SUBMIT_FAILED. A null response still arrives
                    // as MSG_SUBMIT and is treated as a network error in handleResponse.
                    CommonResponse model = ApiService.updateUserInfo(up);
                    handler.sendMessage(Message.obtain(handler, MSG_SUBMIT, model));
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    handler.sendEmptyMessage(MSG_SUBMIT_FAILED);
                }
                break;
        }
    }

    /**
     * Receives what onResult posted; msg.what selects the case and msg.obj holds the parsed
     * response.
     */
    private void handleResponse(Message msg) {
        switch (msg.what) {
            case MSG_LOAD:
                if (msg.obj != null) {
                    TodoResponse model = (TodoResponse) msg.obj;

                    // Result 1 is success. Any other code is shown via the MESSAGES_BY_CODE lookup
                    // and the grid is never built.
                    if (model.getResult() == 1) {
                        hobbyNames = new ArrayList<>();
                        hobbyIds = new HashMap<>();
                        int i = 0;
                        for (Todo gift : model.getUserTodoList()) {
                            hobbyNames.add(gift.getName());
                            // Positions follow list order. For example, entries A (id "7") and B
                            // (id "9") give names [A, B] and ids {0: "7", 1: "9"}, the mapping the
                            // grid positions rely on.
                            hobbyIds.put(i, gift.getId());
                            i++;
                        }
                        setupViews();

                    } else {
                        ToastUtil.showToast(WantLearnActivity.this, AppConstants.MESSAGES_BY_CODE
                                .get(model.getResult()));

                    }
                } else {
                    ToastUtil.showToast(WantLearnActivity.this, "网络异常");
                }
                break;
            case MSG_LOAD_FAILED:
                ToastUtil.showToast(WantLearnActivity.this, "网络异常");
                break;
            case MSG_SUBMIT:
                if (msg.obj != null) {
                    CommonResponse model = (CommonResponse) msg.obj;
                    if (model.getResult() == 1) {
                        ToastUtil.showToast(context, getString(R.string.user_info_updated));
                        setResult(RESULT_OK);
                        finish();

                    } else if (model.getResult() == 6) {
                        Intent intent = new Intent(context, LoginWayActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("conflict", true);
                        context.startActivity(intent);
                        AppContext.getInstance().finishAllActivities();
                    } else {
                        ToastUtil.showToast(context,
                                AppConstants.MESSAGES_BY_CODE.get(model.getResult()));
                    }
                } else {
                    dismissProgressDialog();
                    ToastUtil.showToast(WantLearnActivity.this, "网络异常");
                }
                break;
            case MSG_SUBMIT_FAILED:
                ToastUtil.showToast(WantLearnActivity.this, "网络异常");
                break;
            case MSG_LOGIN_EXPIRED:
                dismissProgressDialog();
                ToastUtil.showToast(WantLearnActivity.this, StringRes.networkError);
                startActivity(new Intent(WantLearnActivity.this, LoginWayActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * These codes serve both as task ids for AppManager.startRequest and onResult and as
     * Message.what values; the FAILED codes are sent only to the handler.
     */
    private final static int MSG_LOAD = 1;

    private final static int MSG_LOAD_FAILED = 2;

    private final static int MSG_SUBMIT = 3;

    private final static int MSG_SUBMIT_FAILED = 4;

    private final static int MSG_SPARE = 5;

    private final static int MSG_LOGIN_EXPIRED = 6;

    /**
     * Static, and it holds the activity only weakly, so queued messages do not keep a closed
     * screen alive. Messages that arrive after it is collected are dropped.
     */
    private static class WantLearnHandler extends Handler {

        private final WeakReference<WantLearnActivity> activityRef;

        public WantLearnHandler(WantLearnActivity activity) {
            this.activityRef = new WeakReference<WantLearnActivity>(activity);
        }

        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                activityRef.get().handleResponse(msg);
            }
        }

    }

}

/*
 * Loads a list of items from the server, shows it in a grid with an optional remark field, submits
 * the chosen ids, then logs in again and opens VCActivity. Every network step is a chain:
 * AppManager.startRequest is given a request code, onResult makes the ApiService call for that
 * code, and it posts the response, or an error code when the call throws, to ImHandler.
 * handleResponse then updates the UI and starts the next step. The order is fixed:
 * REQUEST_LOAD_LIST, then REQUEST_SUBMIT from the next button, then REQUEST_LOGIN after a
 * successful submit. The views set up in initViews exist only once the list has loaded.
 */
package cc.garbelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cc.garbelix.AppContext;
import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.adapter.TodoGridAdapter;
import cc.garbelix.db.UserInfoDao;
import cc.garbelix.db.entity.UserContract;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.response.CommonResponse;
import cc.garbelix.response.RegResponse;
import cc.garbelix.response.Todo;
import cc.garbelix.response.TodoResponse;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.Logger;
import cc.garbelix.util.PrefsHelper;
import cc.garbelix.util.StringRes;
import cc.garbelix.util.ToastUtil;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets the user pick up to three items from a list sent by the server and/or type a remark, and
 * submits them. It then logs in again and moves on to the video verification screen (VCActivity).
 */
public class TodoActivity extends BaseActivity {
	/**
	 * Each request code is also the Message.what of its step's success message. Each MSG_*_ERROR
	 * is only sent as an empty message from the catch block of the matching step.
	 */
	private static final int REQUEST_LOAD_LIST = 1;
	private static final int MSG_LOAD_ERROR = 2;
	private static final int REQUEST_SUBMIT = 3;
	private static final int MSG_SUBMIT_ERROR = 4;
	private static final int REQUEST_LOGIN = 5;
	private static final int MSG_LOGIN_ERROR = 6;

	private GridView todoGrid;
	private Button nextButton;
	private Button backButton;
	private TextView titleView;
	private EditText todoInput;
	private List<String> todoNames;
	private Map<Integer, String> todoIds;
	private TodoGridAdapter todoAdapter;
	/**
	 * Refreshed from the adapter on each tap; the submit step calls getSelectedIds again rather
	 * than reading this field.
	 */
	private List<Integer> selectedIndexes;
	private UserInfoDao userDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userDao = UserInfoDao.getInstance(context);
		setContentView(R.layout.activity_todo);
		// The back button works at once; the other views are set up when the list arrives.
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		requestTodoList();
	}

	/**
	 * Sends an empty tag and a null extra; the server call itself is made in onResult under
	 * REQUEST_LOAD_LIST.
	 */
	private void requestTodoList() {
		AppManager.startRequest(this, this, REQUEST_LOAD_LIST, "", null);
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(R.string.tab_home);
		todoGrid = (GridView) findViewById(R.id.gv_todo);
		nextButton = (Button) findViewById(R.id.btn_next);
		nextButton.setOnClickListener(this);
		todoInput = (EditText) findViewById(R.id.et_todo);
		todoAdapter = new TodoGridAdapter(this, todoNames);
		todoGrid.setAdapter(todoAdapter);
		todoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				// A tap on a picked cell unpicks it, and a tap on a free cell picks it unless
				// three are already picked. For example, with 0, 2 and 5 picked, a tap on 7 only
				// shows the toast, while a tap on 2 leaves 0 and 5.
				selectedIndexes = todoAdapter.getSelectedIds();
				// Boxing pos makes remove use the remove(Object) overload, which drops the value
				// pos; an int argument would remove the element at index pos instead.
				if (selectedIndexes.contains(new Integer(pos))) {
					// 已选中，取消选中
					selectedIndexes.remove(new Integer(pos));
				} else {
					// 未选中，尝试选中
					if (selectedIndexes.size() >= 3) {
						Toast.makeText(TodoActivity.this, "最多只能选择3项",
								Toast.LENGTH_SHORT).show();
					} else {
						selectedIndexes.add(new Integer(pos));
					}
				}
				todoAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Built as the activity is constructed, so the Handler is bound to that thread's looper and
	 * handleResponse runs there.
	 */
	private ImHandler handler = new ImHandler(this);

	@Override
	public void onResult(int requestCode, Object obj) {
		super.onResult(requestCode, obj);
		// No branch touches views for the result; every outcome, success or exception, is
		// forwarded to the handler.
		switch (requestCode) {
		case REQUEST_LOAD_LIST:
			try {
				// A null response still reaches handleResponse as msg.obj, where it is shown as a
				// network error.
				TodoResponse response = ApiService.getTodo();
				handler.sendMessage(Message.obtain(handler, REQUEST_LOAD_LIST,
						response));
			} catch (Exception e) {
				Logger.debug(e.getMessage(), e);
				handler.sendEmptyMessage(MSG_LOAD_ERROR);
			}
			break;
		case REQUEST_SUBMIT:
			try {
				String remark = todoInput.getText().toString();
				List<Integer> ids = todoAdapter.getSelectedIds();
				StringBuilder sb = new StringBuilder();
				// Each id is followed by a comma, so picks at positions 0 and 2 with ids 11 and 13
				// give "11,13,", and a submit with only a remark sends an empty string.
				for (int idx : ids) {
					sb.append(todoIds.get(idx)).append(",");
				}
				CommonResponse response = ApiService.submitTodo(sb.toString(),
						remark);
				handler.sendMessage(Message.obtain(handler, REQUEST_SUBMIT,
						response));
			} catch (Exception e) {
				Logger.debug(e.getMessage(), e);
				handler.sendEmptyMessage(MSG_SUBMIT_ERROR);
			}
			break;
		case REQUEST_LOGIN:
			try {
				// The re-login reads uid and key_cy_token from PrefsHelper; after a successful
				// login, handleResponse overwrites both with the values the server returns.
				String uid = PrefsHelper.getInstance(this).getString(
						"uid");
				RegResponse response = ApiService.login(null, null, 2,
						PrefsHelper.getInstance(this).getString(
								"key_cy_token"), uid, null);
				handler.sendMessage(Message.obtain(handler, REQUEST_LOGIN,
						response));
			} catch (Exception e) {
				Logger.debug(e.getMessage(), e);
				handler.sendEmptyMessage(MSG_LOGIN_ERROR);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			// Submitting needs a remark or at least one picked item; if both are empty, only a
			// toast is shown.
			if (TextUtils.isEmpty(todoInput.getText().toString())
					&& todoAdapter.getSelectedIds().size() == 0) {
				ToastUtil.showToast(this, "请选择或填写信息");
				return;
			}
			AppManager.startRequest(this, this, REQUEST_SUBMIT, "", null);
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void handleResponse(Message msg) {
		switch (msg.what) {
		case REQUEST_LOAD_LIST:
			// A null response or a result other than 1 leaves the grid without an adapter and the
			// next button without a listener, so only going back remains.
			if (msg.obj != null) {
				TodoResponse tObj = (TodoResponse) msg.obj;
				if (tObj.getResult() == 1) {
					// i counts in the order of getUserTodoList, so each id gets the same index as
					// its name's grid cell.
					int i = 0;
					todoNames = new ArrayList<String>();
					todoIds = new HashMap<Integer, String>();
					for (Todo todo : tObj.getUserTodoList()) {
						todoNames.add(todo.getName());
						todoIds.put(i++, todo.getId());
					}
					initViews();
				} else {
					ToastUtil.showToast(this,
							AppConstants.MESSAGES_BY_CODE.get(tObj.getResult()));
				}
			} else {
				ToastUtil.showToast(this, "网络异常");
			}
			break;
		case MSG_SUBMIT_ERROR:
		case MSG_LOAD_ERROR:
			ToastUtil.showToast(this, "网络异常");
			break;
		case REQUEST_SUBMIT:
			if (msg.obj != null) {
				CommonResponse cObj = (CommonResponse) msg.obj;
				if (cObj.getResult() == 1) {
					// On success, starts the re-login step and shows the progress dialog that the
					// REQUEST_LOGIN and MSG_LOGIN_ERROR branches dismiss.
					AppManager.startRequest(this, this, REQUEST_LOGIN, null,
							null);
					showProgressDialog("");
				} else {
					ToastUtil.showToast(this,
							AppConstants.MESSAGES_BY_CODE.get(cObj.getResult()));
				}
			} else {
				ToastUtil.showToast(this, "网络异常");
			}
			break;
		case REQUEST_LOGIN:
			if (msg.obj == null) {
				ToastUtil.showToast(this, StringRes.networkError);
			} else {
				RegResponse response = (RegResponse) msg.obj;
				// query has to return an object even for an unknown uid, because getUserId is
				// called on it without a null check. A null user id marks a new user, so a fresh
				// entity is built and later inserted rather than updated.
				UserContract userEntity = userDao.query(response.getUid());

				boolean isExist = true;
				if (userEntity.getUserId() == null) {
					isExist = false;
					userEntity = new UserContract();
				}

				// The local user row is written only when the login result is 1.
				userEntity.setNickname(response.getNickname());
				userEntity.setUserId(response.getUid());
				userEntity.setLevel(response.getLevel());
				userEntity.setLevelTitle(response.getLevelTitle());
				userEntity.setAvatar(response.getAvatar());
				userEntity.setCoins(response.getCoins());
				userEntity.setKeys(response.getKeys());
				if (response.getResult() == 1 && isExist) {
					userDao.update(userEntity, response.getUid());
				} else if (response.getResult() == 1) {
					userDao.insert(userEntity);
				}
				if (response.getResult() == 1) {
					PrefsHelper.getInstance(this).putString("uid",
							response.getUid());
					PrefsHelper.getInstance(this).putString("key_cy_token",
							response.getCyToken());
					PrefsHelper.getInstance(this).putString("key_tp_token",
							response.getTpToken());
					// The chat login uses the uid and tp token from the server response. Inside
					// the callbacks, the toast and logout calls go through runOnUiThread to reach
					// the main thread.
					EMChatManager.getInstance().login(response.getUid(),
							response.getTpToken(), new EMCallBack() {
								@Override
								public void onSuccess() {
									// If loading groups, conversations or default contacts throws,
									// the session is logged out and the method returns before
									// VCActivity opens. The finally block dismisses the progress
									// dialog on both paths.
									try {
										EMGroupManager.getInstance()
												.loadAllGroups();
										EMChatManager.getInstance()
												.loadAllConversations();
										saveDefaultContacts();
									} catch (Exception e) {
										e.printStackTrace();
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												AppContext.getInstance().logout(null);
												ToastUtil
														.showToast(
																context,
																getString(R.string.login_failure_failed));
											}
										});
										return;
									} finally {
										dismissProgressDialog();
									}
									Intent intent = new Intent(
											TodoActivity.this,
											VCActivity.class);
									startActivity(intent);
									finish();
								}

								@Override
								public void onProgress(int progress,
										String status) {
								}

								@Override
								public void onError(int code, String message) {
									dismissProgressDialog();
									runOnUiThread(new Runnable() {
										public void run() {
											ToastUtil.showToast(context,
													getString(R.string.login_failure_failed));
										}
									});
								}
							});
				} else {
					// A login result other than 1 sends the user to LoginWayActivity, and no prefs
					// or user row are written.
					startActivity(new Intent(this, LoginWayActivity.class));
					finish();
				}
			}
			// Runs after every REQUEST_LOGIN branch, including right after the chat login is
			// started, so the dialog does not stay up while that login's callback is pending.
			dismissProgressDialog();
			break;
		// An exception during the re-login call also ends this screen and sends the user to
		// LoginWayActivity.
		case MSG_LOGIN_ERROR:
			dismissProgressDialog();
			ToastUtil.showToast(TodoActivity.this, StringRes.networkError);
			startActivity(new Intent(TodoActivity.this, LoginWayActivity.class));
			finish();
			break;
		}
	}

	/**
	 * Holds the activity weakly so queued messages do not keep a finished activity in memory; a
	 * message that arrives after the activity is collected is dropped.
	 */
	private static class ImHandler extends Handler {
		private final WeakReference<TodoActivity> activityRef;

		public ImHandler(TodoActivity activity) {
			this.activityRef = new WeakReference<TodoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (activityRef.get() != null) {
				activityRef.get().handleResponse(msg);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen with AppContext as the current activity each time it comes back to
		// the foreground.
		AppContext.getInstance().setCurrentActivity(this);
	}
}

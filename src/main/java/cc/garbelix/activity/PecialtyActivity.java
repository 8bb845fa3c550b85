/*
 * Lets the user mark up to three skills, combining picks from a server-supplied grid with one
 * custom text entry, and saves them to the user profile. onCreate starts LOAD_SKILLS. onResult
 * fetches the list through ApiService.getTodo and posts it to handler, and handleResult builds
 * skillNames and skillIdMap before calling initViews, which wires the grid and restores saved
 * skills from the skill extra. The save button triggers SAVE_SKILLS, whose onResult branch packs
 * the selected ids and the custom text into a UserProfile for ApiService.updateUserInfo. Grid
 * positions, skillNames indexes and skillIdMap keys all follow the same server order.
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
import cc.garbelix.model.UserProfile;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.Logger;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.response.CommonResponse;
import cc.garbelix.response.Tag;
import cc.garbelix.response.Todo;
import cc.garbelix.response.TodoResponse;
import cc.garbelix.widgets.ClearEditText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人信息完善标签擅长
 *
 */
public class PecialtyActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
	/**
	 * 加载擅长和选中loadSkills()
	 */
	private final static int LOAD_SKILLS = 1;
	/**
	 * 网络异常
	 */
	private final static int ERROR_NETWORK = 2;
	/**
	 * 保存设置的标签
	 */
	private final static int SAVE_SKILLS = 3;
	/**
	 * 保存设置失败
	 */
	private final static int ERROR_NETWORK_SAVE = 4;
	
	private TextView titleView;
	private Button backButton;
	private Button saveButton;
	private GridView gridView;
	/**
	 * Display names in server order; position i here corresponds to key i in skillIdMap.
	 */
	private List<String> skillNames;
	private TodoGridAdapter skillAdapter;
	/**
	 * Grid positions currently selected, taken from skillAdapter.getSelectedIds(). The click
	 * handler and the preselection change this list, and the save branch reads getSelectedIds()
	 * again, so both rely on the adapter returning the list it renders. It stays null until
	 * initViews runs, which is also where the save button gets its listener.
	 */
	private List<Integer> selectedIndexes;
	private ClearEditText customEdit;
	
	/**
	 * 标签位置对应标签id
	 */
	private Map<Integer, String> skillIdMap;
	
	private PecialtyHandler handler = new PecialtyHandler(this);
	/**
	 * 自定义标签内容
	 */
	private String customText;
	/**
	 * 得到的标签信息
	 */
	private Tag skillTag;
	
	/**
	 * Carries results from onResult to handleResult through a weak reference, so a pending message
	 * is dropped once the activity is collected.
	 */
	private static class PecialtyHandler extends Handler {
		private final WeakReference<PecialtyActivity> activityRef;
		
		public PecialtyHandler(PecialtyActivity activity) {
			activityRef = new WeakReference<PecialtyActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			if (activityRef.get() != null) {
				activityRef.get().handleResult(msg);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pecialty);
		// The skill extra must be present, because initViews reads its list without a null check.
		skillTag = (Tag) getIntent().getSerializableExtra("skill");
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("擅长");
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		// The title and back button are set up here; the other views, including the save button,
		// get their listeners only after the skill list loads successfully in handleResult.
		loadSkills();
	}
	
	/**
	 * 加载擅长
	 */
	private void loadSkills() {
		AppManager.startRequest(this, this, LOAD_SKILLS, "", null);
	}
	
	/**
	 * 初始化界面
	 */
	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("擅长");
		gridView = (GridView) findViewById(R.id.gv_todo);
		saveButton = (Button) findViewById(R.id.btn_right);
		saveButton.setOnClickListener(this);
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		customEdit = (ClearEditText) findViewById(R.id.et_content);
		skillAdapter = new TodoGridAdapter(this, skillNames);
		gridView.setAdapter(skillAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedIndexes = skillAdapter.getSelectedIds();
				customText = customEdit.getText().toString();
				// Wrapping position in an Integer makes remove() delete that value rather than the
				// element at that index. For list [1, 4] and position 4, remove(Integer 4) leaves
				// [1], whereas remove(4) would throw IndexOutOfBoundsException.
				if (selectedIndexes.contains(new Integer(position))) {
					selectedIndexes.remove(new Integer(position));
					customEdit.setVisibility(View.VISIBLE);
				} else {
					// At most three skills are allowed in total: three grid picks without custom
					// text, or two picks plus the custom text typed so far.
					if (TextUtils.isEmpty(customText)) {
						if (selectedIndexes.size() >= 3) {
							Toast.makeText(PecialtyActivity.this, "最多只能选择3项", Toast.LENGTH_SHORT).show();
							// At the limit the custom field is hidden, since no room is left for
							// custom text.
							customEdit.setVisibility(View.GONE);
						} else {
							customEdit.setVisibility(View.VISIBLE);
							selectedIndexes.add(new Integer(position));
						}
					} else {
						if (selectedIndexes.size() >= 2) {
							Toast.makeText(PecialtyActivity.this, "选项和自填总共为3项", Toast.LENGTH_SHORT).show();
						} else {
							selectedIndexes.add(new Integer(position));
						}
					}
				}
				// Visibility is re-evaluated after the toggle. With no custom text, three picks
				// hide the field; with custom text, two or more picks keep it visible so the text
				// stays editable.
				if (TextUtils.isEmpty(customText)) {
					if (selectedIndexes.size() >= 3) {
						customEdit.setVisibility(View.GONE);
					}
				}else {
					if (selectedIndexes.size() >= 2) {
						customEdit.setVisibility(View.VISIBLE);
					}
				}
				skillAdapter.notifyDataSetChanged();
			}
		});
		
		selectedIndexes = skillAdapter.getSelectedIds();
		// Each saved entry sets the custom field's visibility in turn, so the last entry wins.
		// Three saved entries whose last has no custom text hide the field; anything else shows
		// it.
		if (skillTag.getList().size() > 0) {
			for (int i = 0; i < skillTag.getList().size(); i++) {
				if (skillTag.getList().size() == 3
						&& skillTag.getList().get(i).getCustom() == null) {
					customEdit.setVisibility(View.GONE);
				} else {
					customEdit.setVisibility(View.VISIBLE);
				}
				// A saved custom value is copied into the field; if several entries carry one, the
				// last replaces the earlier ones.
				if (skillTag.getList().get(i).getCustom() != null) {
					customEdit.setText(skillTag.getList().get(i).getCustom().toString());
				}
				if(skillTag.getList().get(i).getId() != null){
					// Saved ids are matched against skillIdMap to find their grid positions.
					for (Map.Entry<Integer, String> entry : skillIdMap.entrySet()) {
						// For example, saved id "9" with skillIdMap {0="3", 1="7", 2="9"} adds
						// position 2.
						if (skillTag.getList().get(i).getId().equals(entry.getValue())) {
							selectedIndexes.add(entry.getKey());
						}
					}
				}
				skillAdapter.notifyDataSetChanged();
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
			customText = customEdit.getText().toString();
			// Saving needs at least one grid pick or non-empty custom text; otherwise the not-null
			// toast is shown.
			if (selectedIndexes.size() == 0
					&& TextUtils.isEmpty(customText)) {
				ToastUtil.showToast(context, 
						String.format(getString(R.string.not_null_tips), getString(R.string.skills)));
			} else {
				AppManager.startRequest(this, this, SAVE_SKILLS, "", null);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onResult(int action, Object data) {
		super.onResult(action, data);
		
		switch (action) {
		case LOAD_SKILLS:
			try {
				TodoResponse response = ApiService.getTodo();
				handler.sendMessage(Message.obtain(handler, LOAD_SKILLS, response));
			} catch (Exception e) {
				Logger.debug(e.getMessage(), e);
				handler.sendEmptyMessage(ERROR_NETWORK);
			}
			break;
			
		case SAVE_SKILLS:
			// 保存擅长
			UserProfile profile = new UserProfile();
			// Ids are joined in list order, each followed by a comma, so positions 1 and 2 with
			// the map above give "7,9,". The resulting string is stored in the profile's email
			// field.
			List<Integer> skillIndexes = skillAdapter.getSelectedIds();
			StringBuilder skillBuilder = new StringBuilder();
			for (int index : skillIndexes) {
				skillBuilder.append(skillIdMap.get(index)).append(",");
			}
			// 标签id拼接
			profile.setEmail(skillBuilder.toString());
			// 设置为3
			profile.setAge(3);
			
			// 自填内容
			if (selectedIndexes.size() <= 2) {
				// Custom text is sent, as realName, only when at most two grid positions are
				// selected, so the total stays within three.
				customText = customEdit.getText().toString();
				if (!TextUtils.isEmpty(customText)) {
					profile.setRealName(customText);
				}
			}
			
			try {
				// Any exception becomes ERROR_NETWORK_SAVE, which shows the same toast as a load
				// failure.
				CommonResponse response = ApiService.updateUserInfo(profile);
				handler.sendMessage(Message.obtain(handler, SAVE_SKILLS, response));
			} catch (Exception e) {
				Logger.debug(e.getMessage(), e);
				handler.sendEmptyMessage(ERROR_NETWORK_SAVE);
			}
			break;

		default:
			break;
		}
	}
	
	
	private void handleResult(Message msg) {
		switch (msg.what) {
		case LOAD_SKILLS:
			if (msg.obj != null) {
				TodoResponse response = (TodoResponse)msg.obj;
				if (response.getResult() == 1) {
					skillNames = new ArrayList<String>();
					skillIdMap = new HashMap<Integer, String>();
					// i advances in step with skillNames so that each grid position maps to its
					// id. initViews runs only on result 1, so after a failure the grid and save
					// button stay unwired.
					int i = 0;
					for (Todo skill: response.getUserTodoList()) {
						skillNames.add(skill.getName());
						skillIdMap.put(i, skill.getId());
						i++;
					}
					initViews();
				}  else {
					ToastUtil.showToast(this, 
							AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
				}
			} else {
				ToastUtil.showToast(this, "网络异常");
			}
			break;

		case SAVE_SKILLS:
			if (msg.obj != null) {
				CommonResponse response = (CommonResponse) msg.obj;
				// Result 1 shows a toast, returns RESULT_OK without data and closes. Result 6
				// opens LoginWayActivity with the conflict flag and logs out. Other codes show
				// their mapped message.
				if (response.getResult() == 1) {
					ToastUtil.showToast(context, 
							getString(R.string.user_info_updated));
					setResult(RESULT_OK);
					finish();
				} else if (response.getResult() == 6) {
					Intent intent = new Intent(context, LoginWayActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("conflict", true);
					context.startActivity(intent);
					AppContext.getInstance().logout();
				} else {
					ToastUtil.showToast(context, 
							AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
				}
			} else {
				ToastUtil.showToast(this, "网络异常");
			}
			break;
			
		case ERROR_NETWORK:
		case ERROR_NETWORK_SAVE:
			ToastUtil.showToast(this, "网络异常");
			break;
			
		default:
			break;
		}
	}

}

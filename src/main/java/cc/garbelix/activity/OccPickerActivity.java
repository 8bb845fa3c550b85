/*
 * Lets the user choose one occupation from a server-supplied tag list or type a custom one, then
 * returns the choice to the caller. The previous choice arrives in the checkedItem,
 * checkedItemText and custom extras and leaves under the same keys with RESULT_OK. onCreate starts
 * the LOAD_OCCUPATIONS request. onResult fetches the list through ApiService and posts the outcome
 * to handler, whose handleResult fills the tags or reports an error. selectedId and selectedText
 * are shared by the tag listener, showPositions and the confirm button.
 */
package cc.garbelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.garbelix.AppContext;
import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.Logger;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.response.OccResponse;
import cc.garbelix.response.Todo;
import cc.garbelix.widgets.tagview.TagItem;
import cc.garbelix.widgets.tagview.TagListView;
import cc.garbelix.widgets.tagview.TagView;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择职位界面
 *
 */
public class OccPickerActivity extends BaseActivity {
	
	/**
	 * 加载职位和初始化
	 */
	private final static int LOAD_OCCUPATIONS = 1;
	/**
	 * 网络异常
	 */
	private final static int ERROR_NETWORK = 2;
	/**
	 * 网络超时
	 */
	private final static int ERROR_TIMEOUT = 3;
	
	private TextView titleView;
	private Button backButton;
	private Button rightButton;
	private EditText customEdit;
	private TagListView tagListView;
	private final List<TagItem> tagItems = new ArrayList<TagItem>();
	
	/**
	 * 当前选中的标签的id和名称
	 */
	private int selectedId;
	private String selectedText;
	private String customText;
	
	private OccPickerHandler handler = new OccPickerHandler(this);
	
	/**
	 * Carries messages from onResult to handleResult through a weak reference, so a queued message
	 * does not keep a finished activity alive and is dropped once the activity is gone.
	 */
	private static class OccPickerHandler extends Handler {
		private final WeakReference<OccPickerActivity> activityRef;
		
		public OccPickerHandler(OccPickerActivity activity) {
			activityRef = new WeakReference<OccPickerActivity>(activity);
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
		setContentView(R.layout.activity_occ_picker);
		
		// A selectedId of 0 means no listed occupation is chosen, which is also the default when
		// the caller passes none.
		selectedId = getIntent().getIntExtra("checkedItem", 0);
		selectedText = getIntent().getStringExtra("checkedItemText");
		customText = getIntent().getStringExtra("custom");
		
		initViews();
		
		AppManager.startRequest(this, this, LOAD_OCCUPATIONS, "", null);
	}
	
	

	/**
	 * 初始化界面
	 */
	private void initViews() {
		// title
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(R.string.occupation);
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		// edit
		customEdit = (EditText) findViewById(R.id.et_occ);
		// When a listed occupation is already chosen, the custom field starts hidden; it reappears
		// when that tag is unchecked.
		if (selectedId != 0) {
			customEdit.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(customText)) {
			customEdit.setText(customText);
			// The cursor is placed after the restored text so typing continues from the end.
			customEdit.setSelection(customText.length());
		}
		rightButton = (Button) findViewById(R.id.btn_right);
		rightButton.setOnClickListener(this);
		// list
		tagListView = (TagListView) findViewById(R.id.tag_occ);
		tagListView.setSingleOneChecked(true);
		tagListView.setOnTagCheckedChangedListener(new TagListView.OnTagCheckedChangedListener() {
			@Override
			public void onTagCheckedChanged(TagView view, TagItem tag) {
				// Unchecking clears the id and title so the confirm button falls back to the
				// custom text. Checking hides the field, but any text already in it is still
				// returned under custom.
				if (!tag.isChecked()) {
					customEdit.setVisibility(View.VISIBLE);
					selectedId = 0;
					selectedText = null;
				} else {
					selectedId = tag.getId();
					selectedText = tag.getTitle();
					customEdit.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
			
		case R.id.btn_right:
			customText = customEdit.getText().toString();
			// Confirm needs either a listed occupation or non-empty custom text. For example, id 0
			// with an empty field shows the not-null toast, while id 12 returns even with an empty
			// field.
			if (selectedId == 0 && TextUtils.isEmpty(customText)) {
				ToastUtil.showToast(context, String.format(getString(R.string.not_null_tips), getString(R.string.occupation)));
			} else {
				Intent intent = new Intent();
				intent.putExtra("checkedItem", selectedId);
				intent.putExtra("checkedItemText", selectedText);
				intent.putExtra("custom", customText);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 显示职位
	 * @param response
	 */
	private void showPositions(OccResponse response) {
		tagItems.clear();
		for (Todo position : response.getPositions()) {
			TagItem item = new TagItem();
			// Server ids are strings; a value that is not a decimal integer throws
			// NumberFormatException here, and nothing in showPositions catches it.
			item.setId(Integer.parseInt(position.getId()));
			item.setTitle(position.getName());
			// The tag whose id equals the incoming selection is pre-checked and passed to setmTag;
			// for example, selectedId 12 matches the position whose id is "12".
			if (selectedId == Integer.parseInt(position.getId())) {
				item.setChecked(true);
				tagListView.setmTag(item);
			}
			tagItems.add(item);
		}
		tagListView.setTags(tagItems);
		tagListView.setCanCheck(true);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppContext.getInstance().setCurrentActivity(this);
	}
	
	@Override
	public void onResult(int action, Object data) {
		switch (action) {
		case LOAD_OCCUPATIONS:
			try {
				// SocketTimeoutException is caught before the general Exception so timeouts get
				// their own message; reversing the two catch blocks would not compile, because the
				// subclass catch would be unreachable.
				OccResponse response = ApiService.getPosition();
				handler.sendMessage(Message.obtain(handler, LOAD_OCCUPATIONS, response));
			} catch (SocketTimeoutException e) {
				handler.sendEmptyMessage(ERROR_TIMEOUT);
			} catch (Exception e) {
				Logger.debug(e.getMessage(), e);
				handler.sendEmptyMessage(ERROR_NETWORK);
			}
			break;

		default:
			break;
		}
	}
	
	private void handleResult(Message msg) {
		switch (msg.what) {
		case LOAD_OCCUPATIONS:
			if (msg.obj != null) {
				OccResponse response = (OccResponse)msg.obj;
				// Result 1 means success. Result 6 opens LoginWayActivity with the conflict flag
				// and logs out. Any other code is shown using its text from
				// AppConstants.MESSAGES_BY_CODE.
				if (response.getResult() == 1) {
					showPositions(response);
				}  else if (response.getResult() == 6) {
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
				// A null response object is reported in the same way as a network failure.
				dismissProgressDialog();
				ToastUtil.showToast(this, "网络异常");
			}
			break;
		case ERROR_TIMEOUT:
			dismissProgressDialog();
			ToastUtil.showToast(this, "网络超时");
			break;
		case ERROR_NETWORK:
			dismissProgressDialog();
			ToastUtil.showToast(this, "网络异常");
			break;

		default:
			break;
		}
	}
}

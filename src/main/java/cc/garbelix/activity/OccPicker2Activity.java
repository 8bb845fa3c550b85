/*
 * Lets the user pick an occupation from a server-supplied tag list or type a custom one, and saves
 * the choice to the user profile. On create it reads the current choice from the intent and starts
 * a MSG_LOAD request; onResult fetches the positions and handleResult turns them into
 * single-select tags with the previous choice checked. The tag listener and the custom input share
 * state: checkedId is 0 whenever no tag is checked, and only then is the text field shown.
 * Submitting picks a mode from checkedId; onResult builds a UserProfile for that mode and sends
 * it, and handleResult closes the screen with RESULT_OK on success.
 */
package cc.garbelix.activity;

import android.app.Activity;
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
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.model.UserProfile;
import cc.garbelix.response.CommonResponse;
import cc.garbelix.response.OccResponse;
import cc.garbelix.response.Todo;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.Logger;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.widgets.tagview.TagItem;
import cc.garbelix.widgets.tagview.TagListView;
import cc.garbelix.widgets.tagview.TagView;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * 职业选择界面
 */
public class OccPicker2Activity extends BaseActivity {

    private static final int MSG_LOAD = 1;
    private static final int MSG_FAILED = 2;
    /**
     * Timeouts get their own code so they can be told apart in onResult, but handleResult treats
     * them exactly like MSG_FAILED.
     */
    private static final int MSG_TIMEOUT = 3; 
    private static final int MSG_SUBMIT = 4;
    private TextView titleView;
    private Button backButton;
    private Button rightButton;
    private TagListView tagList;
    /**
     * Final and reused: each load clears it before refilling it from the response.
     */
    private final List<TagItem> tags = new ArrayList<>();
    /**
     * 0 means no tag is checked; any other value is the id of the checked tag.
     */
    private int checkedId;
    private String checkedText;
    private String customText;
    private EditText customInput;
    /**
     * 1 submits the checked tag, 2 submits the custom text; assigned on each submit before the
     * request starts.
     */
    private int submitMode;

    private OccPickerHandler handler = new OccPickerHandler(this);

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_occ_picker);
        // With no "checkedItem" extra the id defaults to 0, so no tag is preselected and the
        // custom field stays visible; the text extras may be null.
        checkedId = getIntent().getIntExtra("checkedItem", 0);
        checkedText = getIntent().getStringExtra("checkedItemText");
        customText = getIntent().getStringExtra("custom");
        
        initViews();
        // The load starts after initViews, so tagList and customInput exist when handleResult
        // fills in the tags.
        AppManager.startRequest(OccPicker2Activity.this, this, MSG_LOAD, "", null);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.occupation);
        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        customInput = (EditText) findViewById(R.id.et_occ);
        // A preselected tag hides the custom field, matching the listener's rule that the field
        // shows only when no tag is checked.
        if(checkedId!=0){
        	customInput.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(customText)){
        	customInput.setText(customText);
        	// Places the cursor after the prefilled text, for example at position 8 for an
        	// eight-character title.
        	customInput.setSelection(customText.length());
        }
        
        rightButton = (Button) findViewById(R.id.btn_right);
        rightButton.setOnClickListener(this);
        tagList = (TagListView) findViewById(R.id.tag_occ);
        // Single-check mode; the listener below treats an unchecked tag as "nothing chosen",
        // resetting checkedId to 0 and bringing the text field back.
        tagList.setSingleOneChecked(true);
        tagList.setOnTagCheckedChangedListener(new TagListView.OnTagCheckedChangedListener() {
            @Override
            public void onTagCheckedChanged(TagView view, TagItem tag) {
                if(!tag.isChecked()){
                	customInput.setVisibility(View.VISIBLE);
                	checkedId = 0;
                	checkedText = null;
                }else{
                	checkedId = tag.getId();
                    checkedText = tag.getTitle();
                    customInput.setVisibility(View.GONE);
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
            	customText = customInput.getText().toString();
                // A submit needs either a checked tag or non-empty custom text; the toast fills
                // the occupation label into the not_null_tips format string.
                if (checkedId == 0&&TextUtils.isEmpty(customText)) {
                	ToastUtil.showToast(context, String.format(getString(R.string.not_null_tips), getString(R.string.occupation)));
                    return;
                }
                // A checked tag wins over typed text: tag id 12 gives mode 1 even if the field
                // holds text, while no tag plus non-empty text gives mode 2.
                if (checkedId == 0) {
                	submitMode = 2;
                } else {
                	submitMode = 1;
                }
                AppManager.startRequest(OccPicker2Activity.this, this, MSG_SUBMIT, "", null);
                break;
            default:
                break;
        }
    }

    private void showOccupations(OccResponse response) {
        tags.clear();
        for (Todo item : response.getPositions()) {
            TagItem tag = new TagItem();
            // Ids arrive as strings and are parsed here; a non-numeric id throws
            // NumberFormatException.
            tag.setId(Integer.parseInt(item.getId()));
            tag.setTitle(item.getName());
            // The tag whose id equals the incoming checkedId is marked checked and also handed to
            // tagList.setmTag.
            if (checkedId == Integer.parseInt(item.getId())) {
                tag.setChecked(true);
                tagList.setmTag(tag);
            }
            tags.add(tag);
        }
        // Tags are set only after the whole loop, and checking is enabled only once tags exist.
        tagList.setTags(tags);
        tagList.setCanCheck(true);
    }

    @Override
    public void onResult(int what,Object result) {
        switch (what) {
            case MSG_LOAD:
                try {
                    // SocketTimeoutException is caught before the general Exception so it reaches
                    // its own MSG_TIMEOUT code.
                    OccResponse response = ApiService.getPosition();
                    Message msg = Message.obtain(handler, MSG_LOAD, response);
                    handler.sendMessage(msg);
                } catch (SocketTimeoutException e) {
                    handler.sendEmptyMessage(MSG_TIMEOUT);
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    handler.sendEmptyMessage(MSG_FAILED);
                }
                break;
            case MSG_SUBMIT:
                UserProfile userProfile = new UserProfile();
                // submitMode decides which single profile field is filled; any other value sends
                // an empty profile.
                switch (submitMode) {
                    case 1:
                        userProfile.setGender(checkedId);
                        break;
                    case 2:
                    	// The custom text is read again from the input here rather than reusing
                    	// what onClick captured.
                    	customText = customInput.getText().toString();
                    	userProfile.setTitle(customText);
                        break;
                    default:
                        break;
                }
                try {
                    CommonResponse commonResponse = ApiService.updateUserInfo(userProfile);
                    Message msg = Message.obtain(handler, MSG_SUBMIT, commonResponse);
                    handler.sendMessage(msg);
                } catch (SocketTimeoutException e) {
                    handler.sendEmptyMessage(MSG_TIMEOUT);
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    handler.sendEmptyMessage(MSG_FAILED);
                }
                break;
            default:
                break;
        }
    }

    private void handleResult(Message msg) {
        switch (msg.what) {
            case MSG_LOAD:
                if (msg.obj != null) {
                    OccResponse response = (OccResponse) msg.obj;
                    // 1 shows the list; 6 opens LoginWayActivity in a new task with the "conflict"
                    // flag and finishes every activity; any other code is shown with its mapped
                    // message.
                    if (response.getResult() == 1) {
                        showOccupations(response);
                    } else if (response.getResult() == 6) {
                        Intent intent = new Intent(context, LoginWayActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("conflict", true);
                        context.startActivity(intent);
                        AppContext.getInstance().finishAllActivities();
                    } else {
                        ToastUtil.showToast(context, AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
                    }
                } else {
                    dismissProgressDialog();
                    ToastUtil.showToast(this, "网络异常");
                }
                break;
            case MSG_SUBMIT:
                if (msg.obj != null) {
                    CommonResponse response = (CommonResponse) msg.obj;
                    // On success the caller receives RESULT_OK and this screen closes; codes 6 and
                    // other values are handled as in the load branch.
                    if (response.getResult() == 1) {
                        ToastUtil.showToast(context, getString(R.string.user_info_updated));
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else if (response.getResult() == 6) {
                        Intent intent = new Intent(context, LoginWayActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("conflict", true);
                        context.startActivity(intent);
                        AppContext.getInstance().finishAllActivities();
                    } else {
                        ToastUtil.showToast(context, AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
                    }
                } else {
                    dismissProgressDialog();
                    ToastUtil.showToast(this, "网络异常");
                }
                break;
            // Both failure codes fall through to the same handling: close the progress dialog and
            // report a network error.
            case MSG_TIMEOUT:
            case MSG_FAILED:
                dismissProgressDialog();
                ToastUtil.showToast(this, "网络异常");
                break;
            default:
                break;
        }
    }

    public interface Status {
        int SUCCESS = 1;
        int FAILURE = 2;
    }

    /**
     * Static with a weak reference, so a late response does not keep a closed activity alive.
     */
    private static class OccPickerHandler extends Handler {
        private final WeakReference<OccPicker2Activity> activityRef;

        public OccPickerHandler(OccPicker2Activity activity) {
            activityRef = new WeakReference<OccPicker2Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                activityRef.get().handleResult(msg);
            }
        }
    }

    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Registers this screen as the app's current activity each time it comes to the front.
    	AppContext.getInstance().setCurrentActivity(this);
    }
}

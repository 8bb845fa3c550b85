/*
 * Shows a grid of photos or videos passed in through the intent, lets the owner select and delete
 * items, and tells the caller through the activity result whether anything was removed. The list
 * arrives as the serializable extra "pics"; "type" chooses photo (1) or video (any other value)
 * wording and tap behaviour, and "isMe" decides whether editing is offered. In edit mode taps
 * toggle ids in the adapter's selection; otherwise they open a photo viewer or a video detail
 * screen. Deleting runs through a confirm dialog, a MSG_DELETE request, the server call in
 * onResult, and handleResult, which removes the matching items from the same list the adapter
 * displays.
 */
package cc.garbelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.adapter.PhotoGridMoreAdapter;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.response.CommonResponse;
import cc.garbelix.response.Pic;
import cc.garbelix.response.VideoList;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.Logger;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.widget.ConfirmDialog;
import cc.garbelix.widgets.RealHeightGridView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 更多个人相册界面 
 */
public class MorePhotosActivity extends BaseActivity {

    private static final int MSG_DELETE = 1;
    private static final int MSG_ERROR = 3;
    private TextView titleView;
    private Button backButton;
    private RealHeightGridView gridView;
    private List<Pic> pics;
    private PhotoGridMoreAdapter adapter;
    private TextView editButton;
    private TextView removeButton;
    /**
     * Decides what a grid tap does; set and cleared only by the edit button.
     */
    private boolean editMode;
    /**
     * Reloaded from adapter.getSelectedIds() before use in taps, the remove button and the delete
     * request; it stays null until the first such call, which is why leaving edit mode checks it
     * for null.
     */
    private List<Integer> checkedIds;
    private int type;
    private boolean isOwner;

    private MorePhotosHandler handler = new MorePhotosHandler(this);
    private ConfirmDialog dialog = null;

    /**
     * Becomes true after any successful delete and never goes back; both back paths then set
     * RESULT_OK.
     */
    private boolean changed = false;
    private int legacyIndex;
    private int legacyCount;
    
    /**
     * Starts at 1 so that the first tap on the edit button makes it even and turns edit mode on.
     */
    private int clickCount = 1;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_more_photos);
        Bundle extras = getIntent().getExtras();
        // The extras are used without a null check, so the launching intent has to carry them;
        // this list is shared with the adapter and shrunk in place by handleResult.
        pics = (List<Pic>) extras.getSerializable("pics");
        type = extras.getInt("type", 0);
        isOwner = extras.getBoolean("isMe", false);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        editButton = (TextView) findViewById(R.id.tv_explain);
        editButton.setOnClickListener(this);
        removeButton = (TextView) findViewById(R.id.tv_remove);
        removeButton.setOnClickListener(this);
        // Only type 1 counts as photos; every other value, including the default 0, is treated as
        // video.
        if (type == 1) {
            titleView.setText("照片");
        } else {
            titleView.setText("视频");
        }
        // Editing is offered only to the owner; the remove button's visibility changes only when
        // edit mode is toggled.
        if (isOwner) {
            editButton.setVisibility(View.VISIBLE);
        } else {
            editButton.setVisibility(View.GONE);
        }
        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        gridView = (RealHeightGridView) findViewById(R.id.gv_private_pic);
        adapter = new PhotoGridMoreAdapter(context, pics);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (editMode) {
                    checkedIds = adapter.getSelectedIds();
                    // Ids are boxed with new Integer so List.remove(Object) removes the value
                    // instead of List.remove(int) removing by position; for id 7 the element equal
                    // to 7 is removed, not the element at index 7.
                    if (checkedIds.contains(new Integer(pics.get(position).getId()))) {
                        checkedIds.remove(new Integer(pics.get(position).getId()));
                    } else {
                        checkedIds.add(new Integer(pics.get(position).getId()));
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    if (type == 1) {
                        Intent intent = new Intent(context, PhotoViewActivity.class);
                        intent.putExtra("currentPos", position);
                        // The whole list and the tapped position are passed, so the viewer
                        // receives every photo, not only the tapped one.
                        intent.putExtra("pics", (Serializable) pics);
                        startActivity(intent);
                    } else {
                        // For videos a VideoList is built from the tapped Pic: its id becomes the
                        // fid, its thumbnail path the cover, plus its unlocked flag and ratio.
                        Pic item = pics.get(position);
                        VideoList video = new VideoList();
                        video.setFid(item.getId());
                        video.setCover(item.getThumbpath());
                        video.setUnlocked(item.getUnlocked());
                        video.setRatio(item.getRatio());
                        Intent intent = new Intent(context, VideoDetailsActivity.class);
                        intent.putExtra("videoList", video);

                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // RESULT_OK is set only after a successful delete; otherwise the result is left
                // unset.
                if (changed) {
                    setResult(RESULT_OK);
                }
                finish();
                break;
            case R.id.tv_explain:
            	// 每次点击在编辑与非编辑模式之间切换
            	clickCount++;
            	// Odd and even counts alternate modes: 1 becomes 2 (even) and edit mode turns on;
            	// 2 becomes 3 (odd) and it turns off, clearing the selection and hiding the remove
            	// button.
            	if(clickCount%2==0){
	                editMode = true;
	                editButton.setText("取消");
	                removeButton.setVisibility(View.VISIBLE);
            	}else{
            		editMode=false;
            		editButton.setText("编辑");
            		if(checkedIds!=null){
            			checkedIds.clear();
            		}
            		adapter.notifyDataSetChanged();
            		removeButton.setVisibility(View.GONE);
            	}
                break;
            case R.id.tv_remove:
                // Only the owner can delete, and an empty selection does nothing; the prompt names
                // the count, so three selected photos produce a question about three photos.
                if (isOwner) {
                    checkedIds = adapter.getSelectedIds();
                    if (checkedIds.size() > 0) {
                        String content = "";
                        if (type == 1) {
                            content = "确定删除这" + checkedIds.size() + "张照片吗？";
                        } else {
                            content = "确定删除这" + checkedIds.size() + "个视频吗？";
                        }
                        showDeleteDialog(content);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResult(int what,Object result) {
        super.onResult(what, result);
        switch (what) {
            case MSG_DELETE:
                // The selection is read again here and each id is followed by a comma, so ids [4,
                // 9] become "4,9," with a trailing comma, and an empty selection sends an empty
                // string.
                checkedIds = adapter.getSelectedIds();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < checkedIds.size(); i++) {
                    sb.append(checkedIds.get(i));
                    sb.append(",");
                    Logger.debug("checkedItems.get(i)==" + String.valueOf(checkedIds.get(i)));
                }

                try {
                    Logger.debug("sb.toString()==" + sb.toString());
                    CommonResponse commonResponse = ApiService.delUserFile(sb.toString());
                    Message msg = Message.obtain(handler, MSG_DELETE, commonResponse);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    handler.sendEmptyMessage(MSG_ERROR);
                }
                break;
        }
    }

    private void handleResult(Message msg) {
        switch (msg.what) {
            case MSG_DELETE:
                if (msg.obj != null) {
                    CommonResponse response = (CommonResponse) msg.obj;
                    if (response.getResult() == 1) {
                        // For each deleted id the first pic with that id is removed and the inner
                        // loop stops; with ids [4, 9] and pics with ids 2, 4, 9 the list ends with
                        // only id 2. It reads checkedIds as last assigned in onResult.
                        for (int i = 0; i < checkedIds.size(); i++) {

                            int removeIndex = checkedIds.get(i);
                            for (int j = 0; j < pics.size(); j++) {
                                if (removeIndex == pics.get(j).getId()) {
                                    pics.remove(j);
                                    break;
                                }
                            }
                        }

                        // Selection is cleared and the grid refreshed, but edit mode stays on
                        // until the edit button is tapped again.
                        checkedIds.clear();
                        adapter.notifyDataSetChanged();
                        changed = true;
                    } else {
                        ToastUtil.showToast(this, AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
                    }
                } else {
                    dismissProgressDialog();
                    ToastUtil.showToast(this, "网络异常");
                }
                break;
            case MSG_ERROR:
                dismissProgressDialog();
                ToastUtil.showToast(this, "网络异常");
                break;
            default:
                break;
        }
    }

    private void showDeleteDialog(String content) {
        dialog = new ConfirmDialog(this);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The dialog is sized to 80% of the display width before it is shown; a 1080-pixel-wide
        // display gives 864.
        params.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8);
        dialog.getWindow().setAttributes(params);
        dialog.show();
        dialog.setMessage(content);
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming starts the MSG_DELETE request, whose server call happens in onResult,
                // then closes the dialog.
                AppManager.startRequest(MorePhotosActivity.this, MorePhotosActivity.this, MSG_DELETE, "", null);
                dialog.dismiss();
            }
        });
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Mirrors the back button, so the hardware back key also reports a deletion to the caller.
        if (changed) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    /**
     * Static with a weak reference, so pending messages do not keep the activity alive; messages
     * are dropped once it is unreachable.
     */
    private static class MorePhotosHandler extends Handler {
        private final WeakReference<MorePhotosActivity> activityRef;

        public MorePhotosHandler(MorePhotosActivity activity) {
            activityRef = new WeakReference<MorePhotosActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                activityRef.get().handleResult(msg);
            }
        }
    }
}

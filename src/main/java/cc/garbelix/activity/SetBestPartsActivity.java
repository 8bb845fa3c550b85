/*
 * Loads a list of parts from the server into a tag list and lets the user either check one tag or
 * type free text, attach a photo from the camera or gallery, and submit the choice as a profile
 * update. Both network calls follow one path: AppManager.startRequest triggers onResult with a
 * message code, onResult calls ApiService and posts the response to PartsHandler, and PartsHandler
 * forwards it to handleResult, which updates the screen. The field partsId is shared by the tag
 * listener, showParts, validation and save; 0 means free-text mode. The field imageFile is set
 * only by onActivityResult and read when validating and saving.
 */
package cc.garbelix.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cc.garbelix.AppContext;
import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.adapter.TodoGridAdapter;
import cc.garbelix.db.UserInfoDao;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.model.UserProfile;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.AppUtils;
import cc.garbelix.util.FileUtil;
import cc.garbelix.util.ImageCompressor;
import cc.garbelix.util.Logger;
import cc.garbelix.util.StringRes;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.response.CommonResponse;
import cc.garbelix.response.Parts;
import cc.garbelix.response.PartsResponse;
import cc.garbelix.response.SatisfactionPart;
import cc.garbelix.widgets.ClearEditText;
import cc.garbelix.widgets.tagview.TagItem;
import cc.garbelix.widgets.tagview.TagListView;
import cc.garbelix.widgets.tagview.TagView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SetBestPartsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private TodoGridAdapter listAdapter;
    private List<String> stringList;
    private Map<Integer, String> idNameMap;
    private List<Integer> idList;
    private UserInfoDao database;

    private static final int REQUEST_CAPTURE = 52;
    public static final int REQUEST_PICK_IMAGE = 19;

    private static final int MSG_LOAD_PARTS = 8;

    private static final int MSG_ERROR = 1;

    private static final int MSG_SAVE = 2;

    private static final int MSG_FAILURE = 3;

    private int photoCount = 10;
    private TextView[] photoViews = new TextView[photoCount];

    private AlertDialog pickerDialog;

    private File captureFile;

    private File imageFile;

    /**
     * Built together with the activity, so it delivers on the Looper of the thread that created
     * the activity; it holds the activity weakly, and a message that arrives after the activity
     * has been collected is dropped.
     */
    private PartsHandler handler = new PartsHandler(this);
    private TextView titleText;
    private Button btnBack;
    private Button btnRight;
    private SimpleDraweeView ivAddPhoto;
    private Button btnPhoto;
    private TextView photoDesText;

    private TagListView tagList;
    private SatisfactionPart satisfactionPart;

    private final List<TagItem> tags = new ArrayList<TagItem>();

    private int partsIndex;
    private ClearEditText contentEdit;
    private String content;
    private String partsName;
    private int partsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_best_parts);
        // Restores the camera's target path, because the activity can be recreated while the
        // camera app runs, and onActivityResult reads captureFile to find the shot.
        if (savedInstanceState != null) {
            captureFile = (File) savedInstanceState.getSerializable("captureFile");
        }
        // The part being edited arrives as the "parts" extra; updateView and showParts dereference
        // it without a null check, so callers must always supply it.
        satisfactionPart = (SatisfactionPart) getIntent().getSerializableExtra("parts");
        // Views are looked up first because updateView writes into them.
        initViews();
        updateView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("captureFile", captureFile);
    }

    private void updateView() {
        // The server list comes back through onResult under MSG_LOAD_PARTS and reaches
        // handleResult through handler.
        AppManager.startRequest(SetBestPartsActivity.this, this, MSG_LOAD_PARTS, "", null);

        String photo = satisfactionPart.getImage();
        // Gender 0 picks one bundled placeholder and any other value picks the second; a non-empty
        // saved image then replaces either one and relabels the photo button.
        int sex = getDbHelper().getGender();
        if (sex == 0)
            ivAddPhoto.setImageURI(Uri.parse("res://cc.garbelix/2130903240"));
        else
            ivAddPhoto.setImageURI(Uri.parse("res://cc.garbelix/2130903200"));

        if (!TextUtils.isEmpty(photo)) {
            ivAddPhoto.setImageURI(Uri.parse(photo));
            photoDesText.setVisibility(View.GONE);
            btnPhoto.setText("更换相片");
        }

        // A null or 0 id both mean no tag was chosen. Any other id is taken as partsId and hides
        // the free-text field.
        if (satisfactionPart.getPartsId() != null && satisfactionPart.getPartsId() != 0) {
            partsId = satisfactionPart.getPartsId();
            contentEdit.setVisibility(View.GONE);
        }

        // Saved free text is restored even when a tag id has hidden the field, so the text is
        // still there if the user later unchecks the tag.
        if(!TextUtils.isEmpty(satisfactionPart.getParts())){
            contentEdit.setText(satisfactionPart.getParts());
        }

    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("满意部位");
        btnRight = (Button) findViewById(R.id.btn_right);
        btnRight.setOnClickListener(this);
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        contentEdit = (ClearEditText) findViewById(R.id.et_content);
        ivAddPhoto = (SimpleDraweeView) findViewById(R.id.iv_add_photo);
        btnPhoto = (Button) findViewById(R.id.btn_photo);
        btnPhoto.setOnClickListener(this);
        photoDesText = (TextView) findViewById(R.id.tv_photo_des);

        tagList = (TagListView) findViewById(R.id.tag_occ);
        tagList.setSingleOneChecked(true);
        // Unchecking returns to free-text mode (partsId 0, field shown, no name); checking adopts
        // the tag's id and title and hides the field, so partsId alone decides the mode for
        // validation and save.
        tagList.setOnTagCheckedChangedListener(new TagListView.OnTagCheckedChangedListener() {
            @Override
            public void onTagCheckedChanged(TagView tagView, TagItem tagItem) {
                if (!tagItem.isChecked()) {
                    contentEdit.setVisibility(View.VISIBLE);
                    partsId = 0;
                    partsName = null;
                } else {
                    partsId = tagItem.getId();
                    partsName = tagItem.getTitle();
                    contentEdit.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Rebuilds the tag list from scratch each time. partsId takes the saved id here as well as
     * in updateView.
     */
    private void showParts(PartsResponse obj) {
        tags.clear();
        final List<Parts> list = obj.getSatisfiedParts();
        // When the saved id is null, partsId keeps its current value, which may be a tag the user
        // already picked.
        if(satisfactionPart.getPartsId() !=null)
            partsId = satisfactionPart.getPartsId();

        for (Parts parts : list) {
            TagItem tag = new TagItem();
            tag.setId(parts.getId());
            tag.setTitle(parts.getName());
            // Example: partsId 7 and server ids 3, 7, 9 check only tag 7 and hand it to setmTag;
            // with partsId 0, no tag is checked unless a part really has id 0.
            if (partsId == parts.getId()) {
                tag.setChecked(true);
                tagList.setmTag(tag);
            }
            tags.add(tag);
        }
        tagList.setTags(tags);
        // Checking is switched on only after the full tag list has been installed.
        tagList.setCanCheck(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_photo:
                showPhotoChooser();
                break;
            case R.id.btn_right:
                content = contentEdit.getText().toString();
                // Example: no tag (partsId 0) with empty text shows the "cannot be empty" toast
                // and sends nothing; a checked tag passes this check even when the text is empty.
                if (partsId == 0 && TextUtils.isEmpty(content)) {
                    ToastUtil.showToast(context, String.format(getString(R.string.not_null_tips), getString(R.string.parts)));
                    break;
                }
                // A photo is required, but an image already saved on the server is enough; a newly
                // picked file is not needed in that case.
                if (TextUtils.isEmpty(satisfactionPart.getImage()) && imageFile == null) {
                    ToastUtil.showToast(context, String.format(getString(R.string.not_null_tips), "满意部位相片"));
                    break;
                }

                // The actual save runs in onResult under MSG_SAVE.
                AppManager.startRequest(SetBestPartsActivity.this, this, MSG_SAVE, "", null);
                break;
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onResult(int what, Object result) {
        super.onResult(what, result);
        switch (what) {
            case MSG_LOAD_PARTS:
                try {
                    // Any exception from the fetch is logged and turned into an empty MSG_ERROR,
                    // so handleResult never receives a PartsResponse from a failed call.
                    PartsResponse resp = ApiService.getSatisfiedParts();
                    handler.sendMessage(Message.obtain(handler, MSG_LOAD_PARTS, resp));
                } catch (Exception ex) {
                    Logger.debug(ex.getMessage(), ex);
                    handler.sendEmptyMessage(MSG_ERROR);
                }
                break;
            case MSG_SAVE:
                UserProfile info = new UserProfile();

                // The photo path is sent only when a new image was picked in this session;
                // otherwise the request carries no path. The path travels in the profile's
                // nickname slot.
                if (imageFile != null) {
                    info.setNickname(imageFile.getAbsolutePath());
                }
                // The text is read again at send time. With partsId 0 it goes in the real-name
                // slot; otherwise only the id goes in the level slot and the text is not sent, so
                // exactly one of the two reaches the server.
                content = contentEdit.getText().toString();
                if (partsId == 0) {
                    info.setRealName(content);
                } else {
                    info.setLevel(partsId);
                }

                try {
                    CommonResponse resp = ApiService.updateUserInfo(info);
                    handler.sendMessage(Message.obtain(handler, MSG_SAVE, resp));
                } catch (Exception ex) {
                    Logger.debug(ex.getMessage(), ex);
                    handler.sendEmptyMessage(MSG_FAILURE);
                }
                break;
        }
    }

    private void handleResult(Message msg) {
        switch (msg.what) {
            case MSG_LOAD_PARTS:
                // A null response means the fetch produced nothing: the progress dialog is closed
                // and a network-error toast is shown.
                if (msg.obj != null) {
                    PartsResponse resp = (PartsResponse) msg.obj;
                    // Result 1 renders the tags. Result 6 opens LoginWayActivity in a new task
                    // with the "conflict" flag and then logs out. Other codes have no branch and
                    // show nothing.
                    if (resp.getResult() == 1) {
                        showParts(resp);
                    } else if (resp.getResult() == 6) {
                        Intent intent = new Intent(context, LoginWayActivity.class).addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("conflict", true);
                        context.startActivity(intent);
                        AppContext.getInstance().logout();
                    }
                } else {
                    dismissProgressDialog();
                    ToastUtil.showToast(SetBestPartsActivity.this, "网络异常");
                }
                break;
            case MSG_SAVE:
                CommonResponse resp = (CommonResponse) msg.obj;
                // On success, RESULT_OK is set before finishing so the calling screen can tell
                // that the part changed; codes other than 1 and 6 show the text mapped in
                // MESSAGES_BY_CODE.
                if (resp.getResult() == 1) {
                    ToastUtil.showToast(context, getString(R.string.user_info_updated));
                    setResult(RESULT_OK);
                    finish();
                } else if (resp.getResult() == 6) {
                    Intent intent = new Intent(context, LoginWayActivity.class).addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("conflict", true);
                    context.startActivity(intent);
                    AppContext.getInstance().logout();
                } else {
                    ToastUtil.showToast(context, AppConstants.MESSAGES_BY_CODE.get(resp.getResult()));
                }
                break;
            // Both empty failure messages end in the same network-error toast.
            case MSG_ERROR:
            case MSG_FAILURE:
                ToastUtil.showToast(SetBestPartsActivity.this, "网络异常");
                break;
        }
    }

    /**
     * 显示选图窗口
     */
    private void showPhotoChooser() {
        // The chooser is built once and reused; the isShowing check keeps repeated taps from
        // showing it twice.
        if (pickerDialog == null) {
            pickerDialog = new AlertDialog.Builder(this).setItems(new String[]{StringRes.camera, StringRes.album},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Item 0 is the camera and item 1 the gallery. The camera is told to
                            // write into a new file in the external storage root, and the result
                            // is later read from that file, not from the returned intent.
                            if (which == 0) {
                                Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                captureFile = new File(Environment.getExternalStorageDirectory(),
                                        createImageName(".jpg"));
                                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
                                startActivityForResult(intentCamera, REQUEST_CAPTURE);
                            } else {
                                openGallery();
                            }
                        }
                    }).create();
        }
        if (!pickerDialog.isShowing())
            pickerDialog.show();
    }

    @SuppressLint("SimpleDateFormat")
    private String createImageName(String extension) {
        // The quoted IMG is literal text, so names have the form IMG_, then eight date digits, an
        // underscore and six time digits, then the extension; two shots taken in the same second
        // get the same name.
        SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        Date currentTime = new Date(System.currentTimeMillis());
        return format.format(currentTime) + extension;
    }

    /**
     * 打开图片库
     */
    public void openGallery() {
        Intent photoPickIntent;
        if (Build.VERSION.SDK_INT < 19) {
            photoPickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            photoPickIntent.setType("image/*");
        } else {
            photoPickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(photoPickIntent, REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or failed picks leave the current image unchanged.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == REQUEST_PICK_IMAGE) {
            if (intent != null) {
                String path = AppUtils.getPathFromUri(this, intent.getData());
                // The chosen image is compressed and saved as a new file; the saved copy, not the
                // original, becomes imageFile and is what the save uploads.
                String compressedPath = FileUtil.saveBitmap(ImageCompressor.compress(path));// 先压缩一下
                imageFile = new File(compressedPath);
                Logger.wtf(path);
                ivAddPhoto.setImageURI(Uri.fromFile(imageFile));
                photoDesText.setVisibility(View.GONE);
            }
        } else if (requestCode == REQUEST_CAPTURE) {
            // Depends on captureFile having survived recreation through the saved instance state.
            String compressedPath = FileUtil.saveBitmap(ImageCompressor.compress(captureFile.getAbsolutePath()));
            imageFile = new File(compressedPath);
            ivAddPhoto.setImageURI(Uri.fromFile(imageFile));
            photoDesText.setVisibility(View.GONE);
        }
    }

    /**
     * Static with a weak reference, so queued messages do not keep a finished activity alive.
     */
    private static class PartsHandler extends Handler {
        private final WeakReference<SetBestPartsActivity> activityRef;

        public PartsHandler(SetBestPartsActivity activity) {
            super();
            activityRef = new WeakReference<SetBestPartsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                activityRef.get().handleResult(msg);
            }
        }
    }
}

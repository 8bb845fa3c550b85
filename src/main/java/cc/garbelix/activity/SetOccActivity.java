/*
 * Lets the user pick an occupation and attach a photo, then submits both for occupation
 * certification. The occupation comes back from OccPickerActivity as a numeric item, its label and
 * a free-text entry. The photo comes from the camera or the gallery, and a compressed copy is
 * saved to a new file held in photoFile. Submitting passes ACTION_SUBMIT to
 * AppManager.startRequest, whose callback onResult calls ApiService.confirmPosition and forwards
 * the response or failure to resultHandler, which hands it to handleResult. A successful response
 * sets RESULT_OK for the caller and closes the screen.
 */
package cc.garbelix.activity;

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
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.garbelix.AppContext;
import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.response.CommonResponse;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.AppUtils;
import cc.garbelix.util.FileUtil;
import cc.garbelix.util.ImageCompressor;
import cc.garbelix.util.Logger;
import cc.garbelix.util.StringRes;
import cc.garbelix.util.ToastUtil;

import com.duanqu.qupaisample.utils.FileUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>
 * change occ
 */

public class SetOccActivity extends BaseActivity {
    /**
     * Request codes for startActivityForResult; each one routes a returning result to one branch
     * of onActivityResult.
     */
    private static final int REQUEST_PICK_IMAGE = 19;
    private static final int REQUEST_CAPTURE_IMAGE = 52;
    private static final int REQUEST_OCC_PICKER = 54;
    /**
     * ACTION_* values are passed to AppManager.startRequest and come back in onResult.
     * ACTION_SUBMIT is also reused as Message.what for resultHandler.
     */
    private static final int ACTION_ADD_TO_GALLERY = 53;
    private static final int ACTION_SUBMIT = 1;

    /**
     * Message.what values for failures caught in onResult; handleResult shows the same network
     * error toast for both.
     */
    private static final int MSG_ERROR = 2;
    private static final int MSG_TIMEOUT = 3;

    private TextView titleView;
    private Button backButton;
    private Button submitButton;

    private SimpleDraweeView photoView;
    private ImageButton addPicButton;
    private LinearLayout occSelectorLayout;

    /**
     * Compressed copy of the chosen or captured image. Submit refuses to proceed while it is null,
     * and its path is what gets uploaded.
     */
    private File photoFile;
    /**
     * File the camera app writes into; onActivityResult reads it again to compress it and to add
     * it to the system gallery.
     */
    private File captureFile;
    private AlertDialog pickerDialog;

    private TextView occTextView;
    /**
     * Occupation picked in OccPickerActivity. It is null until the picker first returns, and 0
     * after a return that marks a custom entry held in customOcc.
     */
    private Integer checkedItem;
    private String checkedItemText;
    private String customOcc;

    /**
     * Created during construction on the main thread, so handleResult always runs on the UI thread
     * even when onResult posts from elsewhere.
     */
    private ResultHandler resultHandler = new ResultHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_occ);
        initViews();
        // The camera app can run long enough for this activity to be recreated; restoring the path
        // saved in onSaveInstanceState lets the capture branch of onActivityResult still find the
        // photo.
        if (savedInstanceState != null && savedInstanceState.getString("captureFile") != null) {
            captureFile = new File(savedInstanceState.getString("captureFile"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (captureFile != null) {
            outState.putString("captureFile", captureFile.getAbsolutePath());
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.occ_certification);

        backButton = (Button) findViewById(R.id.btn_back);

        addPicButton = (ImageButton) findViewById(R.id.btn_add_pic);
        addPicButton.setOnClickListener(this);

        submitButton = (Button) findViewById(R.id.btn_sub);
        submitButton.setOnClickListener(this);

        photoView = (SimpleDraweeView) findViewById(R.id.iv_photo);
        photoView.setOnClickListener(this);

        occSelectorLayout = (LinearLayout) findViewById(R.id.layout_occ_selector);
        occSelectorLayout.setOnClickListener(this);
        occTextView = (TextView) findViewById(R.id.tv_occ);

        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_add_pic:
            case R.id.iv_photo:
                showPhotoDialog();
                break;
            case R.id.btn_sub:
                // Submission needs an occupation, either picked from the list or typed in, and a
                // photo. The occupation check runs first, so with both missing only its toast
                // shows.
                if (checkedItem == null && TextUtils.isEmpty(customOcc)) {
                    ToastUtil.showToast(context, String.format(getString(R.string.not_null_tips), getString(R.string.occupation)));
                } else if (photoFile == null) {
                    ToastUtil.showToast(context, getString(R.string.file_can_not_be_null));
                } else {
                    MobclickAgent.onEvent(this, "occ_verify_submit");
                    AppManager.startRequest(this, this, ACTION_SUBMIT, "", null);
                }
                break;
            case R.id.layout_occ_selector:
                // The current choices are passed to the picker so it can preselect them; its
                // answer comes back under REQUEST_OCC_PICKER.
                Intent intent = new Intent(this, OccPickerActivity.class);
                intent.putExtra("checkedItem", checkedItem);
                intent.putExtra("checkedItemText", checkedItemText);
                intent.putExtra("custom", customOcc);
                startActivityForResult(intent, REQUEST_OCC_PICKER);
                break;
            default:
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed returns leave all current choices untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_PICK_IMAGE) {
                if (data != null) {
                    // The returned URI is resolved to a file path, then compressed and written to
                    // a new file; only that new file is uploaded, not the source image.
                    String picUrl = AppUtils.getPathFromUri(this, data.getData());
                    String sourcePath = FileUtil.saveBitmap(ImageCompressor.compress(picUrl));
                    photoFile = new File(sourcePath);
                    photoView.setImageURI(Uri.fromFile(photoFile));
                    photoView.setVisibility(View.VISIBLE);
                }
            } else if (requestCode == REQUEST_CAPTURE_IMAGE) {
                //capture result
                String sourcePath = FileUtil.saveBitmap(ImageCompressor.compress(captureFile.getAbsolutePath()));
                photoFile = new File(sourcePath);
                // The full-size capture, not the compressed copy, is handed to AppManager so
                // onResult can register it with the system gallery.
                AppManager.startRequest(this, this, ACTION_ADD_TO_GALLERY, null, captureFile.getAbsolutePath());
                photoView.setImageURI(Uri.fromFile(photoFile));
                photoView.setVisibility(View.VISIBLE);
            } else if (requestCode == REQUEST_OCC_PICKER) {
                // A missing checkedItem extra reads as 0, which routes the display to the custom
                // text.
                checkedItem = data.getIntExtra("checkedItem", 0);
                checkedItemText = data.getStringExtra("checkedItemText");
                customOcc = data.getStringExtra("custom");
                // Nonzero means a listed item, so its label is shown; 0 shows the custom text
                // instead.
                if (checkedItem != 0) {
                    occTextView.setText(checkedItemText);
                } else {
                    occTextView.setText(customOcc);
                }
            }
        }
    }

    private void showPhotoDialog() {
        // The dialog is built once and then reused, and the isShowing check keeps a second tap
        // from showing it twice. Item 0 opens the camera and any other item opens the gallery.
        if (pickerDialog == null) {
            pickerDialog = new AlertDialog.Builder(this).setItems(new String[]{StringRes.camera, StringRes.album}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The capture goes to a timestamp-named JPEG in the root of external
                        // storage, passed to the camera app as a file URI.
                        captureFile = new File(Environment.getExternalStorageDirectory(), createImageFileName(".jpg"));
                        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
                        startActivityForResult(captureIntent, REQUEST_CAPTURE_IMAGE);
                    } else {
                        pickImageFromGallery();
                    }
                }
            }).create();
        }
        if (!pickerDialog.isShowing()) {
            pickerDialog.show();
        }
    }

    /**
     * Builds a name from the literal IMG, an underscore, eight date digits, an underscore and six
     * time digits, then the given suffix; the resolution is one second.
     */
    private String createImageFileName(String type) {
        Date date = new Date(System.currentTimeMillis());
        return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(date)
                + type;
    }

    public void pickImageFromGallery() {
        Intent intent;
        // Below API 19 a generic content chooser filtered to images is used; from 19 on, the
        // picker reads directly from the media store's external image list.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    public void onResult(int action, Object result) {
        switch (action) {
            case ACTION_SUBMIT:
                try {
                    // A checkedItem of 0 (a custom occupation) is sent as a null id, so only the
                    // custom text identifies the occupation. The response and any error go through
                    // resultHandler because handleResult touches views and shows toasts.
                    CommonResponse response = ApiService.confirmPosition(checkedItem == 0 ? null : checkedItem, customOcc, photoFile.getAbsolutePath());
                    resultHandler.sendMessage(Message.obtain(resultHandler, ACTION_SUBMIT, response));
                } catch (SocketTimeoutException e) {
                    resultHandler.sendEmptyMessage(MSG_TIMEOUT);
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    resultHandler.sendEmptyMessage(MSG_ERROR);
                }
                break;
            case ACTION_ADD_TO_GALLERY:
                FileUtils.addPicToSysGallery(this, (String) result);
                break;
            default:
        }
    }

    /**
     * Runs on the handler's thread, with what and obj set in onResult. Result code 1 means
     * success. Code 6 opens LoginWayActivity as a new task with the conflict flag set and logs
     * out. Any other code is looked up in AppConstants.MESSAGES_BY_CODE for its toast text. A null
     * response shows a generic network failure text.
     */
    private void handleResult(Message msg) {
        switch (msg.what) {
            case ACTION_SUBMIT:
                if (msg.obj != null) {
                    CommonResponse response = (CommonResponse) msg.obj;
                    if (response.getResult() == 1) {
                        ToastUtil.showToast(context, getString(R.string.file_upload_successful));
                        setResult(RESULT_OK);
                        finish();
                    } else if (response.getResult() == 6) {
                        Intent i = new Intent(context, cc.garbelix.activity.LoginWayActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("conflict", true);
                        context.startActivity(i);
                        AppContext.getInstance().logout();
                    } else {
                        ToastUtil.showToast(context, AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
                    }
                } else {
                    dismissProgressDialog();
                    ToastUtil.showToast(this, "网络异常");
                }
                break;
            case MSG_ERROR:
            case MSG_TIMEOUT:
                ToastUtil.showToast(context, StringRes.networkError);
                break;
            default:
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity with the app context on every resume.
        AppContext.getInstance().registerActivity(this);
    }

    /**
     * Holds the activity only weakly, so a message still queued after the activity is gone does
     * not keep it in memory; such messages are dropped.
     */
    private static class ResultHandler extends Handler {
        private final WeakReference<SetOccActivity> activityRef;

        public ResultHandler(SetOccActivity activity) {
            this.activityRef = new WeakReference<SetOccActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                activityRef.get().handleResult(msg);
            }
        }
    }
}

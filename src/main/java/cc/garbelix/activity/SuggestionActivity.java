/*
 * Collects feedback text and an optional photo and sends them to the server. The photo comes from
 * the camera or the gallery, and a compressed copy is saved to a new file held in photoFile.
 * Submitting passes ACTION_SUBMIT to AppManager.startRequest, whose callback onResult calls
 * ApiService.addAdvice and forwards the response or failure to resultHandler. The handler hands it
 * to handleResult, and a successful response closes the screen.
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
import android.widget.EditText;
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

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>
 * 意见反馈
 */

public class SuggestionActivity extends BaseActivity {
    /**
     * Request codes for startActivityForResult; each one routes a returning result to one branch
     * of onActivityResult.
     */
    public static final int REQUEST_PICK_IMAGE = 19;
    private static final int REQUEST_CAPTURE_IMAGE = 52;
    private static final int ACTION_SUBMIT = 1;

    /**
     * Message.what values for failures caught in onResult; both produce the same network error
     * toast.
     */
    private static final int MSG_ERROR = 2;
    private static final int MSG_TIMEOUT = 3;

    private Button submitButton;
    private EditText contentEdit;

    private LinearLayout addPhotoLayout;
    private SimpleDraweeView photoView;

    /**
     * Compressed copy of the attached image. It stays null when no photo is attached, and then no
     * photo path is sent.
     */
    private File photoFile;
    /**
     * File the camera app writes into. It is saved across recreation under "capture_file" so the
     * capture branch of onActivityResult can still read it.
     */
    private File captureFile;
    private AlertDialog pickerDialog;

    private TextView titleView;
    private Button backButton;


    private ResultHandler resultHandler = new ResultHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before the layout is set, so the path is in place before any activity result is
        // delivered.
        if (savedInstanceState != null && savedInstanceState.getString("capture_file") != null) {
            captureFile = new File(savedInstanceState.getString("capture_file"));
        }
        setContentView(R.layout.activity_suggestion);
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (captureFile != null) {
            outState.putString("capture_file", captureFile.getAbsolutePath());
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.sug_title);
        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        submitButton = (Button) findViewById(R.id.btn_sure);
        submitButton.setOnClickListener(this);
        contentEdit = (EditText) findViewById(R.id.et_content);
        addPhotoLayout = (LinearLayout) findViewById(R.id.llayout_add_photo);
        addPhotoLayout.setOnClickListener(this);
        photoView = (SimpleDraweeView) findViewById(R.id.iv_add_photo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.llayout_add_photo:
                showPhotoDialog();
                break;
            case R.id.btn_sure:
                // Only the feedback text is required, and text made only of spaces still counts as
                // non-empty; the photo is optional.
                if (!TextUtils.isEmpty(contentEdit.getText().toString()))
                    AppManager.startRequest(this, this, ACTION_SUBMIT, "", null);
                else
                    ToastUtil.showToast(this, "反馈内容不能为空");
                break;
        }
    }

    private void showPhotoDialog() {
        // Built once and then reused. Item 0 launches the camera and any other item launches the
        // gallery picker.
        if (pickerDialog == null) {
            pickerDialog = new AlertDialog.Builder(this).setItems(new String[]{StringRes.camera, StringRes.album}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The capture target is a timestamp-named JPEG in the external storage
                        // root, passed to the camera app as a file URI.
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
     * Produces names made of IMG, an underscore, date digits, an underscore, time digits and then
     * the suffix, to the second.
     */
    private String createImageFileName(String type) {
        Date date = new Date(System.currentTimeMillis());
        return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(date)
                + type;
    }

    public void pickImageFromGallery() {
        Intent intent;
        // Below API 19 a generic content chooser limited to images is used; from 19 on, the picker
        // reads from the media store's external image list.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled returns keep any earlier photo.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_PICK_IMAGE) {
                if (data != null) {
                    // The gallery URI is resolved to a path, then compressed and saved to a new
                    // file; that new file, not the source image, is what gets uploaded.
                    String picUrl = AppUtils.getPathFromUri(this, data.getData());
                    String sourcePath = FileUtil.saveBitmap(ImageCompressor.compress(picUrl));
                    photoFile = new File(sourcePath);
                    Logger.wtf(picUrl);
                    photoView.setImageURI(Uri.fromFile(photoFile));
                }
            } else if (requestCode == REQUEST_CAPTURE_IMAGE) {
                //capture result
                String sourcePath = FileUtil.saveBitmap(ImageCompressor.compress(captureFile.getAbsolutePath()));
                photoFile = new File(sourcePath);
                photoView.setImageURI(Uri.fromFile(photoFile));
            }
        }
    }

    @Override
    public void onResult(int action, Object result) {
        super.onResult(action, result);
        switch (action) {
            case ACTION_SUBMIT:
                try {
                    // A null path tells addAdvice that no photo is attached.
                    String photoPath = null;
                    if (photoFile != null) {
                        photoPath = photoFile.getAbsolutePath();
                    }
                    CommonResponse response = ApiService.addAdvice(contentEdit.getText().toString(), photoPath);
                    resultHandler.sendMessage(Message.obtain(resultHandler, ACTION_SUBMIT, response));
                } catch (SocketTimeoutException e) {
                    resultHandler.sendEmptyMessage(MSG_TIMEOUT);
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    resultHandler.sendEmptyMessage(MSG_ERROR);
                }
                break;
            default:
        }
    }

    /**
     * Result code 1 shows success and closes the screen without setting a result. Code 6 opens
     * LoginWayActivity as a new task with the conflict flag set and logs out. Other codes look up
     * their toast text in AppConstants.MESSAGES_BY_CODE. A null response shows a generic network
     * failure text.
     */
    private void handleResult(Message msg) {
        switch (msg.what) {
            case ACTION_SUBMIT:
                if (msg.obj != null) {
                    CommonResponse response = (CommonResponse) msg.obj;
                    if (response.getResult() == 1) {
                        ToastUtil.showToast(context, getString(R.string.file_upload_successful));
                        finish();
                    } else if (response.getResult() == 6) {
                        Intent i = new Intent(context, LoginWayActivity.class);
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

    /**
     * Keeps only a weak reference, so queued messages do not hold on to a finished activity;
     * messages that arrive after it is collected are ignored.
     */
    private static class ResultHandler extends Handler {
        private final WeakReference<SuggestionActivity> activityRef;

        public ResultHandler(SuggestionActivity activity) {
            this.activityRef = new WeakReference<SuggestionActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                activityRef.get().handleResult(msg);
            }
        }
    }

}

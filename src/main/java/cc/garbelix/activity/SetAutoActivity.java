/*
 * Collects a car model and a photo and uploads them for car certification. The model comes back
 * from CarTypeActivity and the photo from the camera or gallery, both through onActivityResult;
 * either photo source is compressed into a new file held in photoFile. Submitting runs TASK_SUBMIT
 * through AppManager.startRequest, whose onResult callback calls ApiService.confirmCar and posts
 * the result or an error code to SetAutoHandler. handleResponse then finishes with RESULT_OK on
 * success. captureFile, where the camera writes its photo, is kept in the instance state so a
 * recreated activity can still find it when the camera returns.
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.garbelix.AppContext;
import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.response.CommonResponse;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.AppUtils;
import cc.garbelix.util.FileUtil;
import cc.garbelix.util.ImageCompressor;
import cc.garbelix.util.Logger;
import cc.garbelix.util.StringRes;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.widget.sortList.SortItem;

import com.duanqu.qupaisample.utils.FileUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SetAutoActivity extends BaseActivity {
    /**
     * Request codes for the two photo sources, plus the task code for adding a captured photo to
     * the system gallery.
     */
    private static final int REQUEST_PICK_IMAGE = 19;
    private static final int REQUEST_CAPTURE = 52;
    private static final int TASK_SAVE_GALLERY = 53;

    private static final int REQUEST_CAR = 1;

    /**
     * Result code expected from CarTypeActivity together with a "car" extra. It is checked
     * separately from RESULT_OK.
     */
    private static final int RESULT_CAR_OK = 5;

    /**
     * Used both as the AppManager action and as the message code for the submit response.
     */
    private static final int TASK_SUBMIT = 4;

    private Button backButton;
    private TextView titleText;
    private Button submitButton;
    /**
     * The selected car item; it must be non-null before submitting.
     */
    private SortItem car;
    private TextView carText;
    private LinearLayout carLayout;
    private SimpleDraweeView photoView;
    private ImageButton addPicButton;
    /**
     * The compressed copy that is uploaded, not the original picked or captured image.
     */
    private File photoFile;

    /**
     * Where the camera app writes the full-size photo. It is set when the camera is launched and
     * restored in onCreate.
     */
    private File captureFile;
    private AlertDialog pickDialog;
    private LinearLayout picLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_auto);
        initViews();
        // Restored after initViews. Without this, an activity recreated while the camera app is in
        // front would have a null captureFile when REQUEST_CAPTURE returns.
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
        carLayout = (LinearLayout) findViewById(R.id.layout_auto_selector);
        carLayout.setOnClickListener(this);
        picLayout = (LinearLayout) findViewById(R.id.layout_pic);
        carText = (TextView) findViewById(R.id.tv_auto);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(R.string.auto_certification);
        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        submitButton = (Button) findViewById(R.id.btn_sub);
        submitButton.setOnClickListener(this);
        photoView = (SimpleDraweeView) findViewById(R.id.iv_photo);
        photoView.setOnClickListener(this);
        addPicButton = (ImageButton) findViewById(R.id.btn_add_pic);
        addPicButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.layout_auto_selector:
                startActivityForResult(new Intent(this, CarTypeActivity.class),
                        REQUEST_CAR);
                break;
            // Both the add button and the preview open the same pick dialog, so tapping the
            // preview replaces the photo.
            case R.id.btn_add_pic:
            case R.id.iv_photo:
                showPickDialog();
                break;
            // Submitting needs both a car and a photo; each missing item shows its own toast and
            // stops.
            case R.id.btn_sub: {
                if (car == null) {
                    ToastUtil.showToast(context,
                            String.format(getString(R.string.not_null_tips),
                                    getString(R.string.auto)));
                    return;
                }
                if (photoFile == null) {
                    ToastUtil.showToast(context,
                            getString(R.string.file_can_not_be_null));
                    return;
                }
                MobclickAgent.onEvent(this, "car_verify_submit");
                AppManager.startRequest(this, this, TASK_SUBMIT, "", null);
            }
            break;
        }
    }

    @Override
    public void onResult(int action, Object obj) {
        switch (action) {
            case TASK_SUBMIT:
                try {
                    // Sends the car id and the local path of the compressed photo.
                    CommonResponse response = ApiService.confirmCar(
                            car.getId(), photoFile.getAbsolutePath());
                    handler.sendMessage(Message.obtain(handler,
                            TASK_SUBMIT, response));
                } catch (SocketTimeoutException e) {
                    handler.sendEmptyMessage(MSG_TIMEOUT);
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    handler.sendEmptyMessage(MSG_FAILED);
                }
                break;
            case TASK_SAVE_GALLERY:
                // Runs only for captures, with the original capture path as obj, so the full-size
                // photo also appears in the system gallery.
                FileUtils.addPicToSysGallery(this, (String) obj);
                break;
        }
    }

    /**
     * Error message codes, kept distinct from TASK_SUBMIT (4) because all three arrive in the same
     * handleResponse switch.
     */
    private static final int MSG_FAILED = 2;
    private static final int MSG_TIMEOUT = 3;
    /**
     * Created with the activity, so it binds to the Looper of the thread that constructs it.
     */
    private SetAutoHandler handler = new SetAutoHandler(this);

    /**
     * Static with a weak reference, so queued messages do not keep a finished activity alive and
     * are dropped once it is collected.
     */
    private static class SetAutoHandler extends Handler {
        private final WeakReference<SetAutoActivity> activityRef;

        public SetAutoHandler(SetAutoActivity activity) {
            activityRef = new WeakReference<SetAutoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                activityRef.get().handleResponse(msg);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A chosen car comes back with RESULT_CAR_OK (5), not RESULT_OK, so this check stands
        // apart from the photo branches below.
        if ((requestCode == REQUEST_CAR && resultCode == RESULT_CAR_OK)) {
            car = (SortItem) data.getSerializableExtra("car");
            carText.setText(car.getTitle());
        }

        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_PICK_IMAGE) {
                if (data != null) {
                    // The gallery URI is resolved to a file path, then compressed and saved as a
                    // new file. Only that saved file is shown and later uploaded.
                    String path = FileUtil.saveBitmap(ImageCompressor.compress(AppUtils
                                    .getPathFromUri(this, data.getData
                                            ())));
                    photoFile = new File(path);
                    photoView.setImageURI(Uri.fromFile(photoFile));
                    // Showing the preview hides the add-picture layout.
                    photoView.setVisibility(View.VISIBLE);
                    picLayout.setVisibility(View.GONE);
                }
            } else if (requestCode == REQUEST_CAPTURE) {
                // No data is read here because EXTRA_OUTPUT was set when the camera was launched,
                // so the photo is taken from captureFile.
                String path = FileUtil.saveBitmap(ImageCompressor.compress(captureFile.getAbsolutePath()));
                photoFile = new File(path);
                AppManager.startRequest(this, this, TASK_SAVE_GALLERY, null, captureFile.getAbsolutePath());
                photoView.setImageURI(Uri.fromFile(photoFile));
                photoView.setVisibility(View.VISIBLE);
                picLayout.setVisibility(View.GONE);
            }
        }

    }

    private void showPickDialog() {
        // The dialog is built once and reused, and the isShowing check stops a second tap from
        // showing it twice.
        if (pickDialog == null) {
            pickDialog = new AlertDialog.Builder(this).setItems(
                    new String[]{StringRes.camera, StringRes.album},
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Item 0 is the camera and any other item is the album, matching the
                            // order of the items array.
                            if (which == 0) {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // Each capture gets a new time-stamped name from createImageName
                                // in the root of external storage.
                                captureFile = new File(Environment.getExternalStorageDirectory(),
                                        createImageName(".jpg"));
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
                                startActivityForResult(intent, REQUEST_CAPTURE);
                            } else {
                                openGallery();
                            }
                        }
                    }).create();
        }
        if (!pickDialog.isShowing()) {
            pickDialog.show();
        }
    }

    private String createImageName(String endWith) {
        Date date = new Date(System.currentTimeMillis());
        // The quoted IMG is literal text. The result is IMG_ followed by year, month and day, an
        // underscore, then hour, minute and second, then endWith such as ".jpg", using the default
        // locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return format.format(date) + endWith;
    }

    public void openGallery() {
        Intent intent;
        // Below API 19 the gallery opens as a GET_CONTENT picker filtered to images; from API 19
        // on it uses ACTION_PICK on the external images content URI. Both return under
        // REQUEST_PICK_IMAGE.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    private void handleResponse(Message msg) {
        switch (msg.what) {
            case MSG_FAILED:
            case MSG_TIMEOUT:
                ToastUtil.showToast(context, StringRes.networkError);
                break;
            case TASK_SUBMIT:
                if (msg.obj != null) {
                    CommonResponse response = (CommonResponse) msg.obj;
                    // Result 1 ends the activity with RESULT_OK so the caller can react to the
                    // upload.
                    if (response.getResult() == 1) {
                        ToastUtil.showToast(context,
                                getString(R.string.file_upload_successful));
                        setResult(RESULT_OK);
                        finish();
                    } else if (response.getResult() == 6) {
                        Intent intent = new Intent(context, LoginWayActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("conflict", true);
                        context.startActivity(intent);
                        AppContext.getInstance().finishAllActivities();
                    } else {
                        ToastUtil.showToast(
                                context,
                                AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
                    }
                } else {
                    // A null response dismisses the progress dialog and shows a network-error
                    // toast.
                    dismissProgressDialog();
                    ToastUtil.showToast(this, "网络异常");
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity as AppContext's current one each time it returns to the
        // foreground.
        AppContext.getInstance().setCurrentActivity(this);

    }


}
